/*
 * Tests that the verifier classes, driven by generate(username, password) and then toString(),
 * give fixed digest strings with each entry's own tag prefix. They also check that
 * VerifierGen.generateVerifiers maps entry specs to outputs by position.
 */
package oracle.security.verifier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VerifierTest
{
    @Test
    public void o3VerifierIgnoresCase()
    {
        O3Verifier ver = new O3Verifier();
        ver.generate( "scott", "tiger" );
        assertEquals( "F894844C34402B67", ver.toString() );
        // Changing the case of both arguments leaves the expected string unchanged, so case must
        // not affect the result.
        ver.generate( "SCOTT", "Tiger" );
        assertEquals( "F894844C34402B67", ver.toString() );
    }

    @Test
    public void taggedEntries()
    {
        OrclPasswordVerifier orcl = new OrclPasswordVerifier();
        orcl.generate( "scott", "tiger" );
        Md5Verifier md5 = new Md5Verifier();
        md5.generate( "scott", "tiger" );

        // each entry keeps its own fields and digest
        assertEquals( "{x- orcldbpwd}1.0:F894844C34402B67", orcl.toString() );
        assertEquals( "{MD5}A36C9353D1CD57E0239BF542413BB10B", md5.toString() );
        // 37 is the five characters of {MD5} plus the 32 hex digits in the string above.
        assertEquals( 37, md5.getLength() );
    }

    @Test
    public void generateVerifiersLeavesNullForSkippedEntries()
    {
        String[] entries = { "{x- orcldbpwd}:ALWAYS:orclPassword::", "{MD5}:ALWAYS:orclPassword::",
            "{MD5}:Never:orclPassword::", "{CRYPT}:ALWAYS:orclPassword::", "{MD5}:ALWAYS:userPassword::",
            "{MD5}:ALWAYS", "{MD5}" };
        String[] out = VerifierGen.generateVerifiers( entries, "orclPassword", "demo_user", "demo_password" );
        // Only the first two specs give a value. The Never, CRYPT, userPassword and short specs
        // yield null at their own index, so the output keeps the input's length.
        assertArrayEquals( new String[] { "{x- orcldbpwd}1.0:2D739382780C2AB6",
            "{MD5}C03CF9CF319F26A4A11EB55CAAF0B6E9", null, null, null, null, null }, out );
    }
}
