package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.lorlavan.paysys.Operative.Managers.RedCLSMerchantConfigurationManager;

/**
 * Turns off the transparent (saved) login of this device on logout. No result is reported.
 */
public class LoginTransDisableLogin extends AsyncTask<Void, Void, Void> {

    private Context context;

    public LoginTransDisableLogin(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        RedCLSMerchantConfigurationManager.disableLoginTrans(context);
        return null;
    }
}
