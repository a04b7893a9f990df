/*
 * Wraps an O3Verifier in a VerifierEntry whose string form is the {x- orcldbpwd} tag, the version
 * 1.0, a colon, and then the hex digest. All four parts are set inside generate, which must run
 * before toString gives the full form. main prints the result for the user and password in its
 * first two arguments.
 */
package oracle.security.verifier;

/**
 * A pre-defined format for utilizing an underlying AbstractVerifier implementations and
 * wrapping their generated data in the appropriate format and string representation.
 */
public class OrclPasswordVerifier extends VerifierEntry
{
    private static final String VERSION = "1.0";
    private static final String SEPARATOR = ":";
    private static final String TAG = "{x- orcldbpwd}";

    public void generate( String user, String password )
    {
        /* initialize only the necessary pre-defined stub fields */
        super.setVerifier( new O3Verifier() );
        super.setPrefix( TAG );
        super.setVersion( VERSION );
        super.setSeparator( SEPARATOR );

        /* now, build the verifier */
        super.generate (user, password);
    }
    
    /**
     * Client program will provide the tests here.
     * @param args parameter list for the program, user/passwd. 
     */
    public static void main (String[] args)
    {
        OrclPasswordVerifier ver = new OrclPasswordVerifier ();
        ver.generate ( args[0], args[1] );
        System.out.println (ver);
    }
}
