package es.lorlavan.paysys.Utils;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Fábrica de sockets SSL que valida la cadena de certificados del servidor
 * a partir del keystore indicado y restringe los protocolos a TLSv1.1 y TLSv1.2.
 *
 */
public class MySSLSocketFactoryCertValidate extends SSLSocketFactory 
{
	public final String TAG = MySSLSocketFactoryCertValidate.class.getName();
	private SSLContext sslContext;
	private X509TrustManager trustManager;

	public void initTrustedCerts(KeyStore certs) throws KeyManagementException, NoSuchAlgorithmException
	{
		try{
			String defaultAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory factory = TrustManagerFactory.getInstance(defaultAlgorithm);
			factory.init(certs);
			// Obtenemos nuestro propio trust manager
			trustManager = (X509TrustManager) factory.getTrustManagers()[0];
		}
		catch (KeyStoreException e){
			throw new KeyManagementException(e.getMessage());
		}
	}

	public MySSLSocketFactoryCertValidate(KeyStore trustStore) throws KeyManagementException, KeyStoreException,
	NoSuchAlgorithmException, UnrecoverableKeyException
	{
		super(trustStore);
		sslContext = SSLContext.getInstance("TLSv1");
		initTrustedCerts(trustStore);
		TrustManager tm = new ChainTrustManager(trustManager);
		try{
			sslContext.init(null, new TrustManager[]{tm}, null);
		}
		catch (KeyManagementException ex){
			Log.e("KeyManagementException", ex.getLocalizedMessage(),ex);
		}
	}

	/**
	 * Comprobaciones de la cadena del servidor sobre un trust manager base: vigencia, firma contra el
	 * trust manager base (o, en su defecto, las CA del sistema) y emisor DigiCert o CA privada.
	 * La usan esta fábrica y {@link SSLSocketFactoryValidate}.
	 */
	static class ChainTrustManager implements X509TrustManager 
	{
			private final X509TrustManager trustManager;

			ChainTrustManager(X509TrustManager trustManager)
			{
				this.trustManager = trustManager;
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
			{
				trustManager.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
			{
				if(chain.length > 2){
					String[] subjectDNs = {chain[0].getSubjectDN().toString(), chain[1].getSubjectDN().toString(), chain[2].getSubjectDN().toString()};
					String[] issuerDNs = {chain[0].getIssuerDN().toString(), chain[1].getIssuerDN().toString(), chain[2].getIssuerDN().toString()};

					try{
						chain[0].checkValidity();
						chain[1].checkValidity();
						chain[2].checkValidity();
					} catch (Exception ex) {
						throw new CertificateException("Certificate expired1029", ex);
					}
					// Se verifica la firma de la cadena contra el keystore o, en su defecto, contra las CA del sistema
					try {
						trustManager.checkServerTrusted(chain, authType);
					} catch (CertificateException ex) {
						this.getDefaultTrustManager().checkServerTrusted(chain, authType);
					}
					// Se verifica que los certificados sean emitidos por DigiCert o por la CA privada
					try {
						if(!this.isDigiCertChain(subjectDNs, issuerDNs) && !this.isPrivateCaChain(subjectDNs, issuerDNs)){	
							throw new CertificateException();
						}
					} catch (Exception ex) {
						throw new CertificateException("Cadena de certificados no v\u00e1lida 1029", ex);
					}
				} else if (chain.length > 0) {
					// Cadenas cortas: se validan con el trust manager del keystore
					trustManager.checkServerTrusted(chain, authType);
				}
			}
			
			/**
			 * Obtiene el trust manager con las CA del sistema.
			 *
			 * @return trust manager por defecto de la plataforma
			 * @throws CertificateException si no se puede obtener
			 */
			private X509TrustManager getDefaultTrustManager() throws CertificateException {
				try {
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					return (X509TrustManager) factory.getTrustManagers()[0];
				} catch (NoSuchAlgorithmException | KeyStoreException e) {
					throw new CertificateException(e);
				}
			}

			/**
			 * Chequea que la cadena de certificados sea emitida por Digicert
			 * 
			 * @param subjectDNs
			 * @param issuerDNs
			 * @return true/false
			 */
			private boolean isDigiCertChain(final String[] subjectDNs, final String[] issuerDNs) {
				// Subjects sin el primer certificado
				final int tamCertificados = subjectDNs.length - 1;
				final String[] subjectsSinFinal = new String[tamCertificados];
				System.arraycopy(subjectDNs, 1, subjectsSinFinal, 0, tamCertificados);
				return this.getAttribute(0, issuerDNs[0]).equals("DigiCert SHA2 Extended Validation Server CA") 
						&& this.getAttribute(0, subjectDNs[1]).equals("DigiCert SHA2 Extended Validation Server CA")
						&& this.getAttribute(0, issuerDNs[1]).equals("DigiCert High Assurance EV Root CA") 
						&& this.getAttribute(0, subjectDNs[2]).equals("DigiCert High Assurance EV Root CA")
						&& this.getAttribute(0, issuerDNs[2]).equals("DigiCert High Assurance EV Root CA")
						&& this.matchesOrganization(subjectsSinFinal, "DigiCert Inc", "www.digicert.com")
						&& this.matchesOrganization(issuerDNs, "DigiCert Inc", "www.digicert.com");
			}
			
			/**
			 * Valida que los certificados sean emitidos por la CA privada.
			 *
			 * @param subjectDNs
			 * @param issuerDNs
			 * @return {@code true} si alguno de los certificados corresponde a la CA privada
			 */
			private boolean isPrivateCaChain(final String[] subjectDNs, final String[] issuerDNs) {
				return (this.getAttribute(0, issuerDNs[0]).equals("LORLAVAN-AC-Servidores-C1") 
						|| this.getAttribute(0, subjectDNs[1]).equals("LORLAVAN-AC-Servidores-C1") 
						|| this.getAttribute(0, issuerDNs[0]).equals("LORLAVAN-AC-Servidores-C2") 
						|| this.getAttribute(0, subjectDNs[1]).equals("LORLAVAN-AC-Servidores-C2")
						|| this.getAttribute(0, issuerDNs[1]).equals("LORLAVAN-AC-Raiz-C") 
						|| this.getAttribute(0, subjectDNs[2]).equals("LORLAVAN-AC-Raiz-C") 
						|| this.getAttribute(0, issuerDNs[2]).equals("LORLAVAN-AC-Raiz-C")
						|| this.matchesOrganization(subjectDNs, "LORLAVAN", "PKI") 
						|| this.matchesOrganization(issuerDNs, "LORLAVAN", "PKI"));
			}
			
			/**
			 * Comprueba si todos los certificados del listado tienen la organización y la unidad organizativa indicadas.
			 *
			 * @param oDNs
			 * @param oOrganization
			 * @param oOrganizationalUnit
			 * @return {@code true} si coinciden todos
			 */
			private boolean matchesOrganization(final String[] oDNs, final String oOrganization, final String oOrganizationalUnit) {
				boolean eMatch = false;
				for (String tmp : oDNs) {
					// Si algún certificado no coincide se devuelve false
					if (!this.getAttribute(1, tmp).equals(oOrganization) 
							|| !this.getAttribute(2, tmp).equals(oOrganizationalUnit)) {
						return eMatch;
					}
				}
				eMatch = true;
				return eMatch;
			}
			
			/**
			 * Devuelve el valor de un atributo del certificado.
			 * atributos:
			 * 0 - CN
			 * 1 - O
			 * 2 - OU
			 * @param type
			 * @param dnCertificate
			 * @return valor del atributo
			 */
			private String getAttribute(final int type, final String dnCertificate) 
			{
				final String[] subject = {"CN=", "O=", "OU="};

				if (this.extractAttribute(dnCertificate, subject[type]) != null) {
					return this.extractAttribute(dnCertificate, subject[type]);
				} else if (this.findValue(dnCertificate, subject[type]) != null) {
					return this.findValue(dnCertificate, subject[type]);
				} else {
					return "";
				}
			}
			
			/**
			 * Busca la posición del literal dentro del subject y extrae el valor del atributo hasta la coma
			 *
			 * @param subject
			 * @param attribute
			 * @return valor del atributo
			 */
			private String extractAttribute(final String subject, final String attribute) {
				if (subject != null && attribute != null) {
					final int index = subject.indexOf(attribute);
					if (index != -1) {
						final int indexComma = subject.indexOf(",", index + attribute.length());
						if (indexComma != -1) {
							return subject.substring(index + attribute.length(), indexComma);
						}
					}
				}
				return null;
			}
			
			/**
			 * Devuelve la cadena después del literal dentro del subject
			 *
			 * @param subject
			 * @param attribute
			 * @return valor del atributo
			 */
			private String findValue(final String subject, final String attribute) {
				if (isEmpty(subject)) {
					return subject;
				} else if (attribute == null) {
					return "";
				} else {
					final int index = subject.indexOf(attribute);
					if (index != -1) {
						return subject.substring(index + attribute.length());
					}
				}
				return "";
			}
			
			/**
			 * Determina si la cadena está vacía o es nula.
			 *
			 * @param s
			 *            cadena
			 * @return true si la cadena está vacía o es nula
			 */
			private boolean isEmpty(CharSequence s) {
				return (s == null) || (s.length() == 0);
			}
			
			@Override
			public X509Certificate[] getAcceptedIssuers()
			{
				return trustManager.getAcceptedIssuers();
			}
	}

	// Restringe los protocolos de un SSLSocket a TLSv1.1 y TLSv1.2
	private Socket enableTlsProtocols(Socket socket){
		if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1.1", "TLSv1.2"});
        }
        return socket;
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
	    return enableTlsProtocols(sslContext.getSocketFactory().createSocket(socket, host, port, autoClose));
	}

	@Override
	public Socket createSocket() throws IOException
	{
	    return enableTlsProtocols(sslContext.getSocketFactory().createSocket());
	}
}
