/*
 * Shows a product image from the local cache only, without any network access. ejecutar stores the
 * context, FUC, product id, target view and fallback bitmap in fields, then starts the task.
 * doInBackground reads a Base64 string from the private SharedPreferences file BkpImagenes,
 * decodes it, and returns the fallback bitmap when an input is missing or the entry is absent or
 * can't be decoded. onPostExecute runs on the UI thread and puts any non-null result into the
 * view.
 */
package es.lorlavan.paysys.clientServicesSSM.Sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import es.lorlavan.paysys.Utils.Log;

public class BackupImagenCache extends AsyncTask<Void, Void, Bitmap>
{
	public static final String TAG = "BackupImagenCache";
	
	private String gFuc;
	private Context gContext;
	private Integer gIdproducto;
	private ImageView gImageview;
	private Bitmap gImageDefault;


	private Exception theException;

	@Override
	protected Bitmap doInBackground(Void... values)
	{
		String strLog = "?";

		Bitmap bmpFinal = null;
		
		// A null view returns the still-null bmpFinal, so onPostExecute shows nothing. Every other
		// failed check returns the fallback bitmap instead.
		if(gImageview == null)strLog ="doInBackground::gImageview==null";
		else if(gFuc == null)
		{
			strLog ="doInBackground::gFuc==null";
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
			String strFicheroPrefs  = "BkpImagenes";

            // Cached image key: bkpimagen#<FUC>#<product id>
            String keyBase64Image   = "bkpimagen"+
                    "#"+ gFuc +
                    "#"+ gIdproducto.intValue();

			String sImageBase64 = null;

			SharedPreferences pref = gContext.getSharedPreferences(strFicheroPrefs, Context.MODE_PRIVATE);

			boolean isImageExist = pref.contains(keyBase64Image);
            if(isImageExist)
	           	sImageBase64 = pref.getString(keyBase64Image,null);
			
			if(sImageBase64 == null)
			{
				strLog = "doInBackground::"+gFuc+"-"+gIdproducto.intValue()+"::sImageBase64==null::DesdeDEFAULT";
				Log.i(TAG,strLog);
				return gImageDefault;
			}
					
			bmpFinal = BackupCommonUtils.decodeBase64(sImageBase64);
						
			if(bmpFinal == null)
			{
				strLog = "doInBackground::"+gFuc+"-"+gIdproducto.intValue()+"::bmpFinal==null::DesdeDEFAULT";
				Log.i(TAG,strLog);
				return gImageDefault;
			}
			
			strLog = "doInBackground::"+gFuc+"-"+gIdproducto.intValue()+"::OK::DesdeCACHE";
		}

	    Log.i(TAG,strLog);
		
		return bmpFinal;
	}

	public void ejecutar(Context contexto
				,String FUC
				,Integer idproducto
				,ImageView imageview
				,Bitmap imageDefault)
	{
		gContext=contexto;
		gFuc=FUC;
		gIdproducto=idproducto;
		gImageview=imageview;
		gImageDefault=imageDefault;
		
		// The fields must be set before execute because doInBackground reads them on a worker
		// thread. An AsyncTask instance runs only once, so each load needs a new object.
		execute();
	}

	@Override
	protected void onPostExecute(Bitmap result)
	{
		if(result != null)
		{
			gImageview.setImageBitmap(result);
		}    
	}
}
