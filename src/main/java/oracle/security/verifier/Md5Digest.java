/*
 * Computes the MD5 hash of the user name directly followed by the password, encoded in the
 * platform default charset, and stores the 16 resulting bytes as the digest. main takes the user
 * and password from its first two arguments and prints the 32 hex digits.
 */
package oracle.security.verifier;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A pre-defined MD5 password verifier generator where the MD5 hash of 
 * user name concatenated with the password is returned.
 */
public class Md5Digest extends AbstractVerifier
{
    public final void generate(String user, String password)
    {
        try
        {
           MessageDigest md = MessageDigest.getInstance( "MD5" );
           md.update( (user + password).getBytes() );
           byte[] digest = md.digest();
           super.setDigest( digest );        
        }catch (NoSuchAlgorithmException e)
        {} // digest is left unchanged
    }
    public static void main( String[] args )
    {
        Md5Digest ver = new Md5Digest();
        ver.generate( args[0], args[1] );
        System.out.println( ver );
    }
}
