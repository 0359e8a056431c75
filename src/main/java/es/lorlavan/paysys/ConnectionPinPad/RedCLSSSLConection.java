package es.lorlavan.paysys.ConnectionPinPad;

import es.lorlavan.paysys.Utils.Log;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class RedCLSSSLConection {

    /**
     * Etiqueta utilizada para los mensajes de los logs.
     */
    public final String TAG = this.getClass().getName();


    private static X509TrustManager trustManager;


    /**
     * Crea un contexto TLS con un gestor de confianza que valida la cadena de certificados del servidor.
     */
    public static void allowSSLValidatedCertificates() {

        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

            keyStore.load(null, null);
            loadTrustManager(keyStore);

            X509TrustManager trustManagerAux = new X509TrustManager() {

                /* (non-Javadoc)
                 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
                 */

                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                    trustManager.checkClientTrusted(x509Certificates, s);
                }

                /**
                 * Extracts Value from a Distinguished Name.
                 *
                 * @param pDN             a full Distinguished Name.
                 * @param pFieldDNToFound the field to search  of the DN.
                 * @return the value of the field to search in the Distinguished value example: TEST from CN=TEST,INFO....
                 */
                private String extractValue(String pDN, String pFieldDNToFound) {
                    int firstIndex, lastIndex;
                    if (pDN == null || pFieldDNToFound == null || pDN.indexOf(pFieldDNToFound) == -1 || pDN.indexOf(",", pFieldDNToFound.length() + pDN.indexOf(pFieldDNToFound)) == -1)
                        return null;
                    firstIndex = pDN.indexOf(pFieldDNToFound);
                    lastIndex = pDN.indexOf(",", firstIndex + pFieldDNToFound.length());
                    return pDN.substring(firstIndex + pFieldDNToFound.length(), lastIndex);
                }

                /**
                 * @param pField to extract, could be: CN, O, OU.
                 * @param pDN    of which to extract.
                 * @return the value of the field searched, or an empty string if it is not found.
                 */
                private String getDnField(int pField, String pDN) {

                    String[] arrBNNow = { "CN=", "O=", "OU=" };
                    String retVal = "";

                    if (extractValue(pDN, arrBNNow[pField]) != null) {
                        retVal = extractValue(pDN, arrBNNow[pField]);
                    } else if (valueAfter(pDN, arrBNNow[pField]) != null) {
                        retVal = valueAfter(pDN, arrBNNow[pField]);
                    }

                    return retVal;
                }

                /**
                 * check if the chain of certitificates is a digicert inc. chain.
                 *
                 * @param subjectDn array with the subjects of every cert of the chain, root last.
                 * @param issuerDn  array with the issuers of every cert in the chain, root last.
                 * @return a boolean with the validity of a digicker chain.
                 */
                private boolean isDigiCertChain(String[] subjectDn, String[] issuerDn) {

                    boolean isDigiCert = false;

                    int subjectSize = subjectDn.length - 1;

                    // subjects without the first (server) certificate
                    String[] subjectSalient = new String[subjectSize];
                    System.arraycopy(subjectDn, 1, subjectSalient, 0, subjectSize);
                    boolean isDigiCertMatch = getDnField(0, issuerDn[0]).equals("DigiCert SHA2 Extended Validation Server CA") &&
                            getDnField(0, subjectDn[1]).equals("DigiCert SHA2 Extended Validation Server CA") &&
                            getDnField(0, issuerDn[1]).equals("DigiCert High Assurance EV Root CA") &&
                            getDnField(0, subjectDn[2]).equals("DigiCert High Assurance EV Root CA") &&
                            getDnField(0, issuerDn[2]).equals("DigiCert High Assurance EV Root CA");

                    if (isDigiCertMatch) {
                        isDigiCertMatch = allFieldsMatch(subjectSalient, "DigiCert Inc", "www.digicert.com") && allFieldsMatch(issuerDn, "DigiCert Inc", "www.digicert.com");
                    }

                    if (isDigiCertMatch) {
                        isDigiCert = true;
                    }

                    return isDigiCert;
                }

                /**
                 * @param pArrDn array with the certs of the SSL chain.
                 * @param pO     text of the Org Field, e.g O like "LORLAVAN".
                 * @param pOU    text of the org unit. e.g. OU like PKI.
                 * @return a boolean with the validity of the fields interested.
                 */
                private boolean allFieldsMatch(String[] pArrDn, String pO, String pOU) {
                    boolean bRet = true;
                    for (String s : pArrDn) {
                        if (getDnField(1, s).equals(pO) && getDnField(2, s).equals(pOU)) {
                            bRet = true;
                        } else {
                            bRet = false;
                            break;
                        }
                    }
                    return bRet;
                }

                /**
                 * @param pOriginalDN is the field
                 * @param pPrefix     is the equivalent to CN= or O= or OU=
                 * @return the value of the field searched, in case we don't find it we return the and empty string.
                 */
                private String valueAfter(String pOriginalDN, String pPrefix) {
                    int firstIndex;
                    if (isEmpty(pOriginalDN))
                        return pOriginalDN;
                    if (pPrefix == null)
                        return "";
                    firstIndex = pOriginalDN.indexOf(pPrefix);

                    if (firstIndex == -1)
                        return "";
                    return pOriginalDN.substring(firstIndex + pPrefix.length());
                }

                /**
                 * @param pSequence text
                 * @return if is empty o is null
                 */
                private boolean isEmpty(CharSequence pSequence) {
                    return pSequence == null || pSequence.length() == 0;
                }

                /**
                 * @param pSubjectDnList array with the subjects of every cert in the chain, root last.
                 * @param pIssuerDnList  array with the issuers of every cert in the chain, root last.
                 * @return a boolean with the validity of a Lorlavan chain.
                 */
                private boolean isLorlavanChain(String[] pSubjectDnList, String[] pIssuerDnList) {
                    return (getDnField(0, pIssuerDnList[0]).equals("LORLAVAN-AC-Servidores-C1") ||
                            getDnField(0, pSubjectDnList[1]).equals("LORLAVAN-AC-Servidores-C1"))
                            ||
                            (getDnField(0, pIssuerDnList[0]).equals("LORLAVAN-AC-Servidores-C2") ||
                                    getDnField(0, pSubjectDnList[1]).equals("LORLAVAN-AC-Servidores-C2")
                            )
                            ||
                            (getDnField(0, pIssuerDnList[1]).equals("LORLAVAN-AC-Raiz-C") ||
                                    getDnField(0, pSubjectDnList[2]).equals("LORLAVAN-AC-Raiz-C") ||
                                    getDnField(0, pIssuerDnList[2]).equals("LORLAVAN-AC-Raiz-C"))
                            ||
                            (allFieldsMatch(pSubjectDnList, "LORLAVAN", "PKI") ||
                                    allFieldsMatch(pIssuerDnList, "LORLAVAN", "PKI"));
                }

                /* (non-Javadoc)
                 * @see javax.net.ssl.X509TrustManager#checkServerTrusted(java.security.cert.X509Certificate[], java.lang.String)
                 */
                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {

                    String[] subjectDnList = new String[]{ x509Certificates[0].getSubjectDN().toString(), x509Certificates[1].getSubjectDN().toString(), x509Certificates[2].getSubjectDN().toString() };
                    String[] issuerDnList = new String[]{ x509Certificates[0].getIssuerDN().toString(), x509Certificates[1].getIssuerDN().toString(), x509Certificates[2].getIssuerDN().toString() };

                    try {
                        x509Certificates[0].checkValidity();
                        x509Certificates[1].checkValidity();
                        x509Certificates[2].checkValidity();
                    } catch (Exception pE) {
                        throw new CertificateException("Certificate expired1029", pE);
                    }

                    try {
                        if (!isDigiCertChain(subjectDnList, issuerDnList) && !isLorlavanChain(subjectDnList, issuerDnList)) {
                            throw new CertificateException();
                        }
                    } catch (Exception pE) {
                        throw new CertificateException("Cadena de certificados no válida 1029", pE);
                    }

                }

                /* (non-Javadoc)
                 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
                 */
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return trustManager.getAcceptedIssuers();
                }

            };

            SSLContext context = SSLContext.getInstance("TLSv1");
            context.init(null, new TrustManager[]{ trustManagerAux }, null);

        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException | IOException pE) {
            Log.e("", pE.getLocalizedMessage(), pE);
        } catch (KeyManagementException pE) {
            Log.e("allowAllSSL", pE.toString());
        }

    }

    /**
     * @param pKeyStore keystore con los certificados.
     * @throws KeyManagementException Exception saltada si hay un problema con las llaves.
     * @throws NoSuchAlgorithmException Exception can not find the algorithm.
     */
    private static void loadTrustManager(KeyStore pKeyStore) throws KeyManagementException, NoSuchAlgorithmException {

        try {

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(pKeyStore);

            /* Hold on to the first trust manager returned */

            TrustManager[] managers = trustManagerFactory.getTrustManagers();
            trustManager = (X509TrustManager) managers[0];

        } catch (KeyStoreException pE) {
            throw new KeyManagementException(pE.getMessage());
        }
    }

}
