package oracle.security.ssl;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;

/**
 * A factory of SSL sockets whose protocol and credentials are set before the sockets are made.
 */
public interface OracleSSLSocketFactory
{
  /**
   * @param version 0 to negotiate, or a TLS wire version (0x0301 TLSv1 ... 0x0304 TLSv1.3)
   */
  void setSSLProtocolVersion(int version);

  /**
   * @param wallet the wallet whose trusted certificates and own key the sockets use
   */
  void setSSLCredentials(CertWallet wallet)
    throws GeneralSecurityException;

  /**
   * Layers SSL over a socket that is already connected, for example through a proxy.
   */
  Socket createSocket(Socket s)
    throws IOException;
}
