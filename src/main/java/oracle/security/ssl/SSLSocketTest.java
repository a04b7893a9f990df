/*
 * Connects to an HTTPS server as a client, either directly or through an HTTP proxy tunnel, and
 * reports on the SSL session. main reads the host and port from the arguments and the proxy flag
 * and wallet location from system properties. It builds an OracleSSLSocketFactoryImpl with the
 * wallet's credentials, opens the socket, lists the supported cipher suites, runs the handshake,
 * and prints the negotiated suite and each peer certificate through printCertificates.
 * readResponse then sends a GET for the root path and echoes the reply until the stream ends. Any
 * exception after the factory is created is caught at the end of main and only printed.
 */
package oracle.security.ssl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocket;
import javax.security.cert.X509Certificate;

/**
 * Sample test program for the SSL implementation
 */
public class SSLSocketTest 
{
	/**
	 * Prints the main fields of each certificate in chain order, index 0 first. It then calls
	 * checkValidity, so an expired or not-yet-valid certificate prints its exception text and the
	 * loop carries on to the next one.
	 */
	static public void printCertificates( X509Certificate[] certs )
	{
		for( int i=0; i < certs.length; i++ ) 
		{
			System.out.println("---------------------------");
			System.out.println( "PeerCert ["+i+"] Information:");
			System.out.println( "-Subjec: "+ certs[i].getSubjectDN().getName());
			System.out.println( "-Issuer: "+ certs[i].getIssuerDN().getName());
			System.out.println( "-Version: "+ certs[i].getVersion());
			System.out.println( "-StartTime: "+certs[i].getNotBefore().toString());
			System.out.println( "-EndTime: "+certs[i].getNotAfter().toString());
			System.out.println( "-SigAlgorithm: "+ certs[i].getSigAlgName());
			System.out.println( "-SigAlgParams: "+ certs[i].getSigAlgParams());
			System.out.println( "-SigAlgOID: "+ certs[i].getSigAlgOID());
			System.out.println( "-SerialNumber: "+ certs[i].getSerialNumber());
			try
			{
				certs[i].checkValidity();
			}catch( Exception e )
			{
				System.out.println(e.toString());
			}
		}
	}
	static public void main( String args[] )
	{
		/* Testing whether this is a domestic or export library */
		if ( OracleSSLCipherSuite.isDomestic() )
			System.out.println ( "Domestic SSL library" );
		else
			System.out.println ( "Export SSL library" );

		String host, proxyFlag = "";
		int port, i = 0; 
		// A missing args[0] throws ArrayIndexOutOfBoundsException, which is caught here and gives
		// localhost.
		try
		{
			host = args[0];
		}catch( Exception e )
		{
			host = "localhost";
		}

		// Both a missing args[1] and a non-numeric one such as "abc" end in the catch, giving 443.
		try
		{
			port = Integer.parseInt(args[1]);
		}catch( Exception e )
		{
			port = 443;
		}

		// CERTDBFILE names the wallet to load, and CERTDBPASS falls back to a fixed default when
		// the property is unset.
		String proxy = System.getProperty("PROXY");
		String certdb = System.getProperty("CERTDBFILE");
		String certdbPass = System.getProperty("CERTDBPASS", "CHANGE_ME");

		// Stored in the system properties before any socket is created, so code reading this key
		// sees the Oracle factory class.
		System.getProperties().put("SSLSocketFactoryImplClass",
				"oracle.security.ssl.OracleSSLSocketFactoryImpl");

		/*
		 * Setting up the certificate database
		 */
		try
		{

			OracleSSLSocketFactory sslfactory = new OracleSSLSocketFactoryImpl(); 

			/* Selecting the SSL protocol version */
			sslfactory.setSSLProtocolVersion( 0 );

			/* Loading the credentials from the wallet, if one is given */
			CertWallet certWallet = new CertWallet();
			// Without CERTDBFILE nothing is loaded, and the wallet is still handed to the factory
			// below.
			if( certdb == null )
				System.out.println("certdb is null");
			else
			{
				System.out.println("Using wallet in " + certdb );
				certWallet.loadWallet( certdb, certdbPass );
			}
			sslfactory.setSSLCredentials( certWallet );

			SSLSocket sslSock;
			boolean directTest = true;
			// Only the exact, case-sensitive value Y selects the proxy path; any other value, or
			// none, connects directly.
			if( proxy != null && proxy.equals("Y") )
				directTest = false;

			// On the proxy path, the plain socket first completes the CONNECT exchange in
			// connectProxy, and the SSL socket is then layered over it so the handshake travels
			// through the tunnel. connectProxy's return value only decides whether the success
			// message is printed.
			if( directTest )
			{
				/* Opening a socket to our destination host */
				sslSock = (SSLSocket)((SocketFactory)sslfactory).createSocket( host, port );
			}
			else		// Enabling SSL proxy connection
			{
				/*
				 * Setting up the HTTP Proxy Server Setting
				 */
				Socket socket = new Socket( "proxy.example", 80 );

				/* Our code to connect to a proxy server */
				if( connectProxy( socket, host, port ))
					System.out.println( "Proxy enable sucessfully" );

				/* 
				 * Layering the SSL socket over the proxied socket
				 */
				sslSock = (SSLSocket)sslfactory.createSocket( socket );
			}

			/* Display Supported Cipher Suites of this Client */
			String[] cipherSuite = sslSock.getSupportedCipherSuites();
			// Runs before the handshake, so it shows every suite the client can offer, not what
			// the server accepted.
			for( i=0; i < cipherSuite.length; i++ )
				System.out.println( cipherSuite[i] );

			/* Begin SSL Handshake */
			sslSock.startHandshake();

			/* Showing negotiated Cipher Suites */
			System.out.println("Negotiated Cipher Suite: "+
					sslSock.getSession().getCipherSuite());

			/* Showing Peer Certificate Information Per-Element */
			printCertificates( sslSock.getSession().getPeerCertificateChain() );

			// Comes after the handshake and certificate output, so the HTTP exchange runs over the
			// established session.
			readResponse( sslSock );
			sslSock.close();
		}catch( Exception e )
		{
			// Wallet loading, connection, handshake and HTTP failures all land here; the trace is
			// printed and main returns.
			e.printStackTrace();
		}
	}

	/**
	 * Sends an HTTP/1.0 CONNECT request for host:port over the plain socket and prints whatever a
	 * single read of at most 2048 bytes returns; the proxy's status code is not examined. If the
	 * proxy closes the connection, read returns -1, building the String throws, and the method
	 * returns false, as it does for any other exception.
	 */
	private static boolean connectProxy( Socket s,
			String host, int port )
	{
		try
		{
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();

			/* Forming and sending the CONNECT Method */
			String strPort = String.valueOf( port );
			// For host h and port 443 the request is "CONNECT h:443 HTTP/1.0", a User-Agent
			// header, and the blank line that ends the headers.
			StringBuffer connectString = new StringBuffer();
			connectString.append( "CONNECT " );
			connectString.append( host );
			connectString.append( ":" ); connectString.append( strPort );
			connectString.append( " HTTP/1.0\r\n");
			connectString.append( "User-Agent: Example Proxy Enabled SSL Socket\r\n\r\n");

			out.write( connectString.toString().getBytes(),
					0, connectString.length() );

			/* Reading server's message */
			byte buffer[] = new byte[2048];
			int readCount = in.read( buffer, 0, 2048 );

			System.out.println( "Proxy Message:\n" + new String( buffer, 0, readCount ));
			return true;

		}catch( Exception e )
		{}
		return false;
	}

	/* 
	 * Reading an Https server response
	 */
	static public void readResponse( SSLSocket sslsock ) throws IOException
	{
		// The CRLF pair ends the request with no headers.
		String request = "GET / HTTP/1.0 \r\n\r\n";
		BufferedInputStream rbs = new BufferedInputStream( sslsock.getInputStream(), 8192 );
		// The output buffer is sized to the request length, so the whole request sits in the
		// buffer until the flush below.
		BufferedOutputStream os = new BufferedOutputStream( sslsock.getOutputStream(), request.length() );

		/* Forming and sending a HTTP Request */
		os.write( request.getBytes(), 0, request.length());
		// Without the flush the request would stay buffered, and the read loop would wait for a
		// reply to a request that was never sent.
		os.flush();

		System.out.println("Server Response:");
		System.out.println("----------------");
		byte[] cbuf = new byte[4096];
		int cr = 0;
		// BufferedInputStream.read blocks until data arrives and returns -1 at end of stream, so
		// the loop ends only when the server closes the connection.
		do
		{
			cr = rbs.read( cbuf, 0, cbuf.length );

			if( cr > 0 )
				System.out.print( new String( cbuf, 0, cr ));
		}while( cr > 0);

		System.out.println("Done Server Response");
		System.out.println();

		// Only the streams are closed here; main closes the socket afterwards.
		os.close();
		rbs.close();
	}
}
