/*
 * Base for verifiers that turn a user name and password into a digest held as a byte array. A
 * subclass implements generate and stores its result with setDigest, which copies the bytes.
 * toString then renders them as uppercase hexadecimal, two characters per byte, through toHex and
 * toHexDigit. The version is a static field, so setVersion changes it for every instance of every
 * subclass.
 */
package oracle.security.verifier;

import java.io.StringWriter;

/**
 * This abstract class provide mechanism for an implementation of this class to override the
 * generate() interface. 
 */
public abstract class AbstractVerifier
{
    // version number of the verifier
    private static int version ;

    // digest[] contains the digest value that is in focus in the memory
    private byte[] digest ;
    
    /**
     * Get the version number of the generated verifier at the time of generate 
     * @return the version number
     */
    public static int getVersion ()
    {
        return version;
    }
    
    /**
     * Convert the byte array to a hexadecimal string equivalent. 
     * @param bar the byte array buffer to transform into a string
     * @return string representation of the buffer bar.
     */
    private static String toHex( byte[] bar )
    {
        // A null digest, as before any generate call, renders as the empty string. Each byte
        // becomes two digits, high nibble first: 0x3F gives "3F". The & 0xf after the shift drops
        // the sign bits that >> copies in, so -1 (0xFF) gives "FF" and not a negative value.
        StringWriter out = new StringWriter();
        if (bar == null) return "";
        for (int i = 0; i < bar.length; i++)
        {
              // first nibble
              byte xdigit = (byte)(bar[i] >> 4 & 0xf);
              xdigit = toHexDigit (xdigit);
              out.write ( xdigit );
              // second nibble
              xdigit = (byte)(bar[i] & 0xf);
              xdigit = toHexDigit (xdigit);
              out.write ( xdigit );
        }
        return out.toString();
    }
    
    /**
     * Returns number of bytes taken by the generated verifier in the digest byte array 
     * @return the length of the verifier in bytes.
     */
    public int getDigestLength ()
    {
        // Throws NullPointerException until setDigest has run.
        return digest.length;
    }
    
    /**
     * Set the new version number for the verifier 
     * @param v the verifier version number
     */
    protected static void setVersion (int v)
    {
        version = v;
    }
    
    /**
     * Store a copy of the verifier bytes 
     * @param din byte array to set within this class.
     */
    protected void setDigest (byte[] din)
    {
        // The copy means later changes to the caller's array do not alter the stored digest; a
        // null argument throws NullPointerException.
        digest = new byte[din.length];
        System.arraycopy( din, 0, digest, 0, din.length );
    }
    
    /**
     * Transform the argument to its hexadecimal equivalent digit in ASCII format.
     * @param nibble value 0 to F of input argument is accepted
     * @return 1 byte that corresponds to the ASCII format of the nibble value
     */
    private static byte toHexDigit ( byte nibble )
    {
          // Values 0 to 9 map up from 0x30 to '0'..'9', and 10 to 15 map up from 0x41 to 'A'..'F';
          // for example 11 gives 11 - 10 + 0x41 = 0x42, which is 'B'.
          byte b = (byte)(nibble & 0xf);
          // only the low nibble is used, so no range check is needed
          if (b < 10 ) b += 0x30;
          else b = (byte)(b - 10 + 0x41);
          return b;
    }
        
    /**
     * Interface that needs to be overridden to provide
     * a generate implementation 
     * @param user user name that would be used for generate algorithm 
     * @param password password that would be used for generate algorithm
     */
    public abstract void generate( String user, String password );

    /**
     * Provided implementation of this method converts the raw generated data
     * into a proper hexified string for output. 
     */ 
    public String toString()
    {
        return toHex( digest );
    }
    
    /**
     * Provides an accessor method for getting the byte array digest data. The stored
     * array itself is returned, not a copy. 
     * @return a byte array of the generated verifier
     */
    public byte[] getDigest ()
    {
        return digest;
    }
    
}
