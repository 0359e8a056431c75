/*
 * Runs the pin pad initialisation through the given manager on a background thread and delivers
 * the response to the callback on the UI thread. No progress dialog is shown, and exceptions are
 * not caught.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.InitPinpadTaskCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;

public class InitPinPadTask extends AsyncTask<Void,Void,RedCLSInitPinPadResponse> {

    private InitPinpadTaskCallback callback = null;
    private RedCLSPinPadManager redCLSPinPadManager = null;
    private final String TAG = InitPinPadTask.class.getName();

    public InitPinPadTask(RedCLSPinPadManager redCLSPinPadManager, InitPinpadTaskCallback callback) {
        this.callback=callback;
        this.redCLSPinPadManager=redCLSPinPadManager;
    }

    @Override
    protected RedCLSInitPinPadResponse doInBackground(Void... params) {

        // The blocking initialisation call is kept off the UI thread; its response is returned as
        // is.
        RedCLSInitPinPadResponse initializePinPadResponse = redCLSPinPadManager.inicializarPinPad();


        return initializePinPadResponse;
    }

    @Override
    protected void onPostExecute(RedCLSInitPinPadResponse response) {
        super.onPostExecute(response);

        // Receives the manager's response unchanged, so the callback must handle whatever the
        // manager returns.
        callback.OnPinpadResponse(response);
    }
}
