/*
 * Sends one backup-sync request on an AsyncTask and reports the raw reply through a callback.
 * ejecutar records the operation flag and callback, clears any earlier error and starts the task;
 * doInBackground casts the single data argument to the DTO type for that flag, turns its inner
 * object into JSON with Gson, wraps it with generateJSON and posts it over HTTPS as the
 * datoEntrada field to that operation's URL. It then stores the first Set-Cookie value as the
 * shared session in BackupCommonUtils and, for status 200, reads the whole body into a ByteBuffer.
 * Failures are kept in gException instead of thrown, and onPostExecute hands the callback either
 * the buffer or that exception on the main thread.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.os.AsyncTask;

import com.google.gson.Gson;

import es.lorlavan.paysys.Exceptions.RedCLSNoConnectionException;
import es.lorlavan.paysys.Exceptions.RedCLSServerInaccesibleException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSClientServicesSSMUtils;
import es.lorlavan.paysys.clientServicesSSM.RedCLSGenericLibraryData;
import es.lorlavan.paysys.clientServicesSSM.Sync.DataSync.BackupException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class BackupHttpPetition extends AsyncTask<RedCLSGenericLibraryData, Void, ByteBuffer>
{
    public static final String TAG = "BackupHttpPetition";
	/**
	 * Error from the background step; every path in doInBackground that returns null sets it
	 * first, and onPostExecute checks it to decide what the callback receives.
	 */
	private BackupException gException;
	private ReturnBackupHttpPetition returnInterface;
	/**
	 * Operation selector copied from ejecutar; doInBackground switches on it.
	 */
	private int gFlag;

	/**
	 * Values for the flag. A flag outside 5 to 12 matches no case, so response stays null and the
	 * callback gets the 1008 "Response from server = null" error.
	 */
	public static final int CONSULTA_PRODUCTOS     = 5;
	public static final int GESTION_PRODUCTOS      = 6;
	public static final int CONSULTA_CATEGORIAS    = 7;
	public static final int GESTION_CATEGORIAS     = 8;
	public static final int ALTA_VENTA             = 9;
	public static final int CONSULTA_VENTA         = 10;
	public static final int CONSULTA_IVA           = 11;
    public static final int CONSULTA_UNIDADES_MEDIDA = 12;

	/**
	 * Exactly one argument is non-null: the body on success or the exception on failure.
	 */
	public interface ReturnBackupHttpPetition
	{
		void withBlock(ByteBuffer httpResponse, BackupException e);
	}

    /**
     * The flag and callback must be set before execute, since doInBackground and onPostExecute
     * read them; an AsyncTask runs only once, so each request needs a new instance.
     */
    public void ejecutar(int flagArg, RedCLSGenericLibraryData data, ReturnBackupHttpPetition returnArg)
    {
    	gFlag = flagArg;
    	returnInterface = returnArg;
    	gException = null;
    	this.execute(data);
    }

    @Override
	protected void onPostExecute(ByteBuffer result) 
	{
    	// Runs on the main thread after doInBackground; result is null whenever gException is set.
    	if(gException != null)
    		returnInterface.withBlock(null, gException);
    	else
    		returnInterface.withBlock(result, null);
	}

	@Override
	protected ByteBuffer doInBackground(RedCLSGenericLibraryData... datas)
	{
		Log.i(TAG, "doInBackground::"+gFlag);
		HttpResponse response = null;
        ByteBuffer buffer;
		Gson gson = new Gson();
		try
		{
            String datos;

            // Each case follows the same steps and differs only in the DTO class, the getter for
            // its inner object and the URL.
            switch(gFlag)
            {
                case CONSULTA_PRODUCTOS:
                {
                    // The cast fails if the data does not match the flag; that ClassCastException
                    // falls into the generic catch and becomes a 1008 error.
                    RedCLSConsultaProductosDTO msg = (RedCLSConsultaProductosDTO)datas[0];
                    // Sets the shared static context on the configuration manager before the
                    // request is sent.
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getConsultaProductosDTO());
                    Log.i(TAG, "CONSULTA_PRODUCTOS::"+datos);
                    // generateJSON is called again for the actual send after this log line.
                    Log.i(TAG, "CONSULTA_PRODUCTOS::"+msg.generateJSON(datos));
                    // Posts the wrapped JSON as the value of the datoEntrada parameter; the other
                    // two trailing arguments are passed as null.
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLConsultaProductos(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                case GESTION_PRODUCTOS :
                {
                    RedCLSGestionProductosDTO msg = (RedCLSGestionProductosDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getGestionProductosDTO());
                    Log.i(TAG, "GESTION_PRODUCTOS::"+datos);
                    Log.i(TAG, "GESTION_PRODUCTOS::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                                                    RedCLSClientServicesSSMUtils.dameURLGestionProductos(),
                                                    null,
                                                    "datoEntrada",
                                                    msg.generateJSON(datos), 
                                                    null);
                    break;
                }
                case CONSULTA_CATEGORIAS    :
                {
                    RedCLSConsultaCategoriasDTO msg = (RedCLSConsultaCategoriasDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getConsultaCategoriaDTO());
                    Log.i(TAG, "CONSULTA_CATEGORIAS::"+datos);
                    Log.i(TAG, "CONSULTA_CATEGORIAS::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLConsultaCategorias(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                case GESTION_CATEGORIAS     :
                {
                    RedCLSGestionCategoriasDTO msg = (RedCLSGestionCategoriasDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getGestionCategoriasDTO());
                    Log.i(TAG, "GESTION_CATEGORIAS::"+datos);
                    Log.i(TAG, "GESTION_CATEGORIAS::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLGestionCategorias(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                case ALTA_VENTA             :
                {
                    RedCLSAltaVentaDTO msg = (RedCLSAltaVentaDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getAltaVentaDTO());
                    Log.i(TAG, "ALTA_VENTA::"+datos);
                    Log.i(TAG, "ALTA_VENTA::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLAltaVenta(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                case CONSULTA_VENTA         :
                {
                    RedCLSConsultaVentasDTO msg = (RedCLSConsultaVentasDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getConsultaVentasDTO());
                    Log.i(TAG, "CONSULTA_VENTA::"+datos);
                    Log.i(TAG, "CONSULTA_VENTA::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLConsultaVenta(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                case CONSULTA_IVA           :
                {
                    RedCLSConsultaIvaDTO msg = (RedCLSConsultaIvaDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getConsultaIvaDTO());
                    Log.i(TAG, "CONSULTA_IVA::"+datos);
                    Log.i(TAG, "CONSULTA_IVA::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLConsultaIva(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;
                }
                // Last case: the JSON comes from getConsultaUnidadesMedida and goes to the
                // units-of-measure URL.
                case CONSULTA_UNIDADES_MEDIDA:
                {
                    RedCLSConsultaUnidadesMedidasDTO msg = (RedCLSConsultaUnidadesMedidasDTO)datas[0];
                    RedCLSMerchantConfigurationManager.context = msg.getContext();
                    datos = gson.toJson(msg.getConsultaUnidadesMedida());
                    Log.i(TAG, "CONSULTA_UNIDADES_MEDIDA::"+datos);
                    Log.i(TAG, "CONSULTA_UNIDADES_MEDIDA::"+msg.generateJSON(datos));
                    response = RedCLSHttpPetition.sendHttps  (msg.getContext(),
                            RedCLSClientServicesSSMUtils.dameURLConsultaUdsMedida(),
                            null,
                            "datoEntrada",
                            msg.generateJSON(datos),
                            null);
                    break;

                }
            }
		}
		catch (RedCLSServerInaccesibleException e) {
			// The two specific network exceptions are caught before the generic one so they keep
			// their own codes, 1010 for an unreachable server and 1004 for no connection.
			Log.i(TAG, "doInBackground::RedCLSServerInaccesibleException");
			gException = new BackupException("ERROR: Inaccesible server", 1010);
			return null;
		}
		catch (RedCLSNoConnectionException e) {
			Log.i(TAG, "doInBackground::RedCLSNoConnectionException");
			gException = new BackupException("ERROR: No Connection", 1004);
			return null;
		}
		catch (Exception e) {
			// Any other failure, including a failed cast, is reported as 1008 with the exception's
			// message appended.
			Log.i(TAG, "doInBackground::Exception");
			gException = new BackupException("ERROR: "+e.getMessage(), 1008);
			return null;
		}
		
		if (response != null)
		{
            // Only the first Set-Cookie header is stored, with its full value; this happens before
            // the status check, so a non-200 reply still replaces the session.
            for (Header h : response.getAllHeaders())
            {
                if (h.getName().equals("Set-Cookie"))
                {
                    BackupCommonUtils.setSession(h.getValue());
                    break;
                }
            }
            int statusCode = response.getStatusLine().getStatusCode();
            
    		// Only exactly 200 counts as success; a 500 reply, for example, gives the text
    		// HTTP:statusLine:statusCode=500 with code 1008.
    		if( statusCode == 200 )
    		{
    			Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() == 200");
 
    	         try
    	         {
        	         ByteArrayOutputStream baos = new ByteArrayOutputStream();
        			 byte[] buf = new byte[1024];
        			 int len = 0;

                     InputStream is = response.getEntity().getContent();
        			 // Reads the body in 1024-byte chunks until read returns -1, so a body of any
        			 // length is collected and an empty body yields a zero-length buffer.
        			 while ((len = is.read(buf)) != -1)
        			 {
        				 baos.write(buf, 0, len);
        			 }
        			 // The wrapped buffer starts at position 0 with its limit at the body length.
        			 buffer = ByteBuffer.wrap(baos.toByteArray());
    	         }
    	         catch(IOException e){
    	        	 // A read failure is reported with the same text and code as a missing
    	        	 // response.
    	        	 gException = new BackupException("Response from server = null", 1008);
        			return null;
    	         }
    		}
    		else
    		{
    	    	Log.i(TAG, "doInBackground::response.getStatusLine().getStatusCode() <> 200");
    			gException = new BackupException("HTTP:statusLine:statusCode="+statusCode, 1008);
    			return null;
    		}
		}
		else
		{
   	     	Log.i(TAG, "doInBackground::response == null");
			gException = new BackupException("Response from server = null", 1008);
			return null;
		}
        // Reached only on the 200 path, where buffer has been assigned.
        return buffer;
	}


}
