/*
 * Asks the service for the terms-and-conditions versions on a background thread. The response,
 * which may be null, is passed unchanged to the caller's handler as a message's `obj`. Nothing is
 * stored, and the post-execute step adds no work.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginDataResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondQueryVersionData;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondQueryVersionResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndConditionsManager;

public class TYCQueryTerms extends AsyncTask<Void, Void, Void> {

    public final String TAG = this.getClass().getName();

    private Context context = null;
    private Handler handler = null;

    private RedCLSTermsAndCondQueryVersionData data;
    private RedCLSLoginDataResponse loginObj;

    public TYCQueryTerms(Context context, RedCLSTermsAndCondQueryVersionData data, RedCLSLoginDataResponse loginObj, Handler handler) {
        super();

        this.setContext(context);
        this.data = data;
        this.loginObj = loginObj;

        setHandler(handler);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

    }

    @Override
    protected Void doInBackground(Void... params) {

        // The call blocks, which is why it runs in `doInBackground` rather than on the UI thread.
        RedCLSTermsAndCondQueryVersionResponse response = RedCLSTermsAndConditionsManager.queryTermsVersions(context, data, loginObj);

        // The result goes through the handler rather than `onPostExecute`, so it is delivered on
        // the handler's thread.
        Message msg = new Message();
        msg.obj = response;
        getHandler().sendMessage(msg);

        return null;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    protected Handler getHandler() {
        return handler;
    }

    protected void setHandler(Handler handler) {
        this.handler = handler;
    }
}
