/*
 * Declares the checks that the X509TrustManager adapter in OracleSSLSocketFactoryImpl calls during
 * a handshake, with chains already converted to javax.security.cert certificates. A normal return
 * accepts the chain and a thrown exception rejects it. The expiry exceptions report a date failure
 * apart from other failures.
 */
package oracle.security.ssl;

import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

/**
 * Decides whether a peer's certificate chain is trusted.
 */
public interface CertTrustManager
{
  X509Certificate[] getAcceptedIssuers();

  void checkClientTrusted(X509Certificate chain[])
    throws CertificateException, CertificateExpiredException, CertificateNotYetValidException;

  void checkServerTrusted(X509Certificate chain[])
    throws CertificateException, CertificateExpiredException, CertificateNotYetValidException;
}
