/*
 * Sends the user's acceptance of the terms and conditions on a background thread. If the service
 * returns code 0, acceptance is recorded in the app preferences. In every case the raw response
 * goes to the handler supplied by the caller.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginDataResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondAcceptPetitionData;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndCondAcceptPetitionResponse;
import es.lorlavan.paysys.clientServicesSSM.termsandcond.RedCLSTermsAndConditionsManager;

public class TYCAcceptTerms extends AsyncTask<Void, Void, Void> {

    public final String TAG = this.getClass().getName();

    private Context context = null;
    private Handler handler = null;

    private RedCLSTermsAndCondAcceptPetitionData data;
    private RedCLSLoginDataResponse loginObj;

    public TYCAcceptTerms(Context context, RedCLSTermsAndCondAcceptPetitionData data, RedCLSLoginDataResponse loginObj, Handler handler) {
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

        // The call blocks, so it is made here and not on the UI thread.
        RedCLSTermsAndCondAcceptPetitionResponse response = RedCLSTermsAndConditionsManager.aceptTerms(context, data, loginObj);

        // A null response or any non-zero code leaves the stored acceptance flag untouched.
        if (response != null && response.getCode() == 0){
            PreferencesMpos preferencesMpos = new PreferencesMpos(context);
            preferencesMpos.setLegalConditionsAccepted();
        }

        // The message is sent even when the response is null, so the handler must accept a null
        // `obj`. The handler given to the constructor must not be null.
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

    private Handler getHandler() {
        return handler;
    }

    private void setHandler(Handler handler) {
        this.handler = handler;
    }
}
