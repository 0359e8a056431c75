/*
 * Sends an activation code to the configuration manager on a background thread. The resulting
 * login response is passed to onAutoLoginCallBack, so the caller handles it the same way as a
 * login without a user.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

public class LoginTransSendActivationCodePetition extends
        AsyncTask<Void, Void, RedCLSLoginTransLoginResponse> {

    /** TAG para las trazas, estableceremos el nombre de la clase */
    public final String TAG = this.getClass().getName();

    /**
     * Set through setContext in the constructor and passed to the manager together with the code.
     */
    private Context context = null;

    /**
     * Code entered for activation; passed through without checks on null or format.
     */
    private String activationCode;

    private LoginCallback callBack;

    public LoginTransSendActivationCodePetition(Context context,
            String activationCode, LoginCallback callBack) {
        // Goes through the setter, which only assigns the field.
        this.setContext(context);
        this.activationCode = activationCode;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is shown, so any waiting UI is the caller's responsibility.
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(RedCLSLoginTransLoginResponse result) {
        super.onPostExecute(result);
        // Shares the callback method with LoginTransLogin, so one handler serves both flows.
        callBack.onAutoLoginCallBack(result);
    }

    @Override
    protected RedCLSLoginTransLoginResponse doInBackground(Void... arg0) {
        // The code is sent first and the Context second; the response is returned unchanged.
        RedCLSLoginTransLoginResponse result = RedCLSMerchantConfigurationManager
                .setActivationCode(
                activationCode,
                context);
        return result;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }
}
