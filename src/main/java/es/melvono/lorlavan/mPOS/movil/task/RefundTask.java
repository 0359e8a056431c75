/*
 * Sends a refund through one of two library paths, a regular refund or a virtual one, and reports
 * the response to the matching callback method from the worker thread. The progress dialog is
 * created and shown in the constructor, so the task has to be built on the UI thread with a
 * fragment that is attached to a context. onPostExecute closes the dialog. When both data objects
 * are given, only the regular refund is sent. When neither is given, no request is made and the
 * dialog is still closed.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.RefundTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.TransactionDetailFragment;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundData;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualRefundData;

public class RefundTask extends AsyncTask<Void, Void, Void> {

    private MyProgressDialog progressDialog;
    private TransactionDetailFragment fragment;
    private RefundTaskCallback callback;

    private RedCLSRefundData redCLSRefundData = null;
    private RedCLSVirtualRefundData redCLSVirtualRefundData = null;

    public RefundTask(TransactionDetailFragment fragment, RedCLSRefundData refundData, RedCLSVirtualRefundData redCLSVirtualRefundData, RefundTaskCallback callback) {
        this.fragment = fragment;

        if (refundData != null)
        {
            this.redCLSRefundData = refundData;
        }
        if (redCLSVirtualRefundData != null)
        {
            this.redCLSVirtualRefundData = redCLSVirtualRefundData;
        }

        this.callback = callback;

        // Shown as soon as the task is constructed, before execute() is called.
        progressDialog = new MyProgressDialog(fragment.getContext(), fragment.getContext().getResources().getString(R.string.refunding), false);
        progressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

        // The regular refund takes precedence whenever its data is present.
        if (redCLSRefundData != null)
        {
            // The fragment's activity is passed to the library as the context for the request.
            callback.onRefundFinished(RedCLSRefundManager.peticionDevolucion(fragment.getActivity(), redCLSRefundData));

        } else if (redCLSVirtualRefundData != null)
        {
            callback.onVirtualRefundFinished(RedCLSVirtualManager.peticionDevolucionVirtual(fragment.getActivity(), redCLSVirtualRefundData));
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        progressDialog.cancel();
    }
}
