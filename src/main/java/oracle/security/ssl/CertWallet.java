/*
 * Loads a PKCS#12 file and keeps two views of it: the DER bytes of its trusted-certificate
 * entries, read by index, and the KeyStore itself, which getKeyManagers hands to a
 * KeyManagerFactory with the stored password. loadWallet builds its results in locals and assigns
 * the fields only after the whole file has been read, so a failed load leaves the wallet as it
 * was. Until a load succeeds, the count is zero and getKeyManagers returns null.
 */
package oracle.security.ssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A wallet: a PKCS#12 key store file. Its trusted-certificate entries are the certificates
 * that peers are checked against; a private-key entry is this side's own key and chain.
 */
public class CertWallet
{
  private KeyStore keyStore;
  private char[] password;
  /**
   * Starts as an empty list rather than null, so getTrustedCertCount and getTrustedCert work on a
   * wallet that was never loaded.
   */
  private List<byte[]> trustedCerts = new ArrayList<byte[]>();

  /**
   * Creates an empty wallet, which trusts nothing and holds no key.
   */
  public CertWallet()
  {
  }

  /**
   * @param file the PKCS#12 key store file
   * @param password its password
   * @throws IOException when the file cannot be read or the password is wrong
   */
  public void loadWallet(String file, String password)
    throws IOException, GeneralSecurityException
  {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try(InputStream in = new FileInputStream(file))
      {
          // KeyStore.load throws IOException when the password does not match, which
          // walletWithWrongPasswordFailsToLoad expects.
          ks.load(in, password.toCharArray());
      }
      List<byte[]> certs = new ArrayList<byte[]>();
      // Collects only trusted-certificate entries; the certificates of private-key entries reach
      // the handshake through the key managers instead.
      for(String alias : Collections.list(ks.aliases()))
          if(ks.isCertificateEntry(alias))
              certs.add(ks.getCertificate(alias).getEncoded());
      keyStore = ks;
      // Kept because KeyManagerFactory.init needs the password again to unlock the private keys.
      this.password = password.toCharArray();
      trustedCerts = certs;
  }

  public int getTrustedCertCount()
  {
      return trustedCerts.size();
  }

  /**
   * @return the DER encoding of trusted certificate i
   */
  public byte[] getTrustedCert(int i)
  {
      // Throws IndexOutOfBoundsException for i outside 0 to count minus one, and returns the
      // stored array itself rather than a copy.
      return trustedCerts.get(i);
  }

  /**
   * @return key managers that present the wallet's own key, or null when the wallet is empty
   */
  KeyManager[] getKeyManagers()
    throws GeneralSecurityException
  {
      // A null array makes SSLContext.init fall back to its default key managers.
      if(keyStore == null)
          return null;
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore, password);
      return kmf.getKeyManagers();
  }
}
