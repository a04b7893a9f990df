/*
 * Layers key derivation, cipher creation and execution. generateDesKeyStatic hashes seed and
 * password, cipher turns the 8-byte result into an initialised Cipher, and run checks the input
 * and calls doFinal. Instance methods keep one encrypt and one decrypt Cipher between calls, while
 * the static methods build a fresh one each time. For the same key both give the same bytes, as
 * roundTrips checks. Because doFinal returns a Cipher to its initialised state, every call starts
 * again from the zero IV and is independent of earlier calls.
 */
package oracle.security.ssl;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES in CBC mode with a zero IV and no padding, SHA-1 digests and random seeds, over the JDK's
 * javax.crypto and java.security. A call with a missing key or bad input traces the reason with
 * OracleSSLDebug and returns null.
 */
public class NativeDesCipher
{
  /**
   * One generator shared by all callers; initRandomAlgorithm replaces it each time it is called.
   */
  private static SecureRandom random;

  /** Cipher set up to encrypt with the generated key, null until generateDesKey. */
  public Cipher encryptionKey;

  /** Cipher set up to decrypt with the generated key, null until generateDesKey. */
  public Cipher decryptionKey;

  public static void setDebugEnabled(int flag)
  {
      // Any non-zero flag turns tracing on, and the switch is global for every class that traces
      // through OracleSSLDebug.
      OracleSSLDebug.enabled = flag != 0;
  }

  public static void initRandomAlgorithm()
  {
      random = new SecureRandom();
  }

  public static byte[] getRandomBytes8()
  {
      // Creates the generator on first use, so callers need not call initRandomAlgorithm first.
      if(random == null)
          initRandomAlgorithm();
      byte[] bytes = new byte[8];
      random.nextBytes(bytes);
      return bytes;
  }

  /**
   * @return the SHA-1 digest of data, 20 bytes
   */
  public static byte[] messageDigest(byte[] data)
  {
      if(data == null)
      {
          OracleSSLDebug.trace("messageDigest: data is null");
          return null;
      }
      try
      {
          // SHA-1 is an algorithm that every Java platform must provide, so the catch below is
          // only a fallback.
          return MessageDigest.getInstance("SHA-1").digest(data);
      }
      catch(GeneralSecurityException e)
      {
          OracleSSLDebug.trace("messageDigest: " + e);
          return null;
      }
  }

  /**
   * @return the first 8 bytes of the digest of the seed followed by the password's bytes
   */
  public static byte[] generateDesKeyStatic(byte[] seed, String password)
  {
      if(seed == null || password == null)
      {
          OracleSSLDebug.trace("generateDesKey: seed or password is null");
          return null;
      }
      // The password is encoded with the platform default charset before hashing.
      byte[] pass = password.getBytes();
      // copyOf leaves room after the seed for the password bytes copied next, so an 8-byte seed
      // and "abcd" give 12 bytes of input.
      byte[] data = Arrays.copyOf(seed, seed.length + pass.length);
      System.arraycopy(pass, 0, data, seed.length, pass.length);
      byte[] digest = messageDigest(data);
      // Only the first 8 of the 20 digest bytes become the DES key.
      return digest == null ? null : Arrays.copyOf(digest, 8);
  }

  /**
   * Sets encryptionKey and decryptionKey to ciphers keyed by generateDesKeyStatic.
   */
  public void generateDesKey(byte[] seed, String password)
  {
      // A null seed or password makes the key null, which leaves both ciphers null, so encrypt and
      // decrypt then return null instead of throwing.
      byte[] key = generateDesKeyStatic(seed, password);
      encryptionKey = cipher(Cipher.ENCRYPT_MODE, key);
      decryptionKey = cipher(Cipher.DECRYPT_MODE, key);
  }

  public void cleanup()
  {
      // Later encrypt and decrypt calls return null until generateDesKey runs again.
      encryptionKey = null;
      decryptionKey = null;
  }

  public byte[] encrypt(byte[] data)
  {
      return run(encryptionKey, data);
  }

  public byte[] decrypt(byte[] data)
  {
      return run(decryptionKey, data);
  }

  public static byte[] encryptStatic(byte[] key, byte[] data)
  {
      return run(cipher(Cipher.ENCRYPT_MODE, key), data);
  }

  public static byte[] decryptStatic(byte[] key, byte[] data)
  {
      return run(cipher(Cipher.DECRYPT_MODE, key), data);
  }

  /**
   * @return true only when both arrays are non-null and equal byte for byte
   */
  public static boolean arraysEqual(byte[] a, byte[] b)
  {
      // Unlike Arrays.equals, two nulls compare unequal here, as arraysEqualRules asserts.
      return a != null && b != null && Arrays.equals(a, b);
  }

  /**
   * Keys of any length but 8 give null without a trace, leaving run to report the missing cipher.
   */
  private static Cipher cipher(int mode, byte[] key)
  {
      // run traces the missing key
      if(key == null || key.length != 8)
          return null;
      try
      {
          Cipher cipher = Cipher.getInstance("DES/CBC/NoPadding");
          // Encrypt and decrypt use the same zero IV, which decryption needs to restore the
          // original text.
          cipher.init(mode, new SecretKeySpec(key, "DES"), new IvParameterSpec(new byte[8]));
          return cipher;
      }
      catch(GeneralSecurityException e)
      {
          OracleSSLDebug.trace("DES cipher: " + e);
          return null;
      }
  }

  private static byte[] run(Cipher cipher, byte[] data)
  {
      if(cipher == null)
      {
          OracleSSLDebug.trace("DES key is missing or not 8 bytes");
          return null;
      }
      // NoPadding ciphers take only whole 8-byte blocks, and checking here turns a 9-byte input
      // into null rather than an exception.
      if(data == null || data.length % 8 != 0)
      {
          OracleSSLDebug.trace("Data is null or not a multiple of 8 bytes");
          return null;
      }
      try
      {
          return cipher.doFinal(data);
      }
      catch(GeneralSecurityException e)
      {
          OracleSSLDebug.trace("DES cipher: " + e);
          return null;
      }
  }
}
