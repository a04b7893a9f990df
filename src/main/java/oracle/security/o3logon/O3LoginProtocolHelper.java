/*
 * Derives an 8-byte verifier from a user name and password. getVerifier uppercases and encodes the
 * text, then calls lastBlock twice. The first call's result becomes the key of the second call
 * over the same text. No state is kept between calls apart from the constant key array, which is
 * only read.
 */
package oracle.security.o3logon;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Computes the O3 logon password verifier: the user name and password are encrypted twice
 * with DES in CBC mode, first under a fixed key, then under the key that the first pass gives.
 */
public class O3LoginProtocolHelper
{
    private static final byte[] FIXED_KEY =
        { 0x01, 0x23, 0x45, 0x67, (byte)0x89, (byte)0xAB, (byte)0xCD, (byte)0xEF };

    /**
     * Generate the 8-byte password verifier; the case of user name and password does not matter.
     * @param user user name
     * @param password password
     * @return the verifier bytes
     */
    public byte[] getVerifier( String user, String password )
    {
        // Concatenation comes before uppercasing and UTF-16BE gives two bytes per char, so "ab" +
        // "cd" gives 4 chars and 8 bytes, while 10 chars give 20 bytes, which the next step pads
        // with zeros to 24.
        byte[] text = (user + password).toUpperCase().getBytes( StandardCharsets.UTF_16BE );
        // zero-pad to a whole number of DES blocks
        text = Arrays.copyOf( text, (text.length + 7) / 8 * 8 );
        // The inner call's 8-byte result is the key of the outer call, and both passes encrypt the
        // same padded text.
        return lastBlock( text, lastBlock( text, FIXED_KEY ));
    }

    /**
     * Encrypt the text with DES in CBC mode and a zero IV.
     * @return the last 8 bytes of the cipher text
     */
    private static byte[] lastBlock( byte[] text, byte[] key )
    {
        try
        {
            // NoPadding accepts only whole 8-byte blocks, which the zero padding in getVerifier
            // guarantees.
            Cipher des = Cipher.getInstance( "DES/CBC/NoPadding" );
            // The IV is all zero bytes, so the output depends only on key and text, and equal
            // inputs always give the same verifier.
            des.init( Cipher.ENCRYPT_MODE, new SecretKeySpec( key, "DES" ), new IvParameterSpec( new byte[8] ));
            byte[] out = des.doFinal( text );
            // In CBC each block chains from the one before, so the last block depends on the whole
            // text; for 24 bytes of input it is bytes 16 to 23.
            return Arrays.copyOfRange( out, out.length - 8, out.length );
        }catch (GeneralSecurityException e)
        {
            // Turns the checked failure into an unchecked one, so getVerifier declares no
            // exceptions.
            throw new IllegalStateException( "DES is not available", e );
        }
    }
}
