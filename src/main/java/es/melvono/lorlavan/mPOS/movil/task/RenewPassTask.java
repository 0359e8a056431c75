/*
 * Changes the merchant password through the library in the background and hands the response to
 * the callback on the UI thread. A progress dialog with no message is shown in onPreExecute, using
 * the context carried by the password data. That dialog is dismissed before the callback runs.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.RenewPassCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.lorlavan.paysys.Operative.DTO.RedCLSChangePassData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.clientServicesSSM.RedCLSChangePassSsmResponse;

public class RenewPassTask extends AsyncTask<Void, Void, RedCLSChangePassSsmResponse> {
    private final String TAG = RenewPassTask.class.getName();

    private RedCLSChangePassData redCLSChangePassData = null;
    private RenewPassCallback callback = null;
    private MyProgressDialog progressDialog = null;

    /**
     * Constructor
     * @param changePassData
     */
    public RenewPassTask(RedCLSChangePassData changePassData, RenewPassCallback callback)
    {
        this.redCLSChangePassData = changePassData;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The context is taken from the data object, so that object must already hold one when
        // execute() is called.
        progressDialog = new MyProgressDialog(redCLSChangePassData.getContext(), null, false);
        progressDialog.show();
    }

    @Override
    protected RedCLSChangePassSsmResponse doInBackground(Void... params)
    {
        RedCLSChangePassSsmResponse response = RedCLSMerchantConfigurationManager.changePass(redCLSChangePassData);
        return response;
    }

    @Override
    protected void onPostExecute(RedCLSChangePassSsmResponse changePassResponse)
    {
        super.onPostExecute(changePassResponse);
        progressDialog.dismiss();
        // Unlike the other tasks here, this callback runs on the UI thread after the dialog has
        // been dismissed, receiving the value returned by doInBackground.
        callback.onRenewPassCallBack(changePassResponse);
    }
}
