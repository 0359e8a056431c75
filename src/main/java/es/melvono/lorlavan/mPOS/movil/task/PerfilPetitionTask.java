/*
 * Builds a JSON profile request for a terminal and POSTs it over HTTPS to an endpoint chosen by
 * the configured environment. It then reports three permission flags parsed from the reply to a
 * callback. The constructor picks the URL and assembles the request body up front. doInBackground
 * sends the body, reads the reply and calls the callback on the worker thread. The callback is
 * reached only when the server answers 200 and the reply parses as JSON with an info object; in
 * every other outcome the result is only logged.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.PerfilPetitionCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.SSLSocketFactoryValidate;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase para consultar el perfil remotamente.
 *
 */
public class PerfilPetitionTask extends AsyncTask<Void, Void, Void> {

	/** datos a enviar en la peticion */
	private JSONObject datosPeticion = new JSONObject();

    /**
     * Set once in the constructor from the environment value and read again in doInBackground to
     * open the connection.
     */
    private URL url;

    /** Callback */
    private PerfilPetitionCallback callback;

	/**
	 * Prepara los datos para hacer la peticion
	 * @param terminalData
	 * @param callback
	 */
	public PerfilPetitionTask(RedCLSTerminalData terminalData, PerfilPetitionCallback callback){

        try {
            // entorno 0: desarrollo; 1 y 3: integracion; resto: produccion
            if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
                url = new URL("https://servicios-d.gateway.example:55443/apiGWOlimpo/services/rest/admtpvpc/default/perfilEntidad");
            } else if (RedCLSConfigurationLibrary.getiEntorno() != 1 && RedCLSConfigurationLibrary.getiEntorno() != 3) {
                url = new URL("https://servicios.gateway.example/apiGWOlimpo/services/rest/admtpvpc/default/perfilEntidad");
            } else {
                url = new URL("https://servicios-i.gateway.example:54443/apiGWOlimpo/services/rest/admtpvpc/default/perfilEntidad");
            }
        } catch (MalformedURLException mue) {
            Log.w("PerfilPetitionTask", "Cannot connect to URL");
        }

		//construye el json con los datos para hacer la peticion
		JSONObject info = new JSONObject();
		// The request body ends up shaped as
		// {"info":{"peticionPerfil":{"comercio":…,"entidad":…,"tipoEntidad":"0"}}}.
		JSONObject peticionPerfil = new JSONObject();
		try {
			// The merchant code is sent in its long form; see getLongFucComercio for how short
			// codes are padded.
			peticionPerfil.put("comercio", getLongFucComercio(terminalData.getFuc()));//fuc
			peticionPerfil.put("entidad", terminalData.getCsb());//csb
			peticionPerfil.put("tipoEntidad", "0");
			info.put("peticionPerfil", peticionPerfil);
			datosPeticion.put("info", info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.d("peticion perfil", datosPeticion.toString());
        this.callback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {

        try {
            // The cast relies on the selected address using https, which every address chosen
            // above does.
            HttpsURLConnection httpCon = (HttpsURLConnection) url.openConnection();

            httpCon.setAllowUserInteraction(false);
            httpCon.setInstanceFollowRedirects(true);
            httpCon.setRequestProperty("Content-Type", "application/json");
            httpCon.setRequestMethod("POST");
            httpCon.setDoOutput(true);

            // The factory has to be installed before getOutputStream, because that call opens the
            // connection. Its constructor is the source of the GeneralSecurityException caught at
            // the end.
            httpCon.setSSLSocketFactory(new SSLSocketFactoryValidate(httpCon));
            OutputStreamWriter out = new OutputStreamWriter(httpCon.getOutputStream());

            out.write(datosPeticion.toString());
            out.close();

            // The connection is already open from getOutputStream, so this call is ignored. The
            // response is actually waited for by getResponseCode.
            httpCon.connect();
            int response = httpCon.getResponseCode();

            if (response == 200) {

                InputStream is = httpCon.getInputStream();
                // The reply is decoded as ISO-8859-1 through an 8-character buffer. Each line gets
                // a newline appended, which the JSON parser treats as whitespace.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.ISO_8859_1), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append("\n");
                }
                is.close();
                String serverResponse = sb.toString();

                Log.d("result perfil",  serverResponse);

                try {
                    JSONObject jsonObject;
                    jsonObject = new JSONObject(serverResponse);

                    JSONObject info1 = jsonObject.getJSONObject("info");
                    if (info1.has("respuestaPerfil")) {
                        JSONObject respuestaPerfil = info1.getJSONObject("respuestaPerfil");

                        // Missing keys default to false, true and true respectively. devSinOrig is
                        // passed negated, so a reply containing "devSinOrig":true yields false as
                        // the third argument.
                        boolean esAlipay = (respuestaPerfil.has("esAlipay") ? respuestaPerfil.getBoolean("esAlipay") : false);
                        boolean permitePreauto = (respuestaPerfil.has("permitePreauto") ? respuestaPerfil.getBoolean("permitePreauto") : true);
                        boolean devSinOrig = (respuestaPerfil.has("devSinOrig") ? !respuestaPerfil.getBoolean("devSinOrig") : true);
                        callback.onPerfilFinished(esAlipay, permitePreauto, devSinOrig);

                    } else {
                        // A reply whose info object lacks respuestaPerfil reports all three flags
                        // as false. A reply without info at all throws instead and is only
                        // printed.
                        callback.onPerfilFinished(false, false, false);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // Non-200 codes are only logged and the callback is not called.
                android.util.Log.w("Error consulta perfil", ""+response);
            }
        }catch (IOException | java.security.GeneralSecurityException e){
            android.util.Log.w("Error consulta perfil", "se ha generado una excepcion: "+e.getLocalizedMessage());
        }

		return null;
	}


    /**
     * Convierte el fuc de formato corto a formato largo
     * @param fuc
     */
    private String getLongFucComercio(String fuc){

        // Codes of 1 to 14 characters get four zeros after the first three characters and "00" in
        // front. For example, "123456789" becomes "1230000456789" and then "001230000456789", 15
        // characters. Empty codes and codes of 15 or more characters are returned unchanged.
        if(fuc.length()>0 && fuc.length()<15){
            String fucCorto = fuc.substring(0, 3) + "0000" + fuc.substring(3);
            return "00"+fucCorto;
        }
        else
            return fuc;
    }

}
