/*
 * Tests NativeDesCipher with JUnit. One test runs the CryptoUtilsTest program with standard input
 * and output redirected and counts its success messages. The others call the class directly for
 * round trips, key derivation, null results on misuse, array comparison and a known SHA-1 digest.
 * The test that changes System.out and the debug flag restores both in a finally block, so later
 * tests see the defaults.
 */
package oracle.security.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigInteger;

import org.junit.Test;

public class NativeDesCipherTest
{
  /**
   * Sixteen bytes, two DES blocks, so it passes the multiple-of-8 check in run.
   */
  private static final byte[] TEXT = "sixteen byte txt".getBytes();

  @Test
  public void cryptoUtilsTestRunsToItsEnd()
  {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      // Standard input holds one line, so any read from it during the run returns instead of
      // waiting for a console.
      System.setIn(new ByteArrayInputStream("go\n".getBytes()));
      System.setOut(new PrintStream(out, true));
      try
      {
          CryptoUtilsTest.main(new String[0]);
      }
      finally
      {
          System.setOut(stdout);
          // The program may switch tracing on, and resetting the global flag keeps other tests'
          // output quiet.
          NativeDesCipher.setDebugEnabled(0);
      }
      String text = out.toString();
      // Counts by splitting: three occurrences with more text after them give four pieces, hence
      // the minus one. The dot is escaped because split takes a regular expression.
      assertEquals(25, text.split("Successfull encrypt/decrypt\\.").length - 1);
      assertEquals(25, text.split("Successfull hashing\\.").length - 1);
      assertTrue(text.contains("Successfull static encrypt/decrypt 2"));
      assertEquals(4, text.split("succeded").length - 1);
      assertFalse(text.contains("This should not be printed"));
  }

  @Test
  public void roundTrips()
  {
      byte[] seed = NativeDesCipher.getRandomBytes8();
      NativeDesCipher des = new NativeDesCipher();
      // The same seed and password drive both the instance key and the static key below, so their
      // ciphertexts must match.
      des.generateDesKey(seed, "abcd");
      byte[] enc = des.encrypt(TEXT);
      // If encrypt returned null this would also pass, but decrypt(null) then returns null and the
      // next assertion fails.
      assertFalse(NativeDesCipher.arraysEqual(TEXT, enc));
      assertArrayEquals(TEXT, des.decrypt(enc));

      byte[] key = NativeDesCipher.generateDesKeyStatic(seed, "abcd");
      assertArrayEquals(enc, NativeDesCipher.encryptStatic(key, TEXT));
      assertArrayEquals(TEXT, NativeDesCipher.decryptStatic(key, enc));
  }

  @Test
  public void keyDependsOnSeedAndPassword()
  {
      byte[] seed = NativeDesCipher.getRandomBytes8();
      byte[] key = NativeDesCipher.generateDesKeyStatic(seed, "abcd");
      assertEquals(8, key.length);
      // A cloned seed shows that the key depends on the seed's contents, not on the array's
      // identity.
      assertArrayEquals(key, NativeDesCipher.generateDesKeyStatic(seed.clone(), "abcd"));
      // One changed password character changes the digest and so the key.
      assertFalse(NativeDesCipher.arraysEqual(key, NativeDesCipher.generateDesKeyStatic(seed, "abce")));
  }

  @Test
  public void misuseReturnsNull()
  {
      NativeDesCipher des = new NativeDesCipher();
      // No generateDesKey call yet, so the encrypt cipher is null.
      assertNull(des.encrypt(TEXT));
      des.generateDesKey(NativeDesCipher.getRandomBytes8(), "abcd");
      assertNull(des.decrypt(null));
      // Nine bytes is not a whole number of blocks.
      assertNull(des.encrypt(new byte[9]));
      des.cleanup();
      assertNull(des.decrypt(TEXT));
      assertNull(NativeDesCipher.encryptStatic(null, TEXT));
      // TEXT is 16 bytes, not an 8-byte key, so no cipher is built and the result is null.
      assertNull(NativeDesCipher.decryptStatic(TEXT, TEXT));
      assertNull(NativeDesCipher.messageDigest(null));
  }

  @Test
  public void arraysEqualRules()
  {
      assertFalse(NativeDesCipher.arraysEqual(null, null));
      assertFalse(NativeDesCipher.arraysEqual(TEXT, null));
      assertFalse(NativeDesCipher.arraysEqual(TEXT, new byte[8]));
      assertFalse(NativeDesCipher.arraysEqual(new byte[] { 1 }, new byte[] { 2 }));
      assertTrue(NativeDesCipher.arraysEqual(TEXT, TEXT.clone()));
  }

  @Test
  public void messageDigestIsSha1()
  {
      // %040x keeps leading zeros so the hex is always 40 digits, and the sign argument 1 keeps
      // the BigInteger positive.
      assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
          String.format("%040x", new BigInteger(1, NativeDesCipher.messageDigest("abc".getBytes()))));
  }
}
