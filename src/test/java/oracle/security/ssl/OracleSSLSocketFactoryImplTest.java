/*
 * Exercises the wallet, trust manager and socket factory together. setUp runs keytool in a
 * temporary folder to make a self-signed server key, a CA, a CA-signed leaf for the server key, an
 * expired leaf, and an expired CA with a leaf of its own. It then starts a daemon TLS server that
 * presents the self-signed certificate. Each test builds wallets from chosen certificates through
 * walletFile, so trust depends only on which certificates are stored there.
 */
package oracle.security.ssl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.X509Certificate;

import oracle.security.cert.X509CertificateImpl;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Certificates are made with the JDK's keytool; a TLS server on the loopback address answers
 * each request with a short page.
 */
public class OracleSSLSocketFactoryImplTest
{
  /**
   * The rule creates the folder before setUp and deletes it after the last test, and a class rule
   * must be a public static field.
   */
  @ClassRule
  public static TemporaryFolder dir = new TemporaryFolder();

  /**
   * Store and key password for every key store the tests make and load.
   */
  private static final String PASS = "CHANGE_ME";
  /**
   * DER encodings read once in setUp and shared by all tests: server is self-signed, leaf and
   * expiredLeaf carry the server's key signed by ca, and leafOfExpiredCa is signed by expiredCa.
   */
  private static byte[] server, ca, leaf, expiredLeaf, expiredCa, leafOfExpiredCa;
  /**
   * Chosen by the system because the listener binds port 0.
   */
  private static int port;

  @BeforeClass
  public static void setUp() throws Exception
  {
      // The self-signed certificate with CN=localhost that the listener presents.
      keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-keystore", "server.p12");
      // bc:c marks the certificate as a certificate authority, so certificates it signs can chain
      // to it.
      keytool("-genkeypair", "-alias", "ca", "-keyalg", "RSA", "-dname", "CN=ca", "-ext", "bc:c", "-keystore", "ca.p12");
      // The request carries the server's public key, so every leaf made from it matches that key
      // but names a different issuer.
      keytool("-certreq", "-alias", "server", "-keystore", "server.p12", "-file", "server.csr");
      keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "server.csr", "-outfile", "leaf.cer");
      // Starts ten days ago and lasts one day, so it expired about nine days before the test runs.
      keytool("-gencert", "-alias", "ca", "-keystore", "ca.p12", "-infile", "server.csr", "-outfile", "expired.cer",
          "-startdate", "-10d", "-validity", "1");
      // The issuer is expired in the same way, while the leaf it signs next uses keytool's default
      // dates and is current, so only the issuer fails the date check.
      keytool("-genkeypair", "-alias", "old", "-keyalg", "RSA", "-dname", "CN=old", "-ext", "bc:c", "-keystore", "old.p12",
          "-startdate", "-10d", "-validity", "1");
      keytool("-gencert", "-alias", "old", "-keystore", "old.p12", "-infile", "server.csr", "-outfile", "old.cer");
      // The certificate of a key entry made by -genkeypair is self-signed.
      server = keyStore("server.p12").getCertificate("server").getEncoded();
      ca = keyStore("ca.p12").getCertificate("ca").getEncoded();
      leaf = Files.readAllBytes(new File(dir.getRoot(), "leaf.cer").toPath());
      expiredLeaf = Files.readAllBytes(new File(dir.getRoot(), "expired.cer").toPath());
      expiredCa = keyStore("old.p12").getCertificate("old").getEncoded();
      leafOfExpiredCa = Files.readAllBytes(new File(dir.getRoot(), "old.cer").toPath());

      // The server gets only its own key, no trust managers and no request for client
      // certificates, so only the client side judges trust.
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keyStore("server.p12"), PASS.toCharArray());
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(kmf.getKeyManagers(), null, null);
      // Port 0 picks a free port, with a backlog of 10, on the loopback address only.
      final SSLServerSocket listener = (SSLServerSocket)context.getServerSocketFactory()
          .createServerSocket(0, 10, InetAddress.getLoopbackAddress());
      port = listener.getLocalPort();
      Thread thread = new Thread(() -> {
          // Serves one connection at a time; the daemon flag lets the JVM exit while this thread
          // is still blocked in accept.
          while(true)
              try(Socket c = listener.accept())
              {
                  // The first read also drives the server's side of the handshake, and a request
                  // shorter than 256 bytes is consumed in one read before the reply is written and
                  // the connection is closed.
                  c.getInputStream().read(new byte[256]);
                  c.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nhello".getBytes());
              }
              catch(IOException e)
              {
                  // a client that does not trust the server ends the handshake
              }
      });
      thread.setDaemon(true);
      thread.start();
  }

  private static void keytool(String... args) throws Exception
  {
      // Appended after the caller's options, so every run uses PKCS12 and the shared password and
      // never prompts.
      String[] common = { "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS };
      String[] command = new String[args.length + common.length + 1];
      // The keytool of the JDK that runs the tests, found through java.home.
      command[0] = System.getProperty("java.home") + "/bin/keytool";
      System.arraycopy(args, 0, command, 1, args.length);
      System.arraycopy(common, 0, command, args.length + 1, common.length);
      // Runs in the temporary folder, so file names in the arguments are relative to it; error
      // output is merged so that a failure message shows everything keytool printed.
      Process p = new ProcessBuilder(command).directory(dir.getRoot()).redirectErrorStream(true).start();
      // Reading all output before waitFor keeps a full pipe from blocking the process.
      String out = new String(p.getInputStream().readAllBytes());
      // A non-zero exit code fails setUp, with the tool's output as the message.
      assertEquals(out, 0, p.waitFor());
  }

  private static KeyStore keyStore(String name) throws Exception
  {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      try(InputStream in = new FileInputStream(new File(dir.getRoot(), name)))
      {
          ks.load(in, PASS.toCharArray());
      }
      return ks;
  }

  /** A wallet file whose trusted certificates are the given ones. */
  private static String walletFile(byte[]... certs) throws Exception
  {
      KeyStore ks = KeyStore.getInstance("PKCS12");
      // Loading from null creates an empty store in memory.
      ks.load(null, null);
      // Stores aliases cert0, cert1 and onward as trusted-certificate entries, which is the only
      // kind CertWallet.loadWallet collects.
      for(int i = 0; i < certs.length; i++)
          ks.setCertificateEntry("cert" + i, java.security.cert.CertificateFactory.getInstance("X.509")
              .generateCertificate(new java.io.ByteArrayInputStream(certs[i])));
      // newFile makes a fresh file each time, so walletFile can be called any number of times.
      File file = dir.newFile();
      try(OutputStream out = new FileOutputStream(file))
      {
          ks.store(out, PASS.toCharArray());
      }
      return file.getPath();
  }

  private static CertWallet wallet(byte[]... certs) throws Exception
  {
      CertWallet wallet = new CertWallet();
      // Loads with the same password walletFile stored with.
      wallet.loadWallet(walletFile(certs), PASS);
      return wallet;
  }

  @Test
  public void sslSocketTestReadsThePageFromATrustedServer() throws Exception
  {
      // The wallet named by this property holds the server's own self-signed certificate.
      System.setProperty("CERTDBFILE", walletFile(server));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      PrintStream stdout = System.out;
      System.setOut(new PrintStream(out, true));
      try
      {
          // Connects to the test server by address and port, and its printed output is captured
          // for the checks below.
          SSLSocketTest.main(new String[] { "127.0.0.1", String.valueOf(port) });
      }
      finally
      {
          System.setOut(stdout);
          // Cleared so that later tests do not see the property.
          System.clearProperty("CERTDBFILE");
      }
      String text = out.toString();
      assertTrue(text, text.contains("Negotiated Cipher Suite: TLS_"));
      assertTrue(text, text.contains("-Subjec: CN=localhost"));
      assertTrue(text, text.contains("hello"));
      assertTrue(text, text.contains("Done Server Response"));
  }

  @Test
  public void untrustedServerIsRejected() throws Exception
  {
      OracleSSLSocketFactoryImpl factory = new OracleSSLSocketFactoryImpl();
      // The wallet trusts only the CA, which did not sign the self-signed certificate the server
      // presents, so the handshake must fail.
      factory.setSSLCredentials(wallet(ca));
      try(SSLSocket socket = (SSLSocket)factory.createSocket("127.0.0.1", port))
      {
          socket.startHandshake();
          fail("handshake with an untrusted server");
      }
      catch(SSLHandshakeException e)
      {
          // Expects the trust manager's rejection message to reach the handshake exception
          // unchanged.
          assertEquals("Peer is not trusted", e.getMessage());
      }
  }

  @Test
  public void layersOverAConnectedSocket() throws Exception
  {
      OracleSSLSocketFactoryImpl factory = new OracleSSLSocketFactoryImpl();
      factory.setSSLCredentials(wallet(server));
      // 0x0303 becomes "TLSv1.2", which the session's protocol is checked against below.
      factory.setSSLProtocolVersion(0x0303);
      // A plain TCP connection opened first, like one made through a proxy, which the factory then
      // layers TLS over.
      Socket plain = new Socket(InetAddress.getLoopbackAddress(), port);
      SSLSocket socket = (SSLSocket)factory.createSocket(plain);
      socket.getOutputStream().write("GET / HTTP/1.0\r\n\r\n".getBytes());
      // readAllBytes returns once the server closes the connection after its reply.
      assertTrue(new String(socket.getInputStream().readAllBytes()).endsWith("hello"));
      assertEquals("TLSv1.2", socket.getSession().getProtocol());
      // Answered by the proxy session, whose first element is the server's own certificate.
      assertArrayEquals(server, socket.getSession().getPeerCertificateChain()[0].getEncoded());
      socket.close();
      // createSocket(Socket) sets autoClose, so closing the TLS socket also closed the plain one.
      assertTrue(plain.isClosed());
  }

  @Test
  public void walletWithWrongPasswordFailsToLoad() throws Exception
  {
      try
      {
          // The file was stored with PASS, so any other password must fail with an IOException.
          new CertWallet().loadWallet(walletFile(server), "wrong");
          fail("wallet loaded with a wrong password");
      }
      catch(IOException e)
      {
      }
  }

  @Test
  public void trustManagerChecksTheChainUpToTheTrustedIssuer() throws Exception
  {
      OracleX509TrustManager trust = new OracleX509TrustManager(wallet(ca));
      // Leaf first and issuer second, with only the CA in the wallet; the call must return
      // normally.
      trust.checkServerTrusted(new X509Certificate[] { new X509CertificateImpl(leaf), new X509CertificateImpl(ca) });

      byte[] forged = leaf.clone();
      // The last bytes of the DER encoding belong to the signature, so the certificate still
      // parses but its signature no longer verifies.
      forged[forged.length - 1] ^= 1;
      try
      {
          trust.checkServerTrusted(new X509Certificate[] { new X509CertificateImpl(forged), new X509CertificateImpl(ca) });
          fail("chain with a bad signature accepted");
      }
      catch(CertificateException e)
      {
          assertEquals("Peer is not trusted", e.getMessage());
      }

      try
      {
          // The signature is valid but the leaf's dates have passed, which must surface as the
          // expiry exception rather than the general one.
          trust.checkServerTrusted(new X509Certificate[] { new X509CertificateImpl(expiredLeaf), new X509CertificateImpl(ca) });
          fail("expired leaf accepted");
      }
      catch(CertificateExpiredException e)
      {
      }

      try
      {
          // The leaf is current and the wallet trusts its issuer, so only the issuer's own expired
          // dates can cause the rejection.
          new OracleX509TrustManager(wallet(expiredCa)).checkServerTrusted(new X509Certificate[] {
              new X509CertificateImpl(leafOfExpiredCa), new X509CertificateImpl(expiredCa) });
          fail("expired issuer accepted");
      }
      catch(CertificateExpiredException e)
      {
      }
  }

  @Test
  public void cipherSuitesAndPolicyComeFromTheJdk() throws Exception
  {
      SSLSocketFactory jdk = (SSLSocketFactory)SSLSocketFactory.getDefault();
      OracleSSLSocketFactoryImpl factory = new OracleSSLSocketFactoryImpl();
      // The factory's lists come from OracleSSLCipher, and the test expects them to equal the JDK
      // defaults.
      assertArrayEquals(jdk.getDefaultCipherSuites(), factory.getDefaultCipherSuites());
      assertArrayEquals(jdk.getSupportedCipherSuites(), factory.getSupportedCipherSuites());
      // Compares against the same AES key-length check that OracleSSLSocketImpl.isSSLLibDomestic
      // makes.
      assertEquals(javax.crypto.Cipher.getMaxAllowedKeyLength("AES") > 128, OracleSSLCipher.isDomestic());
  }
}
