/*
 * Exposes cipher-suite lists from OracleSSLCipherSuite and the domestic-library flag reported by
 * OracleSSLSocketImpl.
 */
package oracle.security.ssl;

public class OracleSSLCipher
{

  OracleSSLCipher()
  {
  }

  public String[] getCipherSuites()
  {
	return OracleSSLCipherSuite.getCipherSuites();
  }

  public static boolean isDomestic()
  {
     return OracleSSLSocketImpl.isSSLLibDomestic();
  }

  public String[] getAllCipherSuites()
  {
	return OracleSSLCipherSuite.getAllCipherSuites();
  }
}
