/*
 * Performs a login with no user credentials, passing only a Context, on a background thread. The
 * response is returned through onAutoLoginCallBack, the same callback method used by the
 * activation-code task.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

public class LoginTransLogin extends
        AsyncTask<Void, Void, RedCLSLoginTransLoginResponse> {

    /**
     * Class name for log tags; not read in the shown code.
     */
    public final String TAG = this.getClass().getName();

    private Context context;

    private LoginCallback callBack;

    public LoginTransLogin(Context context,
            LoginCallback callBack) {
        // Goes through the setter, which only assigns the field.
        this.setContext(context);
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        // No progress UI is shown before the login starts.
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(RedCLSLoginTransLoginResponse result) {
        super.onPostExecute(result);
        // The response is passed on as is, so a null or failed login must be handled by the
        // callback.
        callBack.onAutoLoginCallBack(result);
    }

    @Override
    protected RedCLSLoginTransLoginResponse doInBackground(Void... arg0) {
        // The manager receives only the Context, from which it obtains whatever it needs for the
        // login.
        RedCLSLoginTransLoginResponse result = RedCLSMerchantConfigurationManager
                .loginWithoutUser(context);
        return result;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }
}
