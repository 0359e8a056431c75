/*
 * Sends the terms-and-conditions requests to the web service and decodes the replies. Each public
 * call builds its signed envelope from the matching data object and posts it over HTTPS as the
 * parameter "datoEntrada", to a path on a base URL chosen by environment. On HTTP 200 it unwraps a
 * PetitionData envelope whose mensaje holds the typed response as JSON. Connection failures become
 * error responses with codes 1010 or 1004, and any other status yields null.
 */
package es.lorlavan.paysys.clientServicesSSM.termsandcond;

import android.content.Context;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.Utils.RedCLSJSONParser;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginDataResponse;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;
import es.lorlavan.paysys.clientServicesSSM.ResponseData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.data.PetitionData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public class RedCLSTermsAndConditionsManager {

	/**
	 * Shared by all callers; each aceptTerms call overwrites it, and queryTermsVersions neither
	 * sets nor reads it.
	 */
	private static Context context ;
	private String session;

	private static final String URL_WS_TERMS_AND_COND_REAL          = "https://services.example/PaysysWebService/TYCController";
	private static final String URL_WS_TERMS_AND_COND_DESARROLLO    = "https://dev-services.example:45443/PaysysWebService/TYCController";
	private static final String URL_WS_TERMS_AND_COND_INTEGRACION   = "https://int-services.example:45443/PaysysWebService/TYCController";

	/**
	 * Returns null when the status is not 200. Exceptions other than the two caught below
	 * propagate to the caller.
	 */
	public static RedCLSTermsAndCondAcceptPetitionResponse aceptTerms(Context context_, RedCLSTermsAndCondAcceptPetitionData termsAndCondPetData, RedCLSLoginDataResponse loginData_)
	{
		RedCLSTermsAndCondAcceptPetitionResponse response=null;
		context = context_;
		String petition = termsAndCondPetData.getPetition(context, loginData_);
		Log.d("peticion terms & cond", petition);
		HttpResponse httpResponse;
		try {
			httpResponse = RedCLSHttpPetition.sendHttps(context,
					dameURLTermAndConds(),
					"/aceptaTerminos",
					"datoEntrada",
					(petition),
					null);

			ResponseData responseData  = new ResponseData();
			// Fills responseData with the HTTP status and also returns the parsed body.
			JSONObject responseObject = RedCLSJSONParser.proccessComonResponse(httpResponse, responseData);
			if (responseData.getRespuestaHttp() == 200) {
				Log.d("respuesta aceptacion terms", "" + responseObject.toString());
				Gson gson = new Gson();
				// The reply body is itself an envelope: its mensaje field is a JSON string that is
				// parsed a second time into the typed response.
				PetitionData peticionComprar = gson.fromJson(responseObject.toString(), PetitionData.class);
				response = gson.fromJson(peticionComprar.getMensaje(), RedCLSTermsAndCondAcceptPetitionResponse.class);
			}
		} catch (RedCLSServerInaccesibleException e) {
			// The error codes are fixed here: 1010 for an unreachable server and 1004 for no
			// connection.
			response=new RedCLSTermsAndCondAcceptPetitionResponse(1010, "ERROR: Inaccesible server");
			android.util.Log.e("Error", "servidor innaccesible");
		} catch (RedCLSNoConnectionException e) {
			response=new RedCLSTermsAndCondAcceptPetitionResponse(1004, "ERROR: No Connection");
			android.util.Log.e("Error", "no conncection");
		}
		return response;
	}

	/**
	 * Returns the FUC of each merchant whose isAcceptTYC is false, in list order with duplicates
	 * kept. A null input gives an empty list. For example, with three merchants where only the
	 * second has not accepted, the result holds just the second's FUC. The result has the
	 * List<String> type taken by the list constructor of the accept request.
	 */
	public static List<String> dameListaComerciosSinAceptar(List<RedCLSMerchantData> merchantDataList){
		List<String> lista = new ArrayList<String>();

		if(merchantDataList!=null){
			for( RedCLSMerchantData merchantData : merchantDataList ){
				if(!merchantData.isAcceptTYC()) lista.add( merchantData.getFuc() );
			}
		}

		return lista;	
	}

	private static String dameURLTermAndConds(){
		String url="";

		// iEntorno 0 selects development and 1 or 3 selects integration. Any other value, such as
		// 2, falls through to production.
		if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
			url = URL_WS_TERMS_AND_COND_DESARROLLO;
		} else if ((RedCLSConfigurationLibrary.getiEntorno() == 1) || (RedCLSConfigurationLibrary.getiEntorno() == 3)) {
			url = URL_WS_TERMS_AND_COND_INTEGRACION;
		} else {
			url = URL_WS_TERMS_AND_COND_REAL;
		}

		return url;
	}

	/**
	 * Follows the same flow as aceptTerms but posts to "/consultaTerminos". context_ is used only
	 * for the HTTP call, while the request is built with the static manager context.
	 */
	public static RedCLSTermsAndCondQueryVersionResponse queryTermsVersions(Context context_,RedCLSTermsAndCondQueryVersionData termsAndConVersionQueryPetData_, RedCLSLoginDataResponse loginData_)
	{
		RedCLSTermsAndCondQueryVersionResponse response=null;
		String petition = termsAndConVersionQueryPetData_.getPetition(loginData_);
		Log.d("peticion t&C query", petition);

		HttpResponse httpResponse;
		try {
			httpResponse = RedCLSHttpPetition.sendHttps(
					context_,
					dameURLTermAndConds(),
					"/consultaTerminos",
					"datoEntrada",
					(petition),
					null);

			ResponseData responseData  = new ResponseData();
			JSONObject responseObject = RedCLSJSONParser.proccessComonResponse(httpResponse, responseData);
			// Logs the parsed body before the status is checked, unlike aceptTerms, which logs it
			// only on 200.
			Log.d("respuesta consulta TYC", ""+responseObject.toString());

			if(responseData.getRespuestaHttp() == 200){
				Gson gson = new Gson();
				PetitionData peticionComprar = gson.fromJson(responseObject.toString(), PetitionData.class);
				response = gson.fromJson(peticionComprar.getMensaje(), RedCLSTermsAndCondQueryVersionResponse.class);
			}
		} catch (RedCLSServerInaccesibleException e) {
			response = new RedCLSTermsAndCondQueryVersionResponse(1010, "ERROR: Inaccesible server");
		} catch (RedCLSNoConnectionException e) {
			response = new RedCLSTermsAndCondQueryVersionResponse(1004, "ERROR: No Connection");
		}
		return response;
	}
}
