/*
 * Wraps one JDK SSLSocket. The TLS settings, handshake, streams and close written here go to the
 * wrapped socket, while getSupportedCipherSuites comes from the shared OracleSSLCipher. getSession
 * returns a dynamic proxy so that getPeerCertificateChain yields X509CertificateImpl objects.
 * toCertificateChain is the single conversion from JDK certificates to javax.security.cert ones,
 * and the factory's trust adapter uses it too. Only the methods written here reach the wrapped
 * socket; any other Socket method acts on the wrapper object itself.
 */
package oracle.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.GeneralSecurityException;
import java.security.cert.Certificate;

import javax.crypto.Cipher;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.security.cert.CertificateException;
import javax.security.cert.X509Certificate;

import oracle.security.cert.X509CertificateImpl;

/**
 * Wraps one of the JDK's TLS sockets and hands it every call, except that the supported cipher
 * suites come from an OracleSSLCipher and the session answers getPeerCertificateChain.
 */
public class OracleSSLSocketImpl
  extends SSLSocket
{
  /**
   * The socket that owns the connection; closing the wrapper closes it.
   */
  private final SSLSocket socket;
  private final OracleSSLCipher cipher;

  /**
   * Package-private, so instances come only from OracleSSLSocketFactoryImpl.wrap within this
   * package.
   */
  OracleSSLSocketImpl(SSLSocket socket, OracleSSLCipher cipher)
  {
      this.socket = socket;
      this.cipher = cipher;
  }

  /**
   * @return true when the JDK's crypto policy allows strong keys, false under an export policy
   */
  public static boolean isSSLLibDomestic()
  {
      try
      {
          // Under a limited policy the AES maximum is 128 bits, and under an unlimited one it is
          // far larger, so anything above 128 counts as domestic.
          return Cipher.getMaxAllowedKeyLength("AES") > 128;
      }
      catch(GeneralSecurityException e)
      {
          // A missing AES algorithm counts as not domestic.
          return false;
      }
  }

  /**
   * @return the certificates as X509CertificateImpl objects, in the same order
   */
  static X509Certificate[] toCertificateChain(Certificate[] certs)
    throws CertificateException
  {
      // An empty input gives an empty chain, and a null input throws NullPointerException here.
      X509Certificate[] chain = new X509Certificate[certs.length];
      for(int i = 0; i < certs.length; i++)
          try
          {
              // Each certificate is encoded and parsed again, so a certificate that does not parse
              // as X.509 fails in the constructor with a CertificateException.
              chain[i] = new X509CertificateImpl(certs[i].getEncoded());
          }
          catch(java.security.cert.CertificateEncodingException e)
          {
              // Encoding failures become the javax exception, which keeps only the message.
              throw new CertificateException(e.getMessage());
          }
      return chain;
  }

  /**
   * @return the JDK's session, whose getPeerCertificateChain is answered from its peer
   *         certificates
   */
  public SSLSession getSession()
  {
      // Fetched once when getSession is called, which may start the handshake, and the proxy
      // serves that same session object afterwards.
      final SSLSession session = socket.getSession();
      return (SSLSession)Proxy.newProxyInstance(getClass().getClassLoader(),
          new Class<?>[] { SSLSession.class }, (proxy, method, args) -> {
              // Matching by name alone intercepts only this method; every other call reaches the
              // real session.
              if(method.getName().equals("getPeerCertificateChain"))
                  try
                  {
                      // getPeerCertificates throws SSLPeerUnverifiedException itself when the peer
                      // sent no certificate, and that exception passes straight through.
                      return toCertificateChain(session.getPeerCertificates());
                  }
                  catch(CertificateException e)
                  {
                      // A certificate that fails to convert is reported with the exception this
                      // session method declares.
                      throw new SSLPeerUnverifiedException(e.getMessage());
                  }
              try
              {
                  // args is null for methods that take no parameters, and Method.invoke accepts
                  // that.
                  return method.invoke(session, args);
              }
              catch(InvocationTargetException e)
              {
                  // Rethrowing the cause gives callers the session's own exception; an
                  // InvocationTargetException would otherwise reach them as
                  // UndeclaredThrowableException.
                  throw e.getCause();
              }
          });
  }

  public String[] getSupportedCipherSuites()
  {
      // Comes from the shared cipher, while the enabled list below is the wrapped socket's own,
      // and the two are not checked against each other.
      return cipher.getAllCipherSuites();
  }

  public String[] getEnabledCipherSuites()
  {
      return socket.getEnabledCipherSuites();
  }

  public void setEnabledCipherSuites(String[] suites)
  {
      // The wrapped socket throws IllegalArgumentException for a suite it does not support.
      socket.setEnabledCipherSuites(suites);
  }

  public String[] getSupportedProtocols()
  {
      return socket.getSupportedProtocols();
  }

  public String[] getEnabledProtocols()
  {
      return socket.getEnabledProtocols();
  }

  public void setEnabledProtocols(String[] protocols)
  {
      socket.setEnabledProtocols(protocols);
  }

  public void addHandshakeCompletedListener(HandshakeCompletedListener listener)
  {
      socket.addHandshakeCompletedListener(listener);
  }

  public void removeHandshakeCompletedListener(HandshakeCompletedListener listener)
  {
      socket.removeHandshakeCompletedListener(listener);
  }

  public void startHandshake()
    throws IOException
  {
      // Handshake failures, including a rejection by the trust manager, surface here as
      // SSLHandshakeException, which untrustedServerIsRejected expects.
      socket.startHandshake();
  }

  public void setUseClientMode(boolean mode)
  {
      socket.setUseClientMode(mode);
  }

  public boolean getUseClientMode()
  {
      return socket.getUseClientMode();
  }

  public void setNeedClientAuth(boolean need)
  {
      socket.setNeedClientAuth(need);
  }

  public boolean getNeedClientAuth()
  {
      return socket.getNeedClientAuth();
  }

  public void setWantClientAuth(boolean want)
  {
      socket.setWantClientAuth(want);
  }

  public boolean getWantClientAuth()
  {
      return socket.getWantClientAuth();
  }

  public void setEnableSessionCreation(boolean flag)
  {
      socket.setEnableSessionCreation(flag);
  }

  public boolean getEnableSessionCreation()
  {
      return socket.getEnableSessionCreation();
  }

  public InputStream getInputStream()
    throws IOException
  {
      return socket.getInputStream();
  }

  public OutputStream getOutputStream()
    throws IOException
  {
      return socket.getOutputStream();
  }

  public void close()
    throws IOException
  {
      // When the socket was layered over another with autoClose true, that underlying socket
      // closes as well.
      socket.close();
  }
}
