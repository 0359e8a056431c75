package es.lorlavan.paysys.Utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

/**
 * Sube al servidor un fichero de operaciones offline y, si el servidor lo acepta, lo borra.
 * Petición: POST JSON {"fileName": nombre sin extensión, "fileContent": contenido en Base64};
 * el servidor lo acepta con una respuesta 2xx.
 *
 */
public class SendOfflineFilesTask extends AsyncTask<Context, Void, Boolean> {

	private static final String TAG = "SendOfflineFilesTask";

	private final String url;
	private final String fileName;
	private final String base64Content;
	private final File offlineDirectory;

	/**
	 * @param url servicio de subida de ficheros
	 * @param fileName nombre del fichero sin la extensión .txt
	 * @param base64Content contenido del fichero en Base64
	 * @param offlineDirectory carpeta de los ficheros offline
	 */
	public SendOfflineFilesTask(String url, String fileName, String base64Content, File offlineDirectory) {
		this.url = url;
		this.fileName = fileName;
		this.base64Content = base64Content;
		this.offlineDirectory = offlineDirectory;
	}

	@Override
	protected Boolean doInBackground(Context... contexts) {
		if (contexts.length > 0 && contexts[0] != null && !RedCLSiTPVPCUtils.hasConnection(contexts[0])) {
			Log.e(TAG, "Sin conexion, el fichero " + fileName + " queda pendiente");
			return false;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("fileName", fileName);
			json.put("fileContent", base64Content);
		} catch (JSONException e) {
			return false;
		}
		if (RedCLSHttpPetition.sendJson(url, json.toString()) != 0) {
			Log.e(TAG, "El servidor no ha aceptado el fichero " + fileName);
			return false;
		}
		File file = new File(offlineDirectory, fileName + ".txt");
		return !file.exists() || file.delete();
	}
}
