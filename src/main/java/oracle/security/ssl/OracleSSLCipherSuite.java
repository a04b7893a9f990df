/*
 * Offers static queries that read cipher suite lists from the JDK's default SSLSocketFactory and
 * report the crypto policy through OracleSSLSocketImpl.isSSLLibDomestic. Nothing is cached, so
 * each call asks the JDK again.
 */
package oracle.security.ssl;

import javax.net.ssl.SSLSocketFactory;

/**
 * The cipher suites of the JDK's TLS implementation.
 */
public class OracleSSLCipherSuite
{
  /**
   * @return the suites that the JDK enables by default
   */
  public static String[] getCipherSuites()
  {
      return ((SSLSocketFactory)SSLSocketFactory.getDefault()).getDefaultCipherSuites();
  }

  /**
   * @return all the suites that the JDK supports
   */
  public static String[] getAllCipherSuites()
  {
      return ((SSLSocketFactory)SSLSocketFactory.getDefault()).getSupportedCipherSuites();
  }

  public static boolean isDomestic()
  {
      return OracleSSLSocketImpl.isSSLLibDomestic();
  }
}
