package es.lorlavan.paysys.Utils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import es.lorlavan.paysys.clientServicesSSM.ResponseData;

/**
 * Lectura de los campos de las respuestas JSON. Los getters devuelven null cuando el campo
 * falta, es null o no tiene el tipo pedido; las listas vuelven vacías.
 *
 */
public class RedCLSJSONParser {

	private static final String TAG = "RedCLSJSONParser";

	private RedCLSJSONParser() {

	}

	/**
	 * @return valor entero del campo (también si llega como texto numérico), o null
	 */
	public static Integer getJsonInt(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @return texto del campo (un número u objeto, en su forma de texto), o null
	 */
	public static String getJsonString(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * El servidor envía algunos objetos (como "mensaje") como objeto o como texto JSON: se admiten
	 * los dos.
	 *
	 * @return objeto del campo, o null
	 */
	public static JSONObject getJsonObject(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		try {
			return new JSONObject(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * @return array del campo (también si llega como texto JSON), o null
	 */
	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		Object value = json.opt(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		try {
			return new JSONArray(value.toString());
		} catch (JSONException e) {
			return null;
		}
	}

	public static ArrayList<String> getJsonArrayListString(JSONObject json, String key) {
		ArrayList<String> list = new ArrayList<>();
		JSONArray array = getJsonArray(json, key);
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optString(i));
		}
		return list;
	}

	public static ArrayList<Integer> getJsonArrayListInteger(JSONObject json, String key) {
		ArrayList<Integer> list = new ArrayList<>();
		JSONArray array = getJsonArray(json, key);
		for (int i = 0; array != null && i < array.length(); i++) {
			try {
				list.add(array.getInt(i));
			} catch (JSONException e) {
				Log.e(TAG, "Valor no numerico en " + key);
			}
		}
		return list;
	}

	/**
	 * Lee una respuesta de los servicios SSM: código HTTP, cabeceras de estado y cuerpo JSON.
	 *
	 * @param response respuesta HTTP (puede ser null)
	 * @param responseData recibe el código HTTP y el estado de las cabeceras
	 * @return cuerpo de la respuesta; un objeto vacío si no es JSON, nunca null
	 */
	public static JSONObject proccessComonResponse(HttpResponse response, ResponseData responseData) {
		if (response == null) {
			return new JSONObject();
		}
		responseData.setRespuestaHttp(response.getStatusLine().getStatusCode());
		for (Header header : response.getAllHeaders()) {
			if (header.getName().equalsIgnoreCase(ResponseData.HEADER_STATUS_CODE)) {
				try {
					responseData.setStatusCode(Integer.parseInt(header.getValue().trim()));
				} catch (NumberFormatException e) {
					Log.e(TAG, "Cabecera status_code no numerica");
				}
			} else if (header.getName().equalsIgnoreCase(ResponseData.HEADER_STATUS_MSG)) {
				responseData.setStatusMsg(header.getValue());
			}
		}
		try {
			if (response.getEntity() != null) {
				return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
			}
		} catch (IOException | JSONException e) {
			Log.e(TAG, "Respuesta no valida: " + e.getMessage());
		}
		return new JSONObject();
	}
}
