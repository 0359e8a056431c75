/*
 * Logs in on a background thread while a progress dialog shows. The environment setting chooses
 * between a demo login and a real login with the supplied data. The response, or null if the call
 * throws, goes to the callback after the dialog is dismissed.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.lorlavan.paysys.Operative.DTO.RedCLSLoginData;
import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;

/**
 * Hilo asincrono para el logeo de nuestro usuario contra el entorno configurado
 * 
 */
public class LoginTask extends
        AsyncTask<Void, Void, RedCLSLoginSsmResponse> {

    private MyProgressDialog progressDialog = null;
    /**
     * Supplies both the login credentials and the Context used for the dialog, so it must be
     * non-null before execute.
     */
    private RedCLSLoginData redCLSLoginData;
    private LoginCallback callBack;

    public LoginTask(RedCLSLoginData redCLSLoginData,
            LoginCallback callBack) {
        this.callBack = callBack;
        this.redCLSLoginData = redCLSLoginData;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog takes its Context and text from the login data rather than from a separate
        // argument.
        progressDialog = new MyProgressDialog(redCLSLoginData.getContext(),
                                              this.redCLSLoginData.getContext().getResources().getString(
                                                      R.string.entering),
                                              false);
        progressDialog.show();
    }

    @Override
    protected RedCLSLoginSsmResponse doInBackground(Void... params) {
        RedCLSLoginSsmResponse result = null;
        // Any exception from either login call is printed and swallowed, leaving result null for
        // the callback.
        try {
            // Entorno 0: demo
            if (RedCLSConfigurationLibrary.getiEntorno() == 0) {
                result = RedCLSMerchantConfigurationManager.loginDemo();
            } else {
                // Any other environment value sends the real login data to the configuration
                // manager.
                result = RedCLSMerchantConfigurationManager.login(
                        redCLSLoginData);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(RedCLSLoginSsmResponse result) {
        super.onPostExecute(result);
        // Dismissed before the callback so that any screen change it triggers happens with the
        // dialog closed.
        progressDialog.dismiss();
        callBack.onLoginCallBack(result);
    }
}
