/*
 * Builds TLS sockets whose server certificates are judged by a chain-checking trust manager,
 * wrapped around the platform's default X509 trust manager, and limits each socket it creates to
 * TLSv1.2. The constructor builds one TLSv1.2 SSLContext and keeps its socket factory. Every
 * createSocket overload delegates to that factory and then passes the result through
 * enableTlsProtocols. The cipher suite queries are passed straight through.
 */
package es.lorlavan.paysys.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Fábrica de sockets TLS para las conexiones HttpsURLConnection con los servidores. Parte del
 * almacén de confianza por defecto de la plataforma y le añade las comprobaciones de la cadena de
 * {@link MySSLSocketFactoryCertValidate.ChainTrustManager}. La conexión mantiene su verificador
 * de nombre de host por defecto.
 *
 */
public class SSLSocketFactoryValidate extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	public SSLSocketFactoryValidate(HttpsURLConnection connection) throws NoSuchAlgorithmException, KeyManagementException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		try {
			// A null KeyStore makes the factory load the platform's default trust store, so the
			// wrapped manager trusts the usual system roots.
			trustManagerFactory.init((KeyStore) null);
		} catch (KeyStoreException e) {
			// Rethrown as KeyManagementException so the constructor keeps its declared exceptions;
			// only the message is carried over, not the cause.
			throw new KeyManagementException(e.getMessage());
		}
		// Takes the first manager the factory returns and casts it, so it relies on the factory
		// returning an X509 trust manager in that position.
		X509TrustManager platformTrustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
		SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
		// No key managers are given, so no client certificate is offered; the null SecureRandom
		// lets the context pick its default source.
		sslContext.init(null, new TrustManager[]{new MySSLSocketFactoryCertValidate.ChainTrustManager(platformTrustManager)}, null);
		factory = sslContext.getSocketFactory();
	}

	// Solo TLSv1.2
	private Socket enableTlsProtocols(Socket socket) {
		// Sockets that are not SSLSocket are returned unchanged; SSL ones are restricted before
		// any handshake, so they cannot negotiate another version.
		if (socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
		}
		return socket;
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTlsProtocols(factory.createSocket());
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over an already connected socket; autoClose decides whether closing the TLS
		// socket also closes the one underneath.
		return enableTlsProtocols(factory.createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTlsProtocols(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTlsProtocols(factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTlsProtocols(factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTlsProtocols(factory.createSocket(address, port, localAddress, localPort));
	}
}
