/*
 * Runs the merchant auto-login on the worker thread of a timed task and passes the server response
 * to the LoginCallback, which is invoked on that worker thread rather than the UI thread. The
 * parent class reports timeouts and execution failures through the same callback.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.app.Activity;
import android.content.Context;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginTransAutoLoginData;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

import java.util.concurrent.TimeUnit;

/**
 * Clase que implementa el auto login asíncrono
 * 
 *
 */
public class AutoLoginTask extends AsyncTaskWithTimeout<Void, Void, Void> {
	
	/**
	 * LoginCallback
	 */
	private LoginCallback callBack;

	/**
	 * RedCLSLoginTransAutoLoginData 
	 */
	private RedCLSLoginTransAutoLoginData redCLSLoginData;

	/**
	 * Context
	 */
	private Context context;

	/**
	 * Constructor de la clase
	 * 
	 * @param redCLSLoginData - Objeto RedCLSLoginTransAutoLoginData
	 * @param callback - LoginCallback
	 * @param context - Context
	 */
	public AutoLoginTask(RedCLSLoginTransAutoLoginData redCLSLoginData, LoginCallback callback, Context context) {

		// The cast needs an Activity, because the parent uses it to run the timeout handler on the
		// UI thread. Handing the callback up lets the parent's timeout and exception paths report
		// through it.
		super((Activity) context, 5, TimeUnit.MINUTES, callback);

		this.callBack = callback;
		 this.redCLSLoginData = redCLSLoginData;
		 this.context = context;
	}	
	
	@Override
	protected Void runInBackground(Void... params) {
		try {
			// Call server
			final RedCLSLoginTransLoginResponse responseData = RedCLSMerchantConfigurationManager.autoLogin(context, redCLSLoginData);
			
			// Return result to caller
			callBack.onAutoLoginCallBack(responseData);
		}catch(Exception ex) {
			// Any failure in the call, or in the callback itself, becomes an SDK exception with
			// code 1008 and the general error text. It is wrapped in a response so the caller
			// still gets it through onAutoLoginCallBack.
			RedCLSProcesoErroneoException exSDK = RedCLSErrorCodes.getExceptionFromCode(1008, context.getString(R.string.error_general));
			callBack.onAutoLoginCallBack(new RedCLSLoginTransLoginResponse(context, exSDK));
		}
		return null;
	}

}
