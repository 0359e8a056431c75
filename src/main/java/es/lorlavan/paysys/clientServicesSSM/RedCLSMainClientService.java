package es.lorlavan.paysys.clientServicesSSM;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.LTPreferences;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransPetAckData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.SessionResponse;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Envía las peticiones a los servicios SSM y vuelca la respuesta en el objeto de respuesta.
 *
 * Formato (lo decide esta clase; el servidor de pruebas lo sigue): un POST HTTPS de un solo
 * parámetro de formulario.
 * - Operaciones SSM (0 init, 1 registro, 2 login, 3 cambio de contraseña): a dameURLSSM() + el
 *   método de la operación, con el parámetro del mismo nombre y el XML de generateXML(); la
 *   respuesta es JSON ({"code","desc",...}). El login guarda la cookie de Set-Cookie (nombre=valor)
 *   como sesión de cada terminal.
 * - Login transparente (ackClaves, iniciarSesion): a dameURLSSMLoginTrans() + el método, con el
 *   parámetro "datoEntrada" y {"mensaje","firma"}; la respuesta es {"mensaje":"{\"code\",\"desc\",...}"}.
 *   iniciarSesion envía {"idTerm","timestamp"} firmado con HMAC-SHA256 y la clave de firma, y su
 *   mensaje trae además "sesion"; la cookie de Set-Cookie es la cabecera de sesión.
 * Sin conexión: código 1004; servidor inaccesible: 1010; HTTP distinto de 200 o respuesta sin
 * código: 41.
 */
class RedCLSMainClientService {

	private static final String TAG = "RedCLSMainClientService";

	private static final String LOGIN_TRANS_PARAMETER = "datoEntrada";
	private static final String SESSION = "sesion";

	private RedCLSMainClientService() {
	}

	/**
	 * @param operation 0 init, 1 registro, 2 login, 3 cambio de contraseña
	 */
	static void sendSSMPetition(final RedCLSGenericLibraryData data, final RedCLSGenericLibraryResponse response, final int operation) {
		final String method;
		final String parameter;
		switch (operation) {
			case 0:
				method = RedCLSClientServicesSSMUtils.INIT_METHOD_SSM;
				parameter = RedCLSClientServicesSSMUtils.INIT_PARAMETER_SSM;
				break;
			case 1:
				method = RedCLSClientServicesSSMUtils.REGISTER_METHOD_SSM;
				parameter = RedCLSClientServicesSSMUtils.REGISTER_PARAMETER_SSM;
				break;
			case 2:
				method = RedCLSClientServicesSSMUtils.LOGIN_METHOD_SSM;
				parameter = RedCLSClientServicesSSMUtils.LOGIN_PARAMETER_SSM;
				break;
			case 3:
				method = RedCLSClientServicesSSMUtils.CHANGE_PASS_METHOD_SSM;
				parameter = RedCLSClientServicesSSMUtils.CHANGE_PASS_PARAMETER_SSM;
				break;
			default:
				response.setCode(RedCLSErrorCodes.STATUS_KO_MISSING_PARAMETERS);
				response.setDesc("ERROR: Unknown operation " + operation);
				return;
		}

		final String petition = data.generateXML();
		if (petition == null) {
			response.setCode(RedCLSErrorCodes.STATUS_KO_MISSING_PARAMETERS);
			response.setDesc("ERROR: Invalid parameters");
			return;
		}

		final HttpResponse httpResponse;
		try {
			httpResponse = RedCLSHttpPetition.sendHttps(data.getContext(), RedCLSClientServicesSSMUtils.dameURLSSM(), method,
					parameter, petition, null);
		} catch (final RedCLSServerInaccesibleException e) {
			response.setCode(1010);
			response.setDesc("ERROR: Inaccesible server");
			return;
		} catch (final RedCLSNoConnectionException e) {
			response.setCode(1004);
			response.setDesc("ERROR: No Connection");
			return;
		}

		final ResponseData httpData = new ResponseData();
		final JSONObject json = RedCLSJSONParser.proccessComonResponse(httpResponse, httpData);
		if (httpData.getRespuestaHttp() == 200) {
			response.getDataFromJson(json);
			if (response.getCode() == null) {
				response.setCode(41);
				response.setDesc("ERROR: Response without code");
			}
			if (response instanceof RedCLSLoginSsmResponse) {
				((RedCLSLoginSsmResponse) response).setJsession(getSessionCookie(httpResponse));
			}
		} else {
			response.setCode(41);
			response.setDesc("ERROR: HTTP Error CODE:" + httpData.getRespuestaHttp());
		}
		Log.d(TAG, method + " code: " + response.getCode());
	}

	/**
	 * Envía el acuse de recibo de las claves de la activación.
	 *
	 * @return el resultado, nunca null
	 */
	static es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData sendACK(final Context context, final RedCLSLoginTransPetAckData ack) {
		es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData responseData =
				new es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData();

		final String petition = ack.getPetition(LTPreferences.getInstance(context).getCipher());
		final HttpResponse httpResponse;
		try {
			httpResponse = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(),
					RedCLSClientServicesSSMUtils.ACK_KEYS_METHOD_SSM, LOGIN_TRANS_PARAMETER, petition, null);
		} catch (final RedCLSServerInaccesibleException e) {
			responseData.setCode(1010);
			responseData.setDesc("ERROR: Inaccesible server");
			return responseData;
		} catch (final RedCLSNoConnectionException e) {
			responseData.setCode(1004);
			responseData.setDesc("ERROR: No Connection");
			return responseData;
		}

		final ResponseData httpData = new ResponseData();
		final String mensaje = getMensaje(httpResponse, httpData);
		es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData result = null;
		if (mensaje != null) {
			try {
				result = new Gson().fromJson(mensaje, es.lorlavan.paysys.clientServicesSSM.logintransparente.data.ResponseData.class);
			} catch (JsonParseException e) {
				Log.e(TAG, "Invalid ackClaves response", e);
			}
		}
		if (result == null || result.getCode() == null) {
			responseData.setCode(41);
			responseData.setDesc("ERROR: HTTP Error CODE:" + httpData.getRespuestaHttp());
			return responseData;
		}
		return result;
	}

	/**
	 * Pide una sesión para el terminal activado.
	 *
	 * @return la sesión y su cabecera, o el código de error; nunca null
	 */
	static SessionResponse sendIDSession(final Context context) {
		final SessionResponse sessionResponse = new SessionResponse();
		final LTPreferences preferences = LTPreferences.getInstance(context);

		final RedCLSLoginTransLoginData data = new RedCLSLoginTransLoginData();
		data.setIdTerm(preferences.getIDTerm());
		data.setTimestamp(System.currentTimeMillis());
		final String petition = data.getPetition(preferences.getCipher());

		final HttpResponse httpResponse;
		try {
			httpResponse = RedCLSHttpPetition.sendHttps(context, RedCLSClientServicesSSMUtils.dameURLSSMLoginTrans(),
					RedCLSClientServicesSSMUtils.INIT_SESION_METHOD_SSM, LOGIN_TRANS_PARAMETER, petition, null);
		} catch (final RedCLSServerInaccesibleException e) {
			sessionResponse.setCode(1010);
			sessionResponse.setDesc("ERROR: Inaccesible server");
			return sessionResponse;
		} catch (final RedCLSNoConnectionException e) {
			sessionResponse.setCode(1004);
			sessionResponse.setDesc("ERROR: No Connection");
			return sessionResponse;
		}

		final ResponseData httpData = new ResponseData();
		final String mensaje = getMensaje(httpResponse, httpData);
		Integer code = null;
		if (mensaje != null) {
			try {
				final JSONObject json = new JSONObject(mensaje);
				code = RedCLSJSONParser.getJsonInt(json, "code");
				sessionResponse.setDesc(RedCLSJSONParser.getJsonString(json, "desc"));
				sessionResponse.setSession(RedCLSJSONParser.getJsonString(json, SESSION));
				sessionResponse.setHeaderSession(getSessionCookie(httpResponse));
			} catch (JSONException e) {
				Log.e(TAG, "Invalid iniciarSesion response", e);
			}
		}
		if (code == null) {
			sessionResponse.setCode(41);
			sessionResponse.setDesc("ERROR: HTTP Error CODE:" + httpData.getRespuestaHttp());
		} else {
			sessionResponse.setCode(code);
		}
		return sessionResponse;
	}

	/**
	 * @return el "mensaje" de una respuesta {"mensaje","firma"} con HTTP 200, o null
	 */
	private static String getMensaje(final HttpResponse httpResponse, final ResponseData httpData) {
		final JSONObject json = RedCLSJSONParser.proccessComonResponse(httpResponse, httpData);
		if (httpData.getRespuestaHttp() != 200) {
			return null;
		}
		try {
			final PetitionData petitionData = new Gson().fromJson(json.toString(), PetitionData.class);
			return petitionData != null ? petitionData.getMensaje() : null;
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * @return el par nombre=valor de la primera cabecera Set-Cookie, o null
	 */
	private static String getSessionCookie(final HttpResponse httpResponse) {
		final Header header = httpResponse.getFirstHeader("Set-Cookie");
		return header != null ? header.getValue().split(";")[0].trim() : null;
	}
}
