/*
 * A console program that exercises NativeDesCipher and prints a line for each check. It first
 * switches debug output on and off and waits for console input. It then runs five cipher
 * instances, and each one encrypts, decrypts and hashes the same fixed text five times. Next it
 * does the same round trip three times through the static key, encrypt and decrypt methods. It
 * ends by calling methods with no key or with null arguments and by comparing digests with
 * arraysEqual. Most results are only printed; the run stops early only if generateDesKey leaves a
 * key field null.
 */
package oracle.security.ssl;

import java.io.IOException;

public class CryptoUtilsTest {

    public static void main (String args[]) 
    {

        /* Switch debug output on and off, then wait for input */

        System.out.println("Enter something to move ahead");

        // Debug is turned on and then off, so the trace call below runs while debug is disabled
        // and its message should not appear. Debug is then switched back on for the rest of the
        // run.
        NativeDesCipher.setDebugEnabled(1);

        NativeDesCipher.setDebugEnabled(0);

        OracleSSLDebug.trace("This should not be printed");

        NativeDesCipher.setDebugEnabled(1);

        // The read blocks until the console supplies input. Up to 100 bytes land in b and are then
        // ignored, and an IOException is swallowed so the run continues.
        try {
            byte[] b = new byte[100];
            System.in.read(b);
        } catch (IOException e) {}
        
        
        // One seed is drawn once and shared by all five instances, so every generateDesKey call
        // below gets the same seed and the same "abcd" argument.
        byte[] seed = NativeDesCipher.getRandomBytes8();

        for (int j = 0; j < 5; j++)
        {
	    NativeDesCipher algoObject = new NativeDesCipher();

            algoObject.generateDesKey(seed, "abcd");
            // Both key fields must be set after generateDesKey. If either is null, the message is
            // printed and a NullPointerException ends the run before encrypt is reached.
            if (algoObject.encryptionKey == null || algoObject.decryptionKey == null)
            {
                System.out.println("Error in creating alg objects.\n");
                throw new NullPointerException();
            }


            System.out.println ("Entering encrypt/decrypt. for instance " + j + "\n");

            for (int i = 0; i < 5; i++)
            {


                // The text is 32 copies of a 38-character sentence, 32 × 38 = 1216 bytes, which is
                // 152 eight-byte blocks; it is rebuilt on every round.
                byte[] clearText0 =("This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils." +
                "This is a test string for CryptoUtils.").getBytes();



                // Encryption and decryption use the same instance. Success is judged by comparing
                // the two byte arrays decoded as Strings with the platform default charset.
                byte[] encText0 = algoObject.encrypt(clearText0);

                byte[] clearText1 = algoObject.decrypt(encText0);

                if (new String(clearText1).equals(new String(clearText0)))
                {
                    System.out.println("Successfull encrypt/decrypt.\n");
                }
                else
                {
                    System.out.println("Failed encrypt/decrypt.\n");
                }
                
                // The digest is taken of the decrypted text, and a result that is null or not
                // exactly 20 bytes long counts as a hashing failure.
                byte [] digest = NativeDesCipher.messageDigest(clearText1);

                if (digest == null || digest.length != 20) {
                    System.out.println ( " Hashing Failed.\n" );
                }
                else {
                    System.out.println ("Successfull hashing.\n");
                }
                
            }

	    // cleanup runs once per instance, after its five rounds and before the next instance is
	    // created.
	    algoObject.cleanup();

            System.out.println ("*********************************************");
        }


        System.out.println ("Test static methods: ");
        // A fresh seed for the static path. All three iterations pass this same seed2 and "abcd"
        // to generateDesKeyStatic, which returns the key bytes instead of storing them in an
        // object.
        byte[] seed2 = NativeDesCipher.getRandomBytes8();

        for (int i = 0; i < 3; i++) {

            byte[] key = NativeDesCipher.generateDesKeyStatic(seed2, "abcd");

            
            byte[] clearText0 =("This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils." +
            "This is a test string for CryptoUtils.").getBytes();


            // The same key array feeds both calls, and data holds first the ciphertext and then
            // the recovered text.
            byte[] data = NativeDesCipher.encryptStatic(key, clearText0);
            data = NativeDesCipher.decryptStatic(key, data);
            if (new String(data).equals(new String(clearText0)))
            {
                System.out.println("Successfull static encrypt/decrypt " + i);
            }
            else
            {
                System.out.println("Failed static encrypt/decrypt " + i);
            }
        }


        /* Now test the various error handlings. */


        System.out.println ("Testing Error Handling");
        /* Get an instance variable and use with bad parameters */
	NativeDesCipher algoObject = new NativeDesCipher();

        /* Call initRandomAlgorithm directly */
        NativeDesCipher.initRandomAlgorithm();
        
        byte[] clearText0 =("This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils." +
        "This is a test string for CryptoUtils.").getBytes();

        /* Test without a key */
        algoObject.encrypt(clearText0);
        // These calls with no key, like the null-argument calls below, discard their return values
        // and print nothing. The run only shows whether they return or throw.
        algoObject.decrypt(clearText0);

        /* Generate the key twice, then pass null text */ 
        seed2 = NativeDesCipher.getRandomBytes8();
        // Two seeds are drawn but only the second is used. generateDesKey is then called twice on
        // the same object with that seed.
        seed2 = NativeDesCipher.getRandomBytes8();
        algoObject.generateDesKey(seed2, "abcd");
        algoObject.generateDesKey(seed2, "abcd");
        algoObject.encrypt(null);
        algoObject.decrypt(null);

        
        /* Now check the static methods with null keys and text */
        NativeDesCipher.encryptStatic(null, clearText0);
        // Each static method gets null once as the key argument and once as the text argument.
        NativeDesCipher.encryptStatic(clearText0, null);
        NativeDesCipher.decryptStatic(null, clearText0);
        NativeDesCipher.decryptStatic(clearText0, null);


        /* Hash the test text */
        byte[] digest = NativeDesCipher.messageDigest(clearText0);


        /* Check compare digets for null inputs and  different lengths */
        if (!NativeDesCipher.arraysEqual(null, null)) {
            // This message prints only when arraysEqual returns false for two null arguments.
            System.out.println("Test of compareDigests(null, null) succeded");
        }
        
        // Compares a digest that passed the 20-byte check above with the 1216-byte text, so the
        // two arrays differ in length. The message prints when they are reported unequal.
        if (!NativeDesCipher.arraysEqual (digest, clearText0)) {
            System.out.println ("Test of comparison of different digests with  different lengths succeded");
        }

        // Hashing the same text again gives a second digest to compare with the first.
        byte[] digest2 = NativeDesCipher.messageDigest ( clearText0 );
        
        if (NativeDesCipher.arraysEqual ( digest, digest2)) {
            System.out.println ("Test of comparison of same digests succeded");
        }
        
        // Incrementing the last byte makes digest2 differ from digest in exactly one position
        // while keeping the same length. A last byte of 127 wraps to -128.
        digest2[digest2.length - 1]++;
        
        if (!NativeDesCipher.arraysEqual (digest, digest2)) {
            System.out.println ("Test of comparison of different digestssucceded");
        }
        

    } 
}
