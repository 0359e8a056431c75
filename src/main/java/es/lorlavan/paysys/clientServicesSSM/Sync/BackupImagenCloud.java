/*
 * Shows a merchant's product image, taking it from the BkpImagenes cache when allowed and
 * otherwise downloading it over HTTP. ejecutar stores its inputs in fields and starts the task.
 * doInBackground takes the FUC from the merchant's first terminal, uses the cached Base64 string
 * unless cache is false, checks connectivity, sends a GET and decodes the response body with
 * BitmapFactory. A decoded download is written back as a Base64 PNG under the same key format that
 * BackupImagenCache reads, so later cache-only loads can find it. onPostExecute sets any non-null
 * result on the view, and failed steps return the fallback bitmap.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSHttpPetition;
import es.lorlavan.paysys.clientServicesSSM.RedCLSMerchantData;
import es.lorlavan.paysys.iTPVPC.RedCLSiTPVPCUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BackupImagenCloud extends AsyncTask<Void, Void, Bitmap>
{
	public static final String TAG = "BackupImagenCloud";
	
	private RedCLSMerchantData gComercio;
	private Context gContext;
	private Integer gIdproducto;
	private ImageView gImageview;
	private Bitmap gImageDefault;
	private boolean gCache;

	@Override
	protected Bitmap doInBackground(Void... values)
	{
		String strLog = "?";

		Bitmap bmpFinal = null;
		
		// A null view returns the still-null bmpFinal, so onPostExecute shows nothing.
		if(gImageview == null)strLog ="doInBackground::gImageview==null";
		else if(gComercio == null)
		{
			strLog ="doInBackground::gComercio==null";
			Log.i(TAG,strLog);
			return gImageDefault;
		}
		else if(gIdproducto==null)
		{
			strLog ="doInBackground::gIdproducto==null";
			Log.i(TAG,strLog);
			return gImageDefault;
		}
		else if(gIdproducto.intValue()<1)
		{
			strLog ="doInBackground::gIdproducto.intValue()<1";
			Log.i(TAG,strLog);			
			return gImageDefault;
		}

		else
		{
			// get(0) requires at least one terminal. Only the first terminal's FUC is used for
			// both the cache key and the URL.
			ArrayList<RedCLSTerminalData> lTerminalComercio = new ArrayList<RedCLSTerminalData>();
			lTerminalComercio.addAll(gComercio.getTerminalList());
			String str_FUC_Servicio = lTerminalComercio.get(0).getFuc();
	
			String strFicheroPrefs  = "BkpImagenes";
			// PNG compression is lossless, so Bitmap.compress ignores this quality value for the
			// PNG format used below.
			int intCalidadImagen = 100; 
            
            // Cached image key: bkpimagen#<FUC>#<product id>
            String keyBase64Image   = "bkpimagen"+
                    "#"+ str_FUC_Servicio +
                    "#"+ gIdproducto.intValue();
	
			String sImageBase64 = null;

			SharedPreferences pref = gContext.getSharedPreferences(strFicheroPrefs, Context.MODE_PRIVATE);

			boolean isImageExist = pref.contains(keyBase64Image);
            if(isImageExist)
	           	sImageBase64 = pref.getString(keyBase64Image,null);
			
			boolean bIsCache = true;  
			if(sImageBase64 == null)
			{
				bIsCache = false; 
			}
			
			// With cache=false, a stored entry is ignored and the image is fetched again. The
			// entry is overwritten only if the download decodes.
			if(gCache==false)bIsCache=false;

            if(bIsCache)
            {
            	strLog ="doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::DesdeCACHE";
                Log.i(TAG,strLog);
                
				// A stored string that fails to decode makes this return null rather than the
				// fallback, so the view keeps its current image.
				bmpFinal = BackupCommonUtils.decodeBase64(sImageBase64);
				return bmpFinal;
			}
			
           // When offline with no usable cache entry, the fallback is returned without trying the
           // request.
           if(RedCLSiTPVPCUtils.isConnected(gContext)==false)
            {
                strLog ="doInBackground::isConnected==false";
               	Log.i(TAG,strLog);
               	
               	bmpFinal=gImageDefault;
                return bmpFinal;
            }

			String urlStr = BackupCommonUtils.dameURLConsultaImagenProducto(str_FUC_Servicio, gIdproducto.intValue());
			HttpGet request = new HttpGet(urlStr);
			
			DefaultHttpClient miDefaultHttpClient_PayC = RedCLSHttpPetition.getClienteHttp();
			
			HttpResponse response = null;
			// A transport failure of either kind logs the error and returns the fallback, and
			// nothing is cached.
			try
			{
				response = miDefaultHttpClient_PayC.execute(request);
			} 
			catch (ClientProtocolException e)
			{
				strLog ="doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::ClientProtocolException =" + e.getMessage();				
			    Log.i(TAG,strLog);
			    
			    bmpFinal=gImageDefault;
                return bmpFinal;
			} 
			catch (IOException e)
			{
				strLog ="doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::IOException =" + e.getMessage();				
			    Log.i(TAG,strLog);

			    bmpFinal=gImageDefault;
                return bmpFinal;
			}
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			StatusLine statusLine = response.getStatusLine();
			int statusHttpCode = statusLine.getStatusCode();
			// Any status other than 200, including other 2xx codes, counts as a failure.
			if(statusHttpCode != 200) 
			{				
				strLog="doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::statusHttpCode<>200 = "+statusHttpCode;				
               	Log.i(TAG,strLog);
               	
	            bmpFinal=gImageDefault;
                return bmpFinal;
			}
			else
			{
				try
				{
					byte[] buffer = new byte[1024];
					InputStream inputStream1 = response.getEntity()
							.getContent();
					int bytesRead;
					// The body is copied in 1024-byte chunks until read returns -1, and then the
					// whole array is decoded at once.
					while ((bytesRead = inputStream1.read(buffer)) != -1) 
					{
						baos.write(buffer, 0, bytesRead);
					}
					
					byte[] baBuffer = baos.toByteArray();
					
					// decodeByteArray returns null for bytes that aren't a decodable image, and
					// that case is handled below.
					Bitmap bmpTemp = BitmapFactory.decodeByteArray(baBuffer, 0, baBuffer.length);
					bmpFinal=bmpTemp;
					
				} 
				catch (IOException e)
				{
					strLog = "doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::ioexcep01 = " + e.getMessage();
				    Log.i(TAG,strLog);

	                bmpFinal=gImageDefault;
	                return bmpFinal;
				} 			
			}

            // An undecodable body returns the fallback and leaves the cache unchanged.
            if(bmpFinal == null)
			{
				strLog="doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::bmpFinal==null::DesdeDEFAULT"; 				
                Log.i(TAG,strLog);
                return gImageDefault;
			}
		
			else{
			
			// Store the downloaded image in the cache as Base64 PNG
			Bitmap.CompressFormat compressFormatImagen = Bitmap.CompressFormat.PNG; 
			String sImageBase64Url = BackupCommonUtils.encodeToBase64(bmpFinal, compressFormatImagen, intCalidadImagen);

			SharedPreferences.Editor edit	= pref.edit();
			// The remove and putString calls are applied together, so the new value wins. apply
			// updates the in-memory preferences at once and writes to disk asynchronously, so this
			// worker thread doesn't wait on the disk write.
			edit.remove(keyBase64Image);
            edit.putString(keyBase64Image, sImageBase64Url);
            edit.apply();

            strLog = "doInBackground::"+str_FUC_Servicio+"-"+gIdproducto.intValue()+"::DesdeURL";
			}
		}

		Log.i(TAG,strLog);
		
		return bmpFinal;
	}

	public void ejecutar(Context contexto
				,RedCLSMerchantData comercio
				,Integer idproducto
				,ImageView imageview
				,Bitmap imageDefault
                 ,boolean cache)
	{
		gContext=contexto;
		gComercio=comercio;
		gIdproducto=idproducto;
		gImageview=imageview;
		gImageDefault=imageDefault;
		gCache=cache;

		// The fields must be set before execute because doInBackground reads them on a worker
		// thread. The task can run only once.
		execute();
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		// A null result comes from a null view, a cached string that failed to decode, or a null
		// fallback bitmap.
		if(result != null)
		{
			gImageview.setImageBitmap(result);
		}    
	}
}
