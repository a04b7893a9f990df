/*
 * Stores as its digest the byte array that O3LoginProtocolHelper.getVerifier returns for the user
 * and password, so toString shows that array in hex.
 */
package oracle.security.verifier;

/**
 * Verifier whose digest is the password verifier produced by the O3 logon protocol helper.
 */
public class O3Verifier extends AbstractVerifier
{
	public final void generate( String user, String password )
	{
		super.setDigest( new oracle.security.o3logon.O3LoginProtocolHelper().getVerifier( user, password ));
	}
	public static void main( String[] args )
	{
		O3Verifier ver = new O3Verifier();
		ver.generate( args[0], args[1] );
		System.out.println( ver );
	}
}
