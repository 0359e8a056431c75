/*
 * Runs a refund without an original transaction through the supplied PIN pad manager on a
 * background thread. It passes the library response to the callback from that same worker thread,
 * with no progress dialog.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.PagoPinpadCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;

public class RefundWithRead extends AsyncTask<Void, Void, Void> {
    public final String TAG = this.getClass().getName();

    private RedCLSPinPadManager manager = null;
    private double amount;

    private PagoPinpadCallback callback;

    public RefundWithRead(RedCLSPinPadManager manager, double amount, PagoPinpadCallback callback) {
        setManager(manager);
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Chamada ao PinPad
        RedCLSRefundResponse response = manager.devolucionSinOriginal(amount, "");
        callback.onDevolucionSinOriginalFinished(response);
        return null;
    }

    private void setManager(RedCLSPinPadManager manager) {
        this.manager = manager;
    }
}
