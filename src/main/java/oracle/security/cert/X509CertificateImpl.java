/*
 * Adapts the JDK's java.security.cert X.509 certificate to the older javax.security.cert API. The
 * constructor parses DER bytes through a CertificateFactory into the one wrapped certificate, and
 * every other member reads from it. Where the JDK method throws a java.security.cert exception,
 * the method catches it and throws the javax.security.cert exception of the same kind. Only the
 * message carries over, because the javax exceptions are built from a string alone. The wrapped
 * certificate is set once and never replaced, so every accessor reports the same certificate.
 */
package oracle.security.cert;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

/**
 * An X.509 certificate parsed by the JDK; every member answers from that certificate.
 */
public class X509CertificateImpl extends X509Certificate
{
  /**
   * Final and assigned only in the constructor, so a parsed instance never changes which
   * certificate it answers for.
   */
  private final java.security.cert.X509Certificate cert;

  /**
   * @param der the encoded certificate
   * @throws CertificateException when the data does not parse as a certificate
   */
  public X509CertificateImpl(byte[] der)
    throws CertificateException
  {
      try
      {
          // generateCertificate reads one certificate from the stream, and a factory for "X.509"
          // produces X509Certificate objects, so the cast holds for any input that parses.
          cert = (java.security.cert.X509Certificate)CertificateFactory.getInstance("X.509")
              .generateCertificate(new ByteArrayInputStream(der));
      }
      catch(java.security.cert.CertificateException e)
      {
          // Malformed or truncated bytes end up here with the JDK's message, and the cause itself
          // is not kept.
          throw new CertificateException(e.getMessage());
      }
  }

  public byte[] getEncoded()
    throws CertificateEncodingException
  {
      try
      {
          return cert.getEncoded();
      }
      catch(java.security.cert.CertificateEncodingException e)
      {
          throw new CertificateEncodingException(e.getMessage());
      }
  }

  public void verify(PublicKey key)
    throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
           NoSuchProviderException, SignatureException
  {
      try
      {
          // A signature that does not match arrives as SignatureException and passes through
          // unchanged; only CertificateException, which the JDK throws for encoding errors, is
          // converted.
          cert.verify(key);
      }
      catch(java.security.cert.CertificateException e)
      {
          throw new CertificateException(e.getMessage());
      }
  }

  public void verify(PublicKey key, String sigProvider)
    throws CertificateException, NoSuchAlgorithmException, InvalidKeyException,
           NoSuchProviderException, SignatureException
  {
      try
      {
          // sigProvider names the provider whose Signature implementation checks the signature; an
          // unknown name passes through as NoSuchProviderException.
          cert.verify(key, sigProvider);
      }
      catch(java.security.cert.CertificateException e)
      {
          throw new CertificateException(e.getMessage());
      }
  }

  public void checkValidity()
    throws CertificateExpiredException, CertificateNotYetValidException
  {
      // Judges validity against the clock at the moment of the call by delegating to the dated
      // overload.
      checkValidity(new Date());
  }

  public void checkValidity(Date date)
    throws CertificateExpiredException, CertificateNotYetValidException
  {
      try
      {
          // The two failure kinds stay separate, so a caller can tell a certificate whose notAfter
          // has passed from one whose notBefore lies ahead.
          cert.checkValidity(date);
      }
      catch(java.security.cert.CertificateExpiredException e)
      {
          throw new CertificateExpiredException(e.getMessage());
      }
      catch(java.security.cert.CertificateNotYetValidException e)
      {
          throw new CertificateNotYetValidException(e.getMessage());
      }
  }

  /**
   * @return the version as encoded: 0, 1 or 2 for v1, v2 or v3
   */
  public int getVersion()
  {
      // The JDK counts versions from 1, so one is subtracted to give the encoded field value that
      // this API reports.
      return cert.getVersion() - 1;
  }

  public BigInteger getSerialNumber()
  {
      return cert.getSerialNumber();
  }

  public Principal getIssuerDN()
  {
      // Returns an X500Principal, which is a Principal, so callers see the distinguished name
      // through getName.
      return cert.getIssuerX500Principal();
  }

  public Principal getSubjectDN()
  {
      return cert.getSubjectX500Principal();
  }

  public Date getNotBefore()
  {
      return cert.getNotBefore();
  }

  public Date getNotAfter()
  {
      return cert.getNotAfter();
  }

  public String getSigAlgName()
  {
      return cert.getSigAlgName();
  }

  public String getSigAlgOID()
  {
      return cert.getSigAlgOID();
  }

  public byte[] getSigAlgParams()
  {
      // The JDK returns null when the signature algorithm has no parameters, and that null is
      // passed on.
      return cert.getSigAlgParams();
  }

  public PublicKey getPublicKey()
  {
      return cert.getPublicKey();
  }

  public String toString()
  {
      return cert.toString();
  }
}
