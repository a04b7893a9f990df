/*
 * Turns a list of verifier specifications of the form TYPE:POLICY:ATTRIBUTE into formatted
 * password verifier strings for one user and password. generateVerifiers splits each entry at its
 * first colon, maps the type with typeCode, and hands the remainder to buildOrclVerifier or
 * buildMd5Verifier. Those two check the policy with policyCode and compare attribute flags from
 * getOrclFlag before building an OrclPasswordVerifier or Md5Verifier. The result array lines up
 * index for index with the input; any entry that is skipped or rejected leaves null in its slot.
 */
package oracle.security.verifier;

/** 
 * <code>VerifierGen</code> contains methods for generating password verifiers.
 * It is able to handle multiple password verifiers at one time.
 *
 * Ex: <code>"{x- orcldbpwd}:ALWAYS:orclPassword::"</code>
 *     <code>"{MD5}:ALWAYS:orclPassword::"</code>
 */
public class VerifierGen
{
    /**
     * Type codes from typeCode; SHA has a code but no case in generateVerifiers, so such entries
     * leave null.
     */
    public static final int ORCL = 0;
    public static final int MD5 = 1;
    public static final int SHA = 3;

    /**
     * Policy codes from policyCode; in this class only ALWAYS lets a verifier be built. YES shares
     * the value of DEFAULT_YES, and ONE shares the value of ALWAYS.
     */
    public static final int NEVER = 4;
    public static final int ALWAYS = 1;
    public static final int DEFAULT_NO = 3;
    public static final int DEFAULT_YES = 2;
    public static final int YES = 2;
    /**
     * Returned by both typeCode and policyCode for an unrecognised name.
     */
    public static final int UNKNOWN = -1;
    public static final int ONE = 1;
    /**
     * getOrclFlag's result for every attribute other than orclpassword, null included.
     */
    public static final int NOT_ORCL = 0;

    public static final int INVALID = -1;

    /**
     * Generates verifiers for a sample user and prints them.
     *
     * @param args unused
     */
    public static void main( String[] args )
    {
        // Both sample entries use the Always policy and the orclPassword attribute, matching the
        // attribute passed below, so each yields a verifier.
        String[] iArr = new String[2];
        iArr[0] = "{x- orcldbpwd}:ALWAYS:orclPassword::";
        iArr[1] = "{MD5}:ALWAYS:orclPassword::";
        
        String[] outAr = VerifierGen.generateVerifiers (iArr, "orclPassword", "demo_user", "demo_password");

        // print the generated data to the output
        for (int i=0; i < outAr.length; i++)
            System.out.println( outAr[i] );
    }
    
    /**
     * This implementation will generate new verifiers 
     * based on the information that was provided at runtime.
     * 
     * @param action        
     *            verifier list, each entry as <code>TYPE:POLICY:ATTRIBUTE...</code>
     * @param attribute     
     *            attribute name to be matched against each entry
     * @param username      
     *            user name required by the specified algorithm
     * @param password      
     *            password required by the specified algorithm
     *
     * @return String[] record of each generated verifier
     */
    public static String[] generateVerifiers( String[] action,
        String attribute, String username, String password )
    {
        // A null list gives null, not an empty array; an empty list gives an empty array.
        if ( action == null ) 
            return null;

        String[] verifier = new String[action.length];

        // Besides the normal end, the loop stops at the first entry with no colon, or that is null
        // or empty. Later entries then stay null even when valid: {"{MD5}",
        // "{MD5}:ALWAYS:orclPassword::"} returns two nulls.
        for ( int iLoop = 0; iLoop < action.length; iLoop++ )
        {
            // declaring local variables within this scope
            int typeCode;

            String password_generated = null;
            String[] splitTypePolicy;

            // each pass through this loop creates a verifier
            splitTypePolicy = splitEntry( action[iLoop] );
            // "{MD5}:ALWAYS:orclPassword::" splits into "{MD5}" and "ALWAYS:orclPassword::"; a
            // null or empty entry gives two nulls, so typeCode sees null and returns UNKNOWN.
            String passwordType = splitTypePolicy[0];

            typeCode = typeCode( passwordType );

            /**
             * Comparing verifier types to see what is needed.
             */
            switch ( typeCode )
            {
            case ORCL: // {x- orcldbpwd}
                // An entry with no colon passes null here, which fails the policy check, so no
                // verifier is built.
                password_generated = buildOrclVerifier( splitTypePolicy[1],
                        attribute, username, password );
                break;

            case MD5: // {MD5}:ALWAYS:orclPassword::
                password_generated = buildMd5Verifier( splitTypePolicy[1],
                        attribute, username, password );
                break;
                
            case UNKNOWN:
                // unknown/invalid algorithm id omit
                break;

            // Types with a code but no builder, SHA among them, end up here and leave null.
            default:
                break;
            }

            /**
             * Adding generated values to verifier
             */
            if (password_generated != null)
                    verifier[iLoop] = password_generated;

            // no remainder after the type, terminate the loop
            if ( splitTypePolicy[1] == null) break;
        }

        // Slots for skipped or rejected entries, and for those after an early stop, are still
        // null.
        return verifier;
    }

    /**
     * used to establish flags and policies to be used in establishing a verifier.
     *
     * @param value  attribute name to check against <code>orclpassword</code>
     *
     * @return int flag     returns value of <code>1</code> or 
     * <code>0</code> to make a logical judgement
     */
    private static int getOrclFlag ( String value )
    {
        // The match ignores case, so orclPassword and ORCLPASSWORD both give 1; null gives
        // NOT_ORCL, since equalsIgnoreCase returns false for it.
        if ( "orclpassword".equalsIgnoreCase(value) )
        return 1;
        return NOT_ORCL;
    }

    // splitEntry splits a value at the first ':'.
    //
    // when <code>action = {x- orcldbpwd}:ALWAYS:orclPassword::</code>
    // tokenizes into
    // tokens [0] = {x- orcldbpwd}
    // tokens [1] = ALWAYS:orclPassword::

    protected static String[] splitEntry(String entryValue)
    {
        // call the splitPair method to split into two values based on
        // a character delimination
        return splitPair ( entryValue, ':' );
    }

    /**
     * policyCode returns the code of the policy named by the string argument.
     * It would check the string against a pre-defined set of policy identifiers,
     * i.e. "Never", "DefaultNo", "DefNo", "DefaultYes", "DefYes", "Always".
     * Any unknown or illegal identifiers would cause the method 
     * to return (-1) condition.
     * 
     * @param value  policy name
     *
     * @return int policy
     */
    private static int policyCode(String value)
    {
        // Matching ignores case, and long and short forms share a code, so DefNo equals DefaultNo.
        // Any other string, including null and "Yes", gives UNKNOWN.
        if ("Never".equalsIgnoreCase(value))
            return NEVER;
        else if ("DefaultNo".equalsIgnoreCase(value))
            return DEFAULT_NO;
        else if ("DefNo".equalsIgnoreCase(value))
            return DEFAULT_NO;
        else if ("DefaultYes".equalsIgnoreCase(value))
            return DEFAULT_YES;
        else if ("DefYes".equalsIgnoreCase(value))
            return DEFAULT_YES;
        else if ("Always".equalsIgnoreCase(value))
            return ALWAYS;
        else 
            return UNKNOWN;
    }
    
    /**
     * splitPair splits a string at the first occurrence of the delimiter.
     *
     * when str = <code>"{x- orcldbpwd}:ALWAYS:orclPassword::"</code>
     * tokenizes into
     *
     * <code>tokens [0] = {x- orcldbpwd}, tokens [1] = ALWAYS:orclPassword::</code>
     *
     * Without a delimiter tokens [1] stays null; an empty or null string gives two nulls.
     * 
     * @param   str        string to split
     * @param   delimiter  delimiting character
     * @return  String[] tokens,    the part before and the part after the delimiter
     */
    protected static String[] splitPair(String str, int delimiter)
    {
        // Both slots start null and are filled only when the string is non-empty.
        String[] tokens = new String[2];

        if ( str != null && str.length() > 0 )
        {
            int delIndex;

            if ((delIndex = str.indexOf( delimiter )) < 0)
            {
                tokens[0] = str;
            }
            else
            {
                tokens[0] = str.substring( 0, delIndex );
                // move delIndex over
                delIndex++;
                // A trailing delimiter gives an empty string, not null: "ALWAYS:" gives "ALWAYS"
                // and "", while "ALWAYS" alone leaves tokens[1] null.
                tokens[1] = (delIndex < str.length())
                            ? str.substring( delIndex )
                            : "";
            }
        }
        return tokens;
    }

    // typeCode returns the code of the verifier type named by the string argument.
    // It would check and compare against a pre-defined set of values - namely,
    // {x- orcldbpwd}, {MD5}, {SHA}. Any unknown or illegal identifiers would
    // cause the method to return (-1) condition
    //
    private static int typeCode(String value) 
    { 
        // Case is ignored but spacing must match, so "{x-orcldbpwd}" without the space gives
        // UNKNOWN.
        if ("{x- orcldbpwd}".equalsIgnoreCase(value))
            return ORCL;
        else if ("{MD5}".equalsIgnoreCase(value)) 
            return MD5;
        else if ("{SHA}".equalsIgnoreCase(value))
            return SHA;
        else
            return UNKNOWN;
    }

    /**
     * Builds the {x- orcldbpwd} verifier only when the policy is Always and the entry's attribute
     * and the caller's attribute are both orclpassword, or both something else. For action
     * "ALWAYS:orclPassword::", attribute "orclPassword" gives flags 1 and 1 and builds the
     * verifier, while "userPassword" gives 0 against 1 and returns null.
     */
    private static String buildOrclVerifier 
        (String action, String attribute, String userName, String password)
    {
        // this will be split up into <POLICY[0]>:<rest[1]>
        String[] splitPolicyId = splitEntry( action );
        // A null action, as from an entry with no colon, splits into two nulls, so the policy is
        // UNKNOWN.
        int policy = policyCode ( splitPolicyId[0] );

        // flag of the attribute that follows the policy
        int entryFlag = getOrclFlag ( splitEntry( splitPolicyId[1] )[0] );

        // flag of the attribute named by the caller
        int attributeFlag = getOrclFlag ( attribute );

        // When nothing follows the policy, as in "ALWAYS", the entry flag is NOT_ORCL, which
        // matches any caller attribute other than orclpassword.
        if ( policy == ALWAYS && (attributeFlag == entryFlag) )
        { 
            // A new entry is created per call, so no prefix, version or digest carries over
            // between list entries.
            OrclPasswordVerifier ver = new OrclPasswordVerifier ();
            ver.generate( userName, password );
            return ver.toString();
        }
        return null;
    }

    /**
     * Applies the same policy and attribute test as buildOrclVerifier but builds an {MD5}
     * verifier.
     */
    private static String buildMd5Verifier
        (String action, String attribute, String userName, String password)
    {
        // this will be split up into <POLICY[0]>:<rest[1]>
        String[] splitPolicyId = splitEntry( action );
        int policy = policyCode ( splitPolicyId[0] );

        // flag of the attribute that follows the policy
        int entryFlag = getOrclFlag ( splitEntry( splitPolicyId[1] )[0] );

        // flag of the attribute named by the caller
        int attributeFlag = getOrclFlag ( attribute );

        if ( policy == ALWAYS && (attributeFlag == entryFlag) )
        {
            // toString gives {MD5} followed by 32 hex digits.
            Md5Verifier ver = new Md5Verifier ();
            ver.generate( userName, password );
            return ver.toString();
        }
        return null;
    }
}
