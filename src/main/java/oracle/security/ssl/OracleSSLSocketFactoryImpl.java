/*
 * Builds an SSLContext from a wallet and wraps each JDK socket it makes in an OracleSSLSocketImpl.
 * setSSLCredentials puts an OracleX509TrustManager behind an anonymous X509TrustManager, which
 * converts the JDK's chains and maps rejections back to java.security.cert exceptions. It then
 * replaces the socket factory, and sockets made earlier keep their old settings.
 * setSSLProtocolVersion only records a protocol name, which wrap applies to every later socket, so
 * its order relative to setSSLCredentials does not matter.
 */
package oracle.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Makes the JDK's TLS sockets, whose peers are trusted by OracleX509TrustManager over a wallet,
 * and returns them wrapped in OracleSSLSocketImpl.
 */
public class OracleSSLSocketFactoryImpl
  extends SSLSocketFactory
  implements OracleSSLSocketFactory
{
  /**
   * One instance shared by the factory and every socket it wraps, and it answers their cipher
   * suite lists.
   */
  private final OracleSSLCipher cipher = new OracleSSLCipher();
  /**
   * Replaced on every setSSLCredentials call, and never null after the constructor.
   */
  private SSLSocketFactory factory;
  /**
   * A JDK protocol name such as "TLSv1.2", or null to leave the socket's enabled protocols as the
   * JDK sets them.
   */
  private String protocol;

  /**
   * Until setSSLCredentials is called, an empty wallet is used and no peer is trusted.
   */
  public OracleSSLSocketFactoryImpl()
    throws GeneralSecurityException
  {
      // An empty wallet has no key store and no trusted certificates, so the context gets null key
      // managers until real credentials are set.
      setSSLCredentials(new CertWallet());
  }

  public void setSSLProtocolVersion(int version)
  {
      // Above 0x0301 the minor number is the difference from 0x0301, so 0x0303 gives "TLSv1." + 2,
      // which is "TLSv1.2"; 0x0301 itself has no minor number.
      protocol = version == 0 ? null : version == 0x0301 ? "TLSv1" : "TLSv1." + (version - 0x0301);
  }

  public void setSSLCredentials(CertWallet wallet)
    throws GeneralSecurityException
  {
      // Created for this call and captured by the anonymous class, so each new context checks
      // against the wallet passed here.
      final CertTrustManager trustManager = new OracleX509TrustManager(wallet);
      X509TrustManager x509TrustManager = new X509TrustManager()
      {
          public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException
          {
              try
              {
                  // The JDK's chain is converted to javax.security.cert objects in the same order;
                  // authType is not passed on, so the check does not depend on the key exchange.
                  trustManager.checkClientTrusted(OracleSSLSocketImpl.toCertificateChain(chain));
              }
              catch(javax.security.cert.CertificateException e)
              {
                  // The JDK interface requires the java.security.cert exception, so the javax one
                  // is kept as its cause along with its message.
                  throw new CertificateException(e.getMessage(), e);
              }
          }

          public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
            throws CertificateException
          {
              try
              {
                  trustManager.checkServerTrusted(OracleSSLSocketImpl.toCertificateChain(chain));
              }
              catch(javax.security.cert.CertificateException e)
              {
                  throw new CertificateException(e.getMessage(), e);
              }
          }

          public java.security.cert.X509Certificate[] getAcceptedIssuers()
          {
              // a client names no certificate authorities to its peer
              return new java.security.cert.X509Certificate[0];
          }
      };
      SSLContext context = SSLContext.getInstance("TLS");
      // Null key managers when the wallet is empty; the null SecureRandom lets the JDK choose its
      // own source.
      context.init(wallet.getKeyManagers(), new TrustManager[] { x509TrustManager }, null);
      factory = context.getSocketFactory();
  }

  public Socket createSocket(Socket s)
    throws IOException
  {
      // The host name comes from the connected socket's address, which may need a reverse lookup.
      // autoClose is true, so closing the TLS socket also closes s, as layersOverAConnectedSocket
      // checks.
      return createSocket(s, s.getInetAddress().getHostName(), s.getPort(), true);
  }

  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
    throws IOException
  {
      return wrap(factory.createSocket(s, host, port, autoClose));
  }

  public Socket createSocket(String host, int port)
    throws IOException
  {
      return wrap(factory.createSocket(host, port));
  }

  public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
    throws IOException
  {
      return wrap(factory.createSocket(host, port, localHost, localPort));
  }

  public Socket createSocket(InetAddress host, int port)
    throws IOException
  {
      return wrap(factory.createSocket(host, port));
  }

  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
    throws IOException
  {
      return wrap(factory.createSocket(address, port, localAddress, localPort));
  }

  /**
   * Both suite lists come from the shared OracleSSLCipher, not from the context built from the
   * wallet.
   */
  public String[] getDefaultCipherSuites()
  {
      return cipher.getCipherSuites();
  }

  public String[] getSupportedCipherSuites()
  {
      return cipher.getAllCipherSuites();
  }

  private Socket wrap(Socket s)
  {
      // The cast holds because every socket passed here comes from an SSLContext socket factory.
      SSLSocket socket = (SSLSocket)s;
      // Enabling a single protocol means the handshake fails, rather than using another version,
      // when the peer does not support it.
      if(protocol != null)
          socket.setEnabledProtocols(new String[] { protocol });
      // The wrapper gets the shared cipher, so its supported suites match the factory's.
      return new OracleSSLSocketImpl(socket, cipher);
  }
}
