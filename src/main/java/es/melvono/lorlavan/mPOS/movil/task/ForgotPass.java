package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

/**
 * Implementación de la tarea para forgotPass
 *
 *
 */
public class ForgotPass extends AsyncTask<Void, Void, Boolean>{

	/**
	 * Nombre de la clase
	 */
    public final String TAG = getClass().getName();
	
	/**
	 * Contexto de la Activity
	 */
	private Context context = null;
	
	/**
	 * Usuario para el cambio de contraseña
	 */
	private String user = null;
	
	/**
	 * Implementación del AsyncTask para la llamada a RedCLSMerchantConfigurationManager.recordarPassword()
	 * 
	 * @param context - Contexto de la Activity
	 * @param user - Usuario para el cambio de contraseña
	 */
	public ForgotPass(Context context, String user) {
		// The context must be an MposActivity, because onPostExecute casts it to show the dialog.
		setContext(context);
		setUser (user);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		//TRATAMIENTO SDK
        return RedCLSMerchantConfigurationManager.recordarPassword(context, user);
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		String message = "";
		// A null result from the SDK would throw here when unboxed.
		if(result ){
			message = context.getString(R.string.forgetPassOK);
		}else{
			message = context.getString(R.string.forgetPassError);
		}
		// Single-button dialog reporting success or failure.
		MyDialogFragment customDialog = MyDialogFragment.instanceOneBoton(message, null);
		// Shown on the UI thread; the cast to MposActivity throws for other contexts.
		customDialog.show((MposActivity) context);
	}
	
	// // // // // // // // // // // // // // // //  SET's
	// // // // // // // // // // // // // // // //
	
	/**
	 * context: Context de la Activity
	 */
	private void setContext (Context context){ this.context = context; }
	
	/**
	 * user: Usuario para el cambio de contraseña
	 */
	private void setUser (String user){ this.user = user; }
}
