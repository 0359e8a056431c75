package es.lorlavan.paysys.Operative;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSConversionHTML;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.Utils.SSLSocketFactoryValidate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class RedCLSGenericSoapPetition {

    /**
     * @param pIdMetodo  id of the method
     * @param pIdParam   id of the param.
     * @param pVal       content to add to the param field.
     * @param pWebDir    directory to send the petition.
     * @param pServiceId int to differentiate the soap service being call.
     * @return String received by the webservice called.
     * @throws RedCLSProcesoErroneoException
     */
    private static String sendPetition(String pIdMetodo, String pIdParam, String pVal, String pWebDir, int pServiceId)
            throws RedCLSProcesoErroneoException {

        String soapRequest = buildSoapEnvelope(pIdMetodo, pIdParam, pVal, pServiceId);

        URL url;
        HttpsURLConnection conn;

        try {
            url = new URL(pWebDir);
        } catch (MalformedURLException pE) {
            throw new RedCLSProcesoErroneoException(pE, "MalformedURLException", 1008);
        }

        try {
            conn = (HttpsURLConnection) url.openConnection();

        } catch (IOException pE) {
            throw new RedCLSProcesoErroneoException(pE, "Imposible realizar la conexión con el servidor.", 1010);
        }

        conn.setConnectTimeout(5000);
        conn.setRequestProperty("Content-Length", String.valueOf(soapRequest.getBytes().length));
        conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        conn.setRequestProperty("SOAPAction", "http://tempuri.org/" + pIdMetodo);

        try {
            conn.setSSLSocketFactory(new SSLSocketFactoryValidate(conn));
        } catch (NoSuchAlgorithmException | KeyManagementException pE) {
            Log.e("Exception creating socket", "cannot assign socketFactoryValidate");
        }

        try {
            conn.setRequestMethod("POST");
        } catch (ProtocolException pE) {
            throw generateAndLogException(pE, "ProtocolException: conn.setRequestMethod", conn);
        }

        conn.setDoOutput(true);
        conn.setDoInput(true);

        try (OutputStream os = conn.getOutputStream()) {
            os.write(soapRequest.getBytes());
        } catch (IOException pE) {
            throw generateAndLogException(pE, "Imposible realizar la conexión con el servidor.", conn);
        }

        InputStreamReader isr;
        try {
            isr = new InputStreamReader(conn.getInputStream());
        } catch (IOException pE) {
            throw generateAndLogException(pE, "Imposible realizar la conexión con el servidor.", conn);
        }

        StringBuilder inputBuffer = new StringBuilder();

        try (BufferedReader rd = new BufferedReader(isr)) {
            String line;
            while ((line = rd.readLine()) != null) {
                inputBuffer.append(line);
            }
        } catch (IOException pE) {
            throw generateAndLogException(pE, "IOException: Reading input buffer", conn);
        }

        inputBuffer = new StringBuilder(RedCLSConversionHTML.realizarConversionDeHtml(inputBuffer.toString()));

        inputBuffer = new StringBuilder(RedCLSXmlParser.removeSoapEnvelope(inputBuffer.toString()));

        conn.disconnect();
        return inputBuffer.toString();
    }

    /**
     * @param pIdMetodo  id of the method.
     * @param pIdParam   id of the param.
     * @param pVal       content to add to the param field.
     * @param pServiceId int to differentiate the soap service being call.
     * @return a valid SOAP envelope for the petition.
     */
    private static String buildSoapEnvelope(String pIdMetodo, String pIdParam, String pVal, int pServiceId) {
        StringBuilder content = new StringBuilder();

        content.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        content.append("<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + "xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" ");

        content.append(pServiceId == 1 ?
                "xmlns:pet=\"peticionSOAPTPVPC\">" :
                "xmlns:urn=\"urn:mensajeriaCIBERPAC\" >");

        content.append("<soapenv:Header/>");
        content.append("<soapenv:Body>");
        content.append("<");
        content.append(pIdMetodo);
        content.append(">");
        content.append("<");
        content.append(pIdParam);
        if (pServiceId == 1) {
            content.append(">");
        } else {
            content.append(" xsi:type=\"xsd:string\">");
        }
        content.append(pVal);
        content.append("</");
        content.append(pIdParam);
        content.append(">");
        content.append("</");
        content.append(pIdMetodo);
        content.append(">");
        content.append("</soapenv:Body>");
        content.append("</soapenv:Envelope>");
        return content.toString();
    }

    /**
     * @param pPExSource   Exception cause thrown
     * @param pMessage     for the generated Exception
     * @param pHttpsHttpsURLConnection HttpsURLConnection to be closed once the Exception is generated.
     * @return the RedCLSProcesoErroneoException generated.
     */
    private static RedCLSProcesoErroneoException generateAndLogException(IOException pPExSource, String pMessage, HttpsURLConnection pHttpsHttpsURLConnection) {

        boolean isNeedConnectionServer = "Imposible realizar la conexión con el servidor.".equals(pMessage);
        Integer errorNumber = isNeedConnectionServer ? 1010 : 1008;
        RedCLSProcesoErroneoException newException = new RedCLSProcesoErroneoException(pPExSource, pMessage, errorNumber);
        pHttpsHttpsURLConnection.disconnect();
        return newException;
    }

    /**
     * @param pIdMetodo id of the method.
     * @param pIdParam  id of the param.
     * @param pVal      content to add to the param field.
     * @param pWebDir   directory to send the petition.
     * @return String received by the webservice called.
     * @throws RedCLSProcesoErroneoException
     */
    public static String doPetition(String pIdMetodo, String pIdParam,
                                    String pVal, String pWebDir) throws RedCLSProcesoErroneoException {

        return sendPetition(pIdMetodo, pIdParam, pVal, pWebDir, 1);
    }
}
