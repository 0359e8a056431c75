package es.lorlavan.paysys.Operative.Managers;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.CifradoUtil;
import es.lorlavan.paysys.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <b>Descripción:</b> Clase manejadora para la autenticación en el Sistema de Seguridad de Movil (SSM).<br>
 */
public class RedCLSAutenticationManager {

	/**
	 * <b>Descripción:</b> Constructor por defecto.<br>
	 */
	private RedCLSAutenticationManager() {		
	}

	/**
	 * The currency defaults to 978 when codMoneda is missing, and the parse throws
	 * NumberFormatException if codMoneda is not numeric. The key clave is passed in two argument
	 * positions.
	 */
	private static RedCLSLoginSsmResponse loginResponseFromJson(JSONObject response, String clave, String pinTerm) {
		try {
			JSONObject datoTerminal = response.getJSONObject("datosTerminal");

			List<String> datosAdicionales = new ArrayList<String>();
			datosAdicionales.add("100101");

			RedCLSTerminalData terminalData = new RedCLSTerminalData(
					response.getString("comercio")
					, datoTerminal.has("modeloDispositivo") ? datoTerminal.getString("modeloDispositivo") : null,
					null, null
					, datoTerminal.has("codMoneda") ? Integer.parseInt(datoTerminal.getString("codMoneda")) : 978
					, datoTerminal.has("tipoTpv") ? datoTerminal.getString("tipoTpv") : "", datoTerminal.has("tipoDispositivo") ? datoTerminal.getString("tipoDispositivo") : null, datoTerminal.has("idTerminal") ? datoTerminal.getString("idTerminal") : null,
					datosAdicionales, datoTerminal.has("idTerminal") ? datoTerminal.getString("idTerminal") : null, response.has("terminal") ? response.getString("terminal") : null,
					null, response.has("nombreComercio") ? response.getString("nombreComercio") : "",
					2, datoTerminal.has("entidad") ? datoTerminal.getString("entidad") : "", clave, datoTerminal.has("moneda") ? datoTerminal.getString("moneda") : null,null,null,null,clave);

			terminalData.setFirmaUnica("1");
			terminalData.setIdTerminalE(pinTerm);
			RedCLSLoginSsmResponse loginResponse = new RedCLSLoginSsmResponse(terminalData,clave);
			return loginResponse;
		} catch (JSONException e) {
			// A missing required field such as comercio or datosTerminal produces error code 27
			// instead of an exception.
			RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(27, "");
			RedCLSLoginSsmResponse respuesta = new RedCLSLoginSsmResponse(exc);
			return respuesta;
		}

	}

	/**
	 * <b>Descripción:</b> Método para realizar el desafío para validar el terminal contra el Sistema de Seguridad de Movil y poder iniciar el proceso de autenticación previo de usuario.<br>
	 * @param terminalId Será el identificador del terminal.
	 * @param codigo Es el código que ha recibido el comercio para dar de alta la configuración del TPV asociado a la firma del comercio.
	 * @param tipoFirma Indica el tipo de firma: 0 para la firma de inicialización. 1 para firmas para procesamiento de operaciones.
	 * @return Devuelve un objeto RedCLSLoginSsmResponse que contiene los datos del TPV y la clave de firma si la identificación es ok, si no
	 *         lanzará un resultado con un código de error y una descripción.
	 */
	public static RedCLSLoginSsmResponse firmaDesafio(String terminalId, String codigo, int tipoFirma){				
		
		// The timestamp is formatted exactly the same way in the hash input and in the request, so
		// both always carry the same value.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());

		LinkedHashMap<String, String> dataLogin = new LinkedHashMap<String, String>();
		dataLogin.put("idComercio", "ECI"); // idcomercio
		dataLogin.put("idTerminal", terminalId);
		dataLogin.put("tipoFirma", "" + tipoFirma);
		dataLogin.put("timestamp", currentDateandTime);
		String firma = null;
		try {
			// The hash input is the concatenation in this fixed order, and the result is
			// upper-cased. If hashing fails, firma stays null and the request is still sent.
			firma = CifradoUtil.sha256("ECI" + terminalId + tipoFirma + currentDateandTime + codigo).toUpperCase(Locale.ROOT);
		} catch (Exception e) {
			Log.e("Cannot calculate sign", "sha256 no calculated");
		}
		dataLogin.put("firma", firma);
		JSONObject json = new JSONObject(dataLogin);
		Log.d("peticion Validar firma", json.toString());
		Logger.writeToFile("peticion firmaDesafio: "+json.toString());
		JSONObject response = RedCLSHttpPetition.sendJsonString(ServiceUrls.inicializationUrl(),json.toString());

		if(response != null){
			Log.d("respuesta firmaDesafio", response.toString());
			Logger.writeToFile("respuesta FirmaDesafio: " + response.toString());
			try {
				// Only responseCode TPVPC200 counts as success. Any other code maps to error 27
				// with the server's description, and a missing description maps to 24.
				if(response.has("responseCode") && response.getString("responseCode").equalsIgnoreCase("TPVPC200")){
					// The terminalId is stored as the terminal's IdTerminalE.
					return loginResponseFromJson(response,codigo,terminalId);
				}else {
					RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(27, response.getString("responseDescription"));
					return new RedCLSLoginSsmResponse(exc);
				}
			} catch (JSONException e) {
				RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(24, "");
				return new RedCLSLoginSsmResponse(exc);
			}
		}	else{
			Logger.writeToFile("ERROR: La respuesta del servidor contiene un error");
			//aqui entra cuando no hay respuesta o hay algun error en la respuesta
			RedCLSProcesoErroneoException exc = RedCLSErrorCodes.getExceptionFromCode(24, "");
			return new RedCLSLoginSsmResponse(exc);
		}
	}

	public static RedCLSIdentificacionTerminalResponse identificacionTerminal( String terminalId){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss", Locale.getDefault());
		String currentDateandTime = sdf.format(new Date());

		/*
		 Objeto JSON:
            IdComercio: "ECI"
            idTerminal: idTerminal,
            timestamp: timestamp,
		 */
		LinkedHashMap<String, String> dataLogin = new LinkedHashMap<String, String>();
		dataLogin.put("idComercio", "ECI"); // idcomercio
		dataLogin.put("idTerminal", terminalId);
		dataLogin.put("timestamp", currentDateandTime);
		JSONObject json = new JSONObject(dataLogin);
		Log.e("peticion Genera Desafio", json.toString());
		Logger.writeToFile("peticion Genera Desafio: " + json.toString());
		JSONObject response = RedCLSHttpPetition.sendJsonString(ServiceUrls.challengeUrl(),json.toString());
		if(response != null){
			Log.d("respuesta genera Desafio", response.toString());
			Logger.writeToFile("respuesta Genera Desafio: " + response.toString());
			Gson gson = new Gson();
			// Gson maps the whole response body, and there is no check on the response code here.
			RedCLSIdentificacionTerminalResponse respuesta = gson.fromJson(response.toString(),RedCLSIdentificacionTerminalResponse.class);
			return respuesta;
		}else{
			Logger.writeToFile("ERROR: No se ha podido recuperar el desafio generado");
			// A null response is turned into code "1008" instead of returning null.
			RedCLSIdentificacionTerminalResponse respuesta = new RedCLSIdentificacionTerminalResponse("1008", "ERROR: No se ha podido recuperar el desafio generado", null);
			return respuesta;
		}



	}
}
