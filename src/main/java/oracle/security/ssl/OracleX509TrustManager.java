/*
 * Decides whether a peer certificate chain is trusted, using certificates loaded from a CertWallet
 * when the object is built. A check finds the first chain entry equal to a wallet certificate. It
 * then verifies each signature from the leaf up to that entry with the next certificate's public
 * key, and checks validity dates. Any failure throws. Client and server chains go through the same
 * checks.
 */
package oracle.security.ssl;

import java.security.GeneralSecurityException;

import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

import oracle.security.cert.X509CertificateImpl;

class OracleX509TrustManager
  implements CertTrustManager
{

  public X509Certificate[] getAcceptedIssuers()
  {
      // Callers get a copy of the array, so replacing its entries does not affect this object.
      // Wallet certificates that failed to parse appear in it as null.
      return trustedCertificates.clone();
  }

  public void checkClientTrusted(X509Certificate chain[])
    throws CertificateException, CertificateExpiredException, CertificateNotYetValidException
  {
      checkServerTrusted(chain);
  }

  public void checkServerTrusted(X509Certificate chain[])
    throws CertificateException, CertificateExpiredException, CertificateNotYetValidException
  {
      boolean trusted = false;
      // trustedIndex becomes the chain position of the first certificate that matches a wallet
      // entry, and both loops stop once a match is found.
      int trustedIndex = -1;
      if(chain == null)
          throw new CertificateException("Peer sent no certificates");
      for(int i = 0; i < chain.length && !trusted; i++)
      {
          OracleSSLDebug.trace("Peer Cert[" + i + "] = " + chain[i]);
          for(int j = 0; j < trustedCertificates.length && !trusted; j++)
              // invalid wallet certificates are left as null entries
              if(trustedCertificates[j] != null && trustedCertificates[j].equals(chain[i]))
              {
                  trusted = true;
                  trustedIndex = i;
              }

      }

      if(!trusted)
      {
          OracleSSLDebug.trace("Peer is not trusted");
          throw new CertificateException("Peer is not trusted");
      }
      OracleSSLDebug.trace("Checking Signatures of Certificate Chain");
      // With a three-certificate chain matched at index 2, cert 0 is verified with cert 1's key
      // and cert 1 with cert 2's key. A match at index 0 skips signature checks entirely.
      for(int k = 0; k < trustedIndex; k++)
      {
          try
          {
              chain[k].verify(chain[k + 1].getPublicKey());
          }
          catch(GeneralSecurityException e)
          {
              OracleSSLDebug.trace("Signature of Peer Cert[" + k + "] is invalid");
              throw new CertificateException("Peer is not trusted");
          }
      }
      OracleSSLDebug.trace("Checking Validity of Certificates");
      // The validity dates of the leaf and each certificate up to the match are checked.
      for(int k = 0; k <= trustedIndex; k++)
          chain[k].checkValidity();
      OracleSSLDebug.trace("Certificate Chain OK");
  }

  OracleX509TrustManager(CertWallet wallet)
  {
      trustedCertificates = new X509Certificate[wallet.getTrustedCertCount()];
      for(int i = 0; i < trustedCertificates.length; i++)
          try
          {
              // A certificate that fails to parse leaves its slot null, so the array length still
              // equals getTrustedCertCount.
              trustedCertificates[i] = new X509CertificateImpl(wallet.getTrustedCert(i));
          }
          catch(CertificateException e)
          {
              OracleSSLDebug.trace("Certificate #" + i + " is invalid");
          }

  }

  private X509Certificate trustedCertificates[];
}
