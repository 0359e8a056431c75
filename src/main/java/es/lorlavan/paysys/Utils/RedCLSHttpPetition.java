package es.lorlavan.paysys.Utils;

import android.content.Context;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerPNames;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * Peticiones HTTPS a los servicios REST y SSM, con un cliente http compartido.
 *
 */
public class RedCLSHttpPetition {

	private static final String TAG = "RedCLSHttpPetition";

	/**
	 * Cliente http compartido para las comunicaciones con el backend
	 */
	private static DefaultHttpClient httpClient;

	/**
	 * Tiempo máximo de espera de datos en el socket.
	 */
	private static final int SO_TIMEOUT = 40000;

	/**
	 * tiempo máximo de espera para la conexión
	 */
	private static final int CONNECTION_TIMEOUT = 30000;

	private RedCLSHttpPetition() {

	}

	/**
	 * Cliente http compartido: validación de la cadena del servidor con
	 * {@link MySSLSocketFactoryCertValidate} y verificación estricta del nombre de host.
	 *
	 * @return el cliente, creado en la primera llamada
	 */
	public static synchronized DefaultHttpClient getClienteHttp() {

		if(httpClient==null) {
			SchemeRegistry supportedSchemes;
			supportedSchemes = new SchemeRegistry();
			try {
				KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
				trustStore.load(null, null);

				SSLSocketFactory sf = new MySSLSocketFactoryCertValidate(trustStore);

				// Set the validator for the SSL factory, we'll use strict hostname verification:
				sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

				supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
				supportedSchemes.register(new Scheme("https", sf, 443));
			} catch (KeyStoreException | KeyManagementException | NoSuchAlgorithmException
					| UnrecoverableKeyException | CertificateException | IOException ex) {
				Log.e(TAG, ex.getLocalizedMessage(), ex);
			}

			HttpParams params = new BasicHttpParams();
			params.setParameter(ConnManagerPNames.MAX_TOTAL_CONNECTIONS, 50);
			params.setParameter(ConnManagerPNames.MAX_CONNECTIONS_PER_ROUTE, new ConnPerRouteBean(50));
			params.setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
			// La sesión la llevan los llamantes (parámetro jsession), no el cliente compartido
			params.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.IGNORE_COOKIES);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);

			ClientConnectionManager manager =
					new ThreadSafeClientConnManager(params,
							supportedSchemes);
			httpClient = new DefaultHttpClient(manager,params);
		}
		return httpClient;
	}

	/**
	 * Envía por POST un formulario con un único parámetro: application/x-www-form-urlencoded en
	 * UTF-8, {@code paramName=param}, a {@code url + method}, con la cabecera Cookie de la sesión.
	 *
	 * @param context contexto, para comprobar la conexión del dispositivo (puede ser null)
	 * @param url url del servicio
	 * @param method ruta que se añade a la url, o null si la url ya es completa
	 * @param paramName nombre del parámetro del formulario
	 * @param param valor del parámetro
	 * @param jsession cookie de sesión (nombre=valor), o null/vacía si no hay sesión
	 * @return la respuesta, con el cuerpo ya leído; el llamante comprueba el código HTTP
	 * @throws RedCLSNoConnectionException si el dispositivo no tiene conexión
	 * @throws RedCLSServerInaccesibleException si el servidor no responde
	 */
	public static HttpResponse sendHttps(Context context, String url, String method, String paramName, String param, String jsession)
			throws RedCLSServerInaccesibleException, RedCLSNoConnectionException {
		if (context != null && !RedCLSiTPVPCUtils.hasConnection(context)) {
			throw new RedCLSNoConnectionException();
		}
		HttpPost post = new HttpPost(method != null ? url + method : url);
		try {
			post.setEntity(new UrlEncodedFormEntity(Collections.singletonList(new BasicNameValuePair(paramName, param)), "UTF-8"));
			if (jsession != null && !jsession.isEmpty()) {
				post.setHeader("Cookie", jsession);
			}
			return execute(post);
		} catch (IOException e) {
			Log.e(TAG, "sendHttps: " + e.getMessage());
			throw new RedCLSServerInaccesibleException(e);
		}
	}

	/**
	 * Envía un JSON por POST.
	 *
	 * @return 0 si el servidor responde 2xx; el código HTTP en otro caso, o -1 si no responde
	 */
	public static int sendJson(String url, String json) {
		try {
			int status = execute(jsonPost(url, json)).getStatusLine().getStatusCode();
			return status / 100 == 2 ? 0 : status;
		} catch (IOException e) {
			Log.e(TAG, "sendJson: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Envía un JSON por POST y devuelve el JSON de la respuesta.
	 *
	 * @return cuerpo de la respuesta, o null si no hay respuesta o no es JSON
	 */
	public static JSONObject sendJsonString(String url, String json) {
		try {
			HttpResponse response = execute(jsonPost(url, json));
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException | JSONException | IllegalArgumentException e) {
			Log.e(TAG, "sendJsonString: " + e.getMessage());
			return null;
		}
	}

	private static HttpPost jsonPost(String url, String json) {
		HttpPost post = new HttpPost(url);
		post.setEntity(new StringEntity(json, "UTF-8"));
		post.setHeader("Content-Type", "application/json");
		return post;
	}

	/**
	 * Ejecuta la petición y lee el cuerpo entero, con lo que la conexión vuelve al cliente
	 * aunque el llamante no lo lea.
	 */
	private static HttpResponse execute(HttpPost post) throws IOException {
		HttpResponse response = getClienteHttp().execute(post);
		if (response.getEntity() != null) {
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		return response;
	}
}
