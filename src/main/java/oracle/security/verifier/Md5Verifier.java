/*
 * Wraps an Md5Digest in a VerifierEntry whose string form is the {MD5} tag followed directly by
 * the 32-digit uppercase hex digest, with no version or separator. The verifier and the three
 * format fields are only set inside generate, so toString yields just the tag-free empty string
 * until generate has run.
 */
package oracle.security.verifier;

/**
 * A pre-defined format for utilizing an underlying AbstractVerifier implementations and
 * wrapping their generated data in the appropriate format and string representation.
 */
public class Md5Verifier extends VerifierEntry
{
    private static final String TAG = "{MD5}";
    
	/**
	 * The setters must come before super.generate, which calls generate on the verifier installed
	 * here.
	 */
	public void generate( String user, String password )
    {
        /* initialize only the necessary pre-defined stub fields */
        super.setVerifier( new Md5Digest() );   /* set the new verifier in focus to generate */
        super.setPrefix( TAG );             /* set the prefix pre-defined symbolic reference */
        super.setVersion( null );           /* no version #, null is also acceptable argument */
        super.setSeparator( null );         /* no separator, null is also acceptable argument */

        /* now, build the verifier */
        super.generate( user, password );
    }
    
    /**
     * Client program will provide the tests here.
     * @param args parameter list for the program, user/passwd. 
     */
    public static void main (String[] args)
    {
        Md5Verifier ver = new Md5Verifier ();
        ver.generate ( args[0], args[1] );
        System.out.println (ver);
    }
}
