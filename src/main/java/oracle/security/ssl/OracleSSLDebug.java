/*
 * One static flag, shared by every caller, gates trace, which writes each message as a line of its
 * own.
 */
package oracle.security.ssl;

/**
 * Trace output of the SSL classes, printed on standard output while tracing is on. Tracing is
 * off at start; NativeDesCipher.setDebugEnabled switches it.
 */
public class OracleSSLDebug
{
  static boolean enabled = false;

  public static void trace(String line)
  {
      if(enabled)
          System.out.println(line);
  }
}
