package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.AlipayCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSAlipayData;
import es.lorlavan.paysys.Operative.Managers.RedCLSAlipayManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;

/**
 * Clase para la llamada del SDK para el Alipay
 * 
 *
 */
public class AlipayPetition extends AsyncTask<Void, Void, Void> {
	
	/**
	 * Nombre de la Clase
	 */
	public final String TAG = getClass().getName();

	/**
	 * Objeto RedCLSAlipayData
	 */
	private RedCLSAlipayData alipayData = null;
	
	/**
	 * Interfaz de llamada del AsyncTask
	 */
	private AlipayCallback callback = null;
	
	/**
	 * Contexto
	 */
	private Context context = null;
	
    /**
     * Constructor de la clase
     * 
     * @param context - Objeto Context
     * @param datosAlipay - Datos de integraci&oacute;n
     * @param callback - Interfaz de llamada
     */
    public AlipayPetition(Context context, RedCLSAlipayData datosAlipay, AlipayCallback callback) {

        // The data is only stored here; the SDK manager is built in doInBackground.
        this.context = context;
        setAlipayData(datosAlipay);
        this.callback = callback;
    }

	@Override
	protected Void doInBackground(Void... arg0) {
        RedCLSAlipayManager manage = new RedCLSAlipayManager(context, alipayData);
        // This call blocks on the worker thread.
        RedCLSOperativeWithCardResponse response = manage.peticionAlipay();
        // The callback runs on the AsyncTask worker thread, not the UI thread, so implementations
        // must post any UI work themselves.
        callback.onPagoAlipayFinished(response);
		return null;
	}

	
	
	// // // // // // // // // // // // // // // //  SET's
	// // // // // // // // // // // // // // // //

	/**
	 * alipayData: RedCLSAlipayData
	 */
	private void setAlipayData (RedCLSAlipayData alipayData){ this.alipayData = alipayData; }

}
