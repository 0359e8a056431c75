/*
 * Sends a virtual payment request through the virtual payment manager on a background thread and
 * passes its response to the callback on the UI thread. No dialog is shown, and exceptions are not
 * caught.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.PayGoldTaskCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualPaymentResponse;

public class PayGoldTask extends
		AsyncTask<Void, Void, RedCLSVirtualPaymentResponse> {

	private final String TAG = PayGoldTask.class.getName();

	private RedCLSVirtualPaymentData redCLSVirtualPaymentData = null;
	private Context context = null;

	private PayGoldTaskCallback callback = null;

	public PayGoldTask(Context context,
			RedCLSVirtualPaymentData redCLSVirtualPaymentData,
			PayGoldTaskCallback callback) {
		this.redCLSVirtualPaymentData = redCLSVirtualPaymentData;
		this.callback = callback;
		this.context = context;
	}

	@Override
	protected RedCLSVirtualPaymentResponse doInBackground(Void... params) {
		// The blocking request is made with the stored Context and payment data, and its response
		// is returned unchanged.
		RedCLSVirtualPaymentResponse response = RedCLSVirtualManager
				.peticionPaygold(context, redCLSVirtualPaymentData);
		return response;
	}

	@Override
	protected void onPostExecute(RedCLSVirtualPaymentResponse result) {
		super.onPostExecute(result);

		// Receives the manager's response unchanged, so the callback handles null or failed
		// payments itself.
		callback.onPayGoldPaymentFinished(result);
	}

}
