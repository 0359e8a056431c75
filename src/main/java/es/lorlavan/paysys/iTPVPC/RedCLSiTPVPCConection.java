package es.lorlavan.paysys.iTPVPC;

import android.util.Xml;

import es.lorlavan.paysys.ConnectionPinPad.RedCLSSSLConection;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSConversionHTML;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSXmlParser;
import es.lorlavan.paysys.Utils.SSLSocketFactoryValidate;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.logger.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

/**
 * The function of the class is to manage the communication with the servers of the web service iTPVPC.
 */
public class RedCLSiTPVPCConection {
	private RedCLSiTPVPCGeneration generator;
	private final String url;
	private boolean sessionIdStored = false;

	/**
	 * The object is used to manage the connection to the iTPVPC web service.
	 *
	 * @param url endpoint of the web service
	 * @param nMS namespace of the web service
	 * @throws RedCLSProcesoErroneoException if the url or the namespace are null
	 */
    public RedCLSiTPVPCConection (String url, String nMS) throws RedCLSProcesoErroneoException {
		if (url==null){
            throw RedCLSErrorCodes.getExceptionFromCode(1008,getClass().getName() + ": Campo URL no puede ser null en constructor de la clase.");
        }else{
			if (nMS==null){
                throw RedCLSErrorCodes.getExceptionFromCode(1008,getClass().getName() + ": Campo namespace no puede ser null en constructor de la clase.");
            }

			this.url=url;
		}
	}

	private String postSoapRequest(String method, String url, String message) throws RedCLSProcesoErroneoException {

		StringBuilder sb = new StringBuilder();
		RedCLSSSLConection.allowSSLValidatedCertificates();
		// Connect to web service

		HttpsURLConnection conn;
		try {
			URL urlConexion= new URL(url);
			conn = (HttpsURLConnection) urlConexion.openConnection();
		} catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Asegurese de anular la operación manualmente.");
		}

		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservices.tpvpc.sermepa.es\">");
		sb.append("<soapenv:Header/>");
		sb.append("<soapenv:Body>");
		sb.append("<web:").append(method).append(">");
		sb.append(message);
		sb.append("</web:").append(method).append(">");
		sb.append("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");

		conn.setConnectTimeout(4000);
		conn.setReadTimeout(60000);
		Log.d("peticion tpvpc", message+"");
		Logger.writeToFile("peticion tpvpc: "+message);

		conn.setRequestProperty("Content-Length",String.valueOf((sb.toString().getBytes()).length));
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("Input", method+"Request");
		conn.setRequestProperty("Output", method+"Response");
		conn.setRequestProperty("SOAPAction", method);

		try {
			conn.setSSLSocketFactory(new SSLSocketFactoryValidate(conn));
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			Log.e("Cannot create socket", "error creating socket factory validate");
		}

		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe si la operación ha sido realizada.");
		}

		conn.setDoOutput(true);
		conn.setDoInput(true);

		try (OutputStream os = conn.getOutputStream()){
			os.write((sb.toString().getBytes()));
		}catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe si la operación ha sido realizada.");
		}

		StringBuilder response = new StringBuilder();
		try {
			// Reading response from web service
			try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()))){
				for (String line; (line = bufferedReader.readLine()) != null; ) {
					response.append(line);
				}
			}

		} catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe si la operación ha sido realizada.");
		}

		String html = response.toString();
		html=RedCLSConversionHTML.realizarConversionDeHtml(html);
		html=RedCLSXmlParser.removeSoapEnvelope(html);


		Log.d("respuesta tpvpc",""+html);
		Logger.writeToFile("respuesta tpvpc: "+html);
		return html;
	}

	/**
	 * Obtains URL of the EndPoint of the web service.
	 * 
	 * @return URL.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Method to build the cancel or pre-authorisation replacement operation messages that the iTPVPC (Credit) web service will receive.
	 *
	 * @param tipoPago type of operation (cancelation, pre-authorisation replacement)
	 * @param ttd Terminal data
	 * @param ttd2 Transaction data
	 * @return String with the composite message of the request.
	 */
	public String msgAnulacion(int tipoPago,RedCLSTerminalData ttd, RedCLSTransactionData ttd2) {
		return msgAnulacion(tipoPago, ttd2.getIdentifierRTS(), ttd2.getOrder(), ttd, ttd2.getAmount(),
				ttd2.getCurrency()+"", ttd2.getInvoice());
	}

	/**
	 * Method to build the cancel operation messages that the iTPVPC (Credit) web service will receive..
	 *
	 * @param tipoPago type of operation (cancelation)
	 * @param idRtsOriginal Transaction id returned from the first request
	 * @param pedidoBase Transaction order code
	 * @param ttd Terminal data
	 * @return String with the composite message of the request.
	 */
	public String msgAnulacion(int tipoPago, String idRtsOriginal, String pedidoBase, RedCLSTerminalData ttd) {
		return msgAnulacion(tipoPago, idRtsOriginal, pedidoBase, ttd, "", "", "");
	}

	/**
	 * Method to build the cancel or pre-authorisation replacement operation messages that the iTPVPC (Credit) web service will receive.
	 *
	 * @param tipoPago type of operation (cancelation, pre-authorisation replacement)
	 * @param idRtsOriginal Transaction id returned from the first request
	 * @param pedidoBase Transaction order code
	 * @param factura number of invoce
	 * @param ttd Terminal data
	 * @param importe Amount of the transaction
	 * @param moneda Currency of the transaction
	 * @return String with the composite message of the request.
	 */
	public String msgAnulacion(int tipoPago, String idRtsOriginal, String pedidoBase,
							  RedCLSTerminalData ttd, String importe, String moneda, String factura) {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String xmlString = "";
		String tipoPagoWS = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
		String timestamp = format.format(new Date());
		String [] datos = {};

		// 3: reemplazo de preautorizacion; cualquier otro valor: anulacion
		if (tipoPago == 3) {
			tipoPagoWS = "PREAUT_REEMPLAZO";
			datos = new String [] {"PREAUT_REEMPLAZO",importe,moneda,pedidoBase,idRtsOriginal,ttd.getFuc(),ttd.getTerminal(),
					ttd.getIdTerminalE() != null ? ttd.getIdTerminalE() : "",timestamp,
					String.valueOf(ttd.getFirmaUnica()),ttd.getMerchantKey()};
		} else {
			tipoPagoWS = "ANULACION";
			if (ttd.getIdTerminalE() == null) {
				datos = new String [] {"ANULACION",pedidoBase,idRtsOriginal,ttd.getFuc(),ttd.getTerminal(),"",timestamp,
						String.valueOf(ttd.getFirmaUnica()),ttd.getMerchantKey()};
			} else {
				datos=new String [] {"ANULACION",pedidoBase,idRtsOriginal,ttd.getFuc(),ttd.getTerminal(),ttd.getIdTerminalE(),timestamp,
						String.valueOf(ttd.getFirmaUnica()),ttd.getMerchantKey()};
			}
		}
		try {
			ser.setOutput(xml);
			ser.startTag("", "Operaciones");
			ser.attribute("", "version", "6.0");
			ser.startTag("", "operacion");
				//Generación del nodo datosCompra
			ser.startTag("", "datosCompra");
				//Etiqueta tipoPago
			ser.startTag("", "tipoPago");
			ser.text(tipoPagoWS);
			ser.endTag("", "tipoPago");
			//Parametros necesarios en caso de preautorizacion
			if (tipoPago == 3) {
				ser.startTag("", "importe");
				ser.text(importe);
				ser.endTag("", "importe");
				ser.startTag("", "moneda");
				ser.text(moneda);
				ser.endTag("", "moneda");
				ser.startTag("", "factura");
				ser.text(factura);
				ser.endTag("", "factura");
			}
			ser.startTag("", "pedidoBase");
			ser.text(pedidoBase);
			ser.endTag("", "pedidoBase");
				//Etiqueta idRTSOriginal (identificador del pago original)
			ser.startTag("", "idRTSOriginal");
			ser.text(idRtsOriginal);
			ser.endTag("", "idRTSOriginal");
				//Etiqueta FUC (identificador del comercio)
			ser.startTag("", "comercio");
			ser.text(ttd.getFuc());
			ser.endTag("", "comercio");
				//Etiqueta terminal (identificador del terminal)
			ser.startTag("", "terminal");
			ser.text(ttd.getTerminal());
			ser.endTag("", "terminal");
				//Etiqueta idTerminal opcional
			if (ttd.getIdTerminalE()!= null) {
                ser.startTag("", "idTerminal");
                ser.text(ttd.getIdTerminalE());
                ser.endTag("", "idTerminal");
            }
			ser.endTag("", "datosCompra");
				//Fin de nodo datosCompra

				//Etiqueta timestamp (aaaaMMdd HHmmss)
			ser.startTag("", "timestamp");
			ser.text(timestamp);
			ser.endTag("", "timestamp");
				//Etiqueta firmaUnica
			ser.startTag("", "firmaUnica");
			ser.text(String.valueOf(ttd.getFirmaUnica()));
			ser.endTag("", "firmaUnica");
				//Etiqueta firma
			ser.startTag("", "firma");
			ser.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(datos));
			ser.endTag("", "firma");

			ser.endTag("", "operacion");
			ser.endTag("", "Operaciones");
			ser.endDocument();
			xmlString = xml.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
	    } catch (IllegalStateException e) {
	    	Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
	    } catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
	    }
		Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0101");
		return xmlString;
	}

	/**
	 * Method to build the ECI cancel operation messages that the iTPVPC (Credit) web service will receive.
	 *
	 * @param terminalData Terminal data
	 * @param ownerData Information of the transaction holder
	 * @param eciReference ECI Reference
	 * @return String with the composite message of the request.
	 */
	public String msgAnulacionECI(RedCLSTerminalData terminalData, String ownerData, String eciReference) {
		XmlSerializer ser = Xml.newSerializer();
		StringWriter xml = new StringWriter();
		String xmlString = "";
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
		String timestamp = format.format(new Date());
		String [] datos=new String [] {"ANULACION",ownerData,eciReference,
				terminalData.getFuc(),terminalData.getTerminal(),
				terminalData.getIdTerminalE() != null ? terminalData.getIdTerminalE() : "",timestamp,
				String.valueOf(terminalData.getFirmaUnica()),terminalData.getMerchantKey()};

		try {
			ser.setOutput(xml);
			ser.startTag("", "Operaciones");
			ser.attribute("", "version", "6.0");
			ser.startTag("", "operacion");
			//Generación del nodo datosCompra
			ser.startTag("", "datosCompra");
			//Etiqueta tipoPago
			ser.startTag("", "tipoPago");
			ser.text("ANULACION");
			ser.endTag("", "tipoPago");
			//Datos de propietarios transaccion
			ser.startTag("", "datosPropietarios");
			ser.text(ownerData);
			ser.endTag("", "datosPropietarios");
			if (eciReference!=null && eciReference.length() > 0) {
				ser.startTag("", "referenciaAnulacionECI");
				ser.text(eciReference);
				ser.endTag("", "referenciaAnulacionECI");
			}
			//Etiqueta FUC (identificador del comercio)
			ser.startTag("", "comercio");
			ser.text(terminalData.getFuc());
			ser.endTag("", "comercio");
			//Etiqueta terminal (identificador del terminal)
			ser.startTag("", "terminal");
			ser.text(terminalData.getTerminal());
			ser.endTag("", "terminal");
			//Etiqueta idTerminal opcional
			if (terminalData.getIdTerminalE()!= null) {
				ser.startTag("", "idTerminal");
				ser.text(terminalData.getIdTerminalE());
				ser.endTag("", "idTerminal");
			}
			ser.endTag("", "datosCompra");
			//Fin de nodo datosCompra

			//Etiqueta timestamp (aaaaMMdd HHmmss)
			ser.startTag("", "timestamp");
			ser.text(timestamp);
			ser.endTag("", "timestamp");
			//Etiqueta firmaUnica
			ser.startTag("", "firmaUnica");
			ser.text(String.valueOf(terminalData.getFirmaUnica()));
			ser.endTag("", "firmaUnica");
			//Etiqueta firma
			ser.startTag("", "firma");
			ser.text(RedCLSiTPVPCUtils.generacionFirmaHexSHA(datos));
			ser.endTag("", "firma");

			ser.endTag("", "operacion");
			ser.endTag("", "Operaciones");
			ser.endDocument();
			xmlString = xml.toString();
		} catch (IllegalArgumentException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalArgumentException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IllegalStateException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IllegalStateException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		} catch (IOException e) {
			Log.e("redCLSiTPVPCGeneration", "Error: (IOException) Se ha procido una excepci\ufffdn al generar el XML del tratamiento de la respuesta.");
		}
		Log.i("redCLSiTPVPCGeneration", "Se ha generado un mensaje xml itpvPC 0101");
		return xmlString;
	}

    /**
	 * Communication with the web service itpvpc to realise the Alipay payment request.
	 *
	 * @param xmlEnviar message with all the parameters of the request
	 * @return message of the response for the request
     */
	public String peticionAlipay(String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";

		result=postSoapRequest("trataPeticionPago", getUrl(), xmlEnviar);

		return result;
	}

	/**
	 * Communication with the web service iTPVPC that builds and sends the cancel request of a confirmed transaction.
	 * 
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar String with the all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionAnulacion(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException{
		String result="";
		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";
		result=postSoapRequest("trataPeticionPago", urlEnvio, xmlEnviar);
		return result;
	}

	/**
	 * Communication with the web service itpvpc to confirm a request of operation already sent.
	 * 
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar
	 *            String with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionConfirmacion(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";

		result=postSoapRequest("trataComunicacionContable", urlEnvio, xmlEnviar);

		return result;
	}

	/**
	 * Communication with the web service iTPVPC to get the information of the boleta request.
	 * 
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar
	 *            String with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionConsultaBoleta(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";
		xmlEnviar = "<entradaXML>"+xmlEnviar+"</entradaXML>";

		result=postSoapRequest("trataPeticionBoletas", urlEnvio, xmlEnviar);

		return result;

	}

	/**
	 * Communication with the web service iTPVPC that builds and sends the credit request of a confirmed transaction.
	 * 
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar String with all the parameters of the operation.
	 * @param tipoPago name of the web service operation to invoke
	 * @return String with the answer of the request.
	 */
	public String peticionCrediTPV(String urlEnvio, String xmlEnviar, String tipoPago) throws RedCLSProcesoErroneoException {
		String result="";
		xmlEnviar = "<xmlEntrada>"+ "<![CDATA["+xmlEnviar+"]]>"+ "</xmlEntrada>";

		result=postSoapRequest(tipoPago, urlEnvio, xmlEnviar);

		return result;
	}

	/**
	 * Communication with the web service itpvpc to realise the refund request.
	 *
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar
	 *            String with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionDevolucion(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";

		result=postSoapRequest("trataComunicacionContable", urlEnvio, xmlEnviar);

		return result;
	}


	/**
	 * Communication with the web service itpvpc to realise the Pay by Reference request.
	 *
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar
	 *            String with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionPagoReferencia(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";

		result=postSoapRequest("trataPeticionPago", urlEnvio, xmlEnviar);

		return result;
	}

	/**
	 * Communication with the iTPVPC web service to get the information of the transaction, previously confirmed and archived with the Identifier of Transactional System (RTI).
	 * 
	 * @param urlEnvio Operation endpoint.
	 * @param xmlEnviar String with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticionTPVPCConsulta(String urlEnvio, String xmlEnviar) throws RedCLSProcesoErroneoException {
		String result="";

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";

		result=postSoapRequest("trataPeticionConsulta", urlEnvio, xmlEnviar);

		return result;
	}

	/**
	 * Sends a JSON request to the given endpoint and checks the error code of the answer.
	 *
	 * @param urlEnvio
	 *            Operation endpoint.
	 * @param xmlEnviar JSON body of the request.
	 * @return true if the answer carries the error code "0", false otherwise.
	 */
	public boolean peticionTPVPCRecordarDatos(String urlEnvio, String xmlEnviar) {
		try {

			URL url = new URL(urlEnvio);
			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.setAllowUserInteraction(false);
			con.setInstanceFollowRedirects(true);
			con.setRequestMethod("POST");

			// Establecemos el tipo de contenido (JSON)
			con.setRequestProperty("Content-Type", "application/json");
			con.setDoOutput(false);

			con.setSSLSocketFactory(new SSLSocketFactoryValidate(con));

			//Enviamos el JSON en el cuerpo de la peticion
			try(OutputStream os = con.getOutputStream()) {
				byte[] postData = xmlEnviar.getBytes(StandardCharsets.UTF_8);
				os.write(postData, 0, postData.length);
			}

			// Con codigo de error la respuesta se lee del flujo de error
			BufferedReader reader;
			if (con.getResponseCode() >= 400) {
				reader = new BufferedReader(new InputStreamReader(con.getErrorStream()));
			}else {
				reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
			}
			StringBuilder responseBuilder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				responseBuilder.append(line).append('\n');
			}
			reader.close();

			// Imprimir o manejar la respuesta JSON
			JSONObject jsonResponse = new JSONObject(responseBuilder.toString());
			Log.e("Respuesta recordar pass", jsonResponse.toString());

			String result = jsonResponse.getJSONObject("data").getString("mensajeError");
			Log.e("result", result+"");

			return result.equals("0");
		} catch (Exception ignored) {
		}

		return false;
	}

	/**
	 * Communication with the iTPVPC web service to realise the request to operate in the web service.
	 * 
	 * @param peticionWS name of the web service operation.
	 * @param NodoRSP name of the body node that wraps the request.
	 * @param xmlEnviar XML with all the parameters of the operation.
	 * @param jSessionId session id appended to the endpoint, or null.
	 * @return String with the answer of the request.
	 */
	public String peticioniTPVPC(String peticionWS, String NodoRSP, String xmlEnviar, String jSessionId) throws RedCLSProcesoErroneoException {
		String xmlRecibido="";
		String xmlEnviar_ = "<![CDATA["+xmlEnviar+"]]>";

		java.net.URL url;
		try {
			if(jSessionId !=null){
				url= new java.net.URL(getUrl().concat(";"+jSessionId));
			}else{
				url= new java.net.URL(getUrl());
			}
		} catch (MalformedURLException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1008, "MalformedURLException");
		}

		HttpsURLConnection conn;
		try {
			conn = (HttpsURLConnection) url.openConnection();
		} catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe manualmente si la operación ha sido realizada.");
		}

		conn.setConnectTimeout(4000);
		conn.setReadTimeout(60000);
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:web=\"http://webservices.tpvpc.sermepa.es\">");
		sb.append("<soapenv:Header/>");
		sb.append("<soapenv:Body>");
		sb.append("<web:").append(NodoRSP).append(">");
		sb.append(xmlEnviar_);
		sb.append("</web:").append(NodoRSP).append(">");
		sb.append("</soapenv:Body>");
		sb.append("</soapenv:Envelope>");

		conn.setRequestProperty("Content-Length",String.valueOf((sb.toString().getBytes()).length));
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		conn.setRequestProperty("Input", peticionWS+"Request");
		conn.setRequestProperty("Output", peticionWS+"Response");
		conn.setRequestProperty("SOAPAction", peticionWS);

		try {
			conn.setSSLSocketFactory(new SSLSocketFactoryValidate(conn));
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			Log.e("Cannot create socket", "error creating socket factory validate");
		}

		try {
			conn.setRequestMethod("POST");
		} catch (ProtocolException e1) {
			throw RedCLSErrorCodes.getExceptionFromCode(1008, "ProtocolException: conn.setRequestMethod");
		}

		conn.setDoOutput(true);
		conn.setDoInput(true);

		Log.d("peticion itpvpc",""+xmlEnviar_);
		Logger.writeToFile("peticion itpvpc: "+xmlEnviar_);

		try (OutputStream os = conn.getOutputStream()){

			os.write((sb.toString().getBytes()));
		}catch (IOException e) {
			return RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe manualmente si la operación ha sido realizada.")
					.getMsgReturn();
		}
		InputStreamReader reader;
		try {
			reader = new InputStreamReader(conn.getInputStream());
			for (int i=0;i<conn.getHeaderFields().size();i++) {
				String headerName = conn.getHeaderFieldKey(i);
				String headerValue = conn.getHeaderField(i);

				if((headerName == null) && (headerValue == null)) {
					break;
				}

				if(headerName !=null && headerName.equalsIgnoreCase("Set-Cookie")){
						if (!sessionIdStored && headerValue.contains("JSESSIONID=")) {
							String lowJfourValue = headerValue.substring(headerValue.indexOf("JSESSIONID="));
							lowJfourValue=lowJfourValue.substring(0, 10).toLowerCase(Locale.getDefault()) + lowJfourValue.substring(10);
							lowJfourValue=lowJfourValue.substring(0, lowJfourValue.indexOf(";"));

							try {
								TpvLibUtils.validate(lowJfourValue, "jsessionid=[0-9A-Za-z:\\-_]*");
							} catch (Exception e) {
								Log.e("Error validando", "no se ha podido validar patron");
							}

							generator.setIdSesion(lowJfourValue);
							sessionIdStored=true;
							break;
						}
					}
			}
		} catch (SocketTimeoutException e1) {
			Log.e("SocketTimeoutException", "salta error");
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe manualmente si la operación ha sido realizada.");
		} catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1010,
					"Imposible realizar la conexión con el servidor. Compruebe manualmente si la operación ha sido realizada.");
		}



		StringBuilder response = new StringBuilder();
		try {
			// Reading response from web service
			try(BufferedReader buffereredReader = new BufferedReader(reader)){
				for (String line; (line = buffereredReader.readLine()) != null; ) {
					response.append(line);
				}
			}

		} catch (IOException e) {
			throw RedCLSErrorCodes.getExceptionFromCode(1008,"IOException: Reading input buffer");
		}

		xmlRecibido = response.toString();
		xmlRecibido=RedCLSConversionHTML.realizarConversionDeHtml(xmlRecibido);
		xmlRecibido=RedCLSXmlParser.removeSoapEnvelope(xmlRecibido);

		Log.d("respuesta itpvpc",""+xmlRecibido);
		Logger.writeToFile("respuesta itpvpc: "+xmlRecibido);
		return xmlRecibido;
	}

	/**
	 * Communication with the iTPVPC web service to realise the request to operate in the web service for the taxfree service.
	 *
	 * @param peticionWS name of the web service operation.
	 * @param xmlEnviar XML with all the parameters of the operation.
	 * @return String with the answer of the request.
	 */
	public String peticioniTPVPCTaxfree(String peticionWS, String xmlEnviar) throws RedCLSProcesoErroneoException {

		xmlEnviar = "<xmlPeticion>"+
				"<![CDATA["+xmlEnviar+"]]>"+
				"</xmlPeticion>";
		return postSoapRequest(peticionWS, getUrl(), xmlEnviar);
	}

	public void setiTPVPCGenerator(RedCLSiTPVPCGeneration generator) {
		this.generator = generator;
	}

}
