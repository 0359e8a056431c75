package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.utils.TyCCallback;
import es.lorlavan.paysys.ConnectionPinPad.RedCLSSSLConection;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.SSLSocketFactoryValidate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * 'AsyncTask' para descargar el PDF de las TyC.
 *
 */
public class DownloadTyCTask extends AsyncTask<Void, Void, File> {
	
	/**
	 * Callback del TyC
     */
	private TyCCallback callback;
	
	/**
	 * Url de la conexión
	 */
	private String url;
	
	/**
	 * Sesi&oacute;n de la conexi&oacute;n
	 */
	private String sesion;
	
	/**
	 * Contexto
	 */
	private WeakReference<Context> contextRef;
	 
	/**
	 * Constructor de la clase
	 * 
	 * @param context - Objeto Context
	 * @param url - URL de la conexi&oacute;n
	 * @param sesion - Sesi&oacute;n de la conexi&oacute;n
	 * @param callback - CallBack
	 */
	public DownloadTyCTask(Context context, String url, String sesion, TyCCallback callback){
		this.url = url;
		this.sesion = sesion;
		this.callback = callback;
		this.contextRef = new WeakReference<Context>(context);
	}
	
	@Override
	protected File doInBackground (Void... params){
		
		// On any failure this returns "" and the caller still gets a File built from it.
		String path = getPDFFromURL(url, sesion);

		return new File(path);
	}
	
	@Override
	protected void onPostExecute(File result){
		super.onPostExecute(result);
		// The callback runs on the UI thread and always receives a File, even when the download
		// failed.
		callback.onTyCDownloaded(result);
	}

	private String getPDFFromURL(String url, String cookies){
		String result = "";
        File file = null;
		try {
			URL urlToDownload = new URL(url);
			RedCLSSSLConection.allowSSLValidatedCertificates();
			HttpsURLConnection urlConnection = (HttpsURLConnection) urlToDownload.openConnection();
            urlConnection.setAllowUserInteraction(false);
	        urlConnection.setInstanceFollowRedirects(true);
	        // The session string is sent as the Cookie header of the request.
	        urlConnection.setRequestProperty("Cookie", cookies);
	        urlConnection.setRequestMethod("GET");

            urlConnection.setSSLSocketFactory(new SSLSocketFactoryValidate(urlConnection));
	        urlConnection.setDoOutput(true);
	        
			// connect
			urlConnection.setDoInput(true);
			urlConnection.connect();

			// Open input stream
          	InputStream inputStream = urlConnection.getInputStream();

		    File outputFile;
            
			// If the context has been collected, get() returns null; the exception is caught below
			// and an empty path results.
			File outputDir = contextRef.get().getDir("tyCmPOS", Context.MODE_PRIVATE); //Creating an internal dir;
			if (!outputDir.exists())
			{
			    String creado = "" + outputDir.mkdir(); //Create the directory if not exists
			    Log.d("Created Dir", creado);
			}
            
			// Fixed file name, so each download overwrites the previous one.
			outputFile = new File(outputDir, "tycEntidad.pdf");
			// Set before writing, so a download that fails partway still returns this path with
			// partial content.
			file = outputFile;
			// Stream used for writing the data
           	try(FileOutputStream fos = new FileOutputStream(outputFile)) {
               int readBytesCount;
               byte[] dataBuffer = new byte[4096 * 8];

               // Read bytes to the Buffer until there is nothing left to read
               while ((readBytesCount = inputStream.read(dataBuffer)) > 0) {
                   fos.write(dataBuffer, 0, readBytesCount);
               }

           } finally {
                // The input stream is closed even when writing fails.
                inputStream.close();
            }
        } catch (Exception error) {
            Log.e("Exception downloading TYC", "Cannot download TYC", error);
        }
        // file is null only if the failure happened before the output file was chosen.
        if (file != null) {
        	result = file.getPath() ;
		}
		return result;
	}

}
