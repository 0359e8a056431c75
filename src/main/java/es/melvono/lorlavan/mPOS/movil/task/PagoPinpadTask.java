/*
 * Runs a card operation on the pin pad held by the application object, on a background thread, and
 * reports the response to the callback. Exceptions from the operation are logged and become a null
 * result, so the callback sees either the pin pad response or null.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.callback.PagoPinpadCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;

public class PagoPinpadTask extends AsyncTask<Void, Void, RedCLSOperativeWithCardResponse> {

    /** TAG para las trazas, estableceremos el nombre de la clase */
    private final String TAG = PagoPinpadTask.class.getName();
    
    private PagoPinpadCallback callback = null;
    private RedCLSOperativeWithCardData redCLSOperativeWithCardData;
    /**
     * Used only to reach the application object that owns the pin pad manager.
     */
    private Context context=null;

    public PagoPinpadTask(Context cnt,RedCLSOperativeWithCardData redCLSOperativeWithCardData, PagoPinpadCallback callback) {
        this.callback = callback;
        this.context=cnt;
        this.redCLSOperativeWithCardData=redCLSOperativeWithCardData;
        
    }

    @Override
    protected RedCLSOperativeWithCardResponse doInBackground(Void... params) {
    	// Never assigned, so it is the null value returned after a caught exception.
    	RedCLSOperativeWithCardResponse mockTicket = null;
        // The application must be a MyApp instance; this cast is outside the try, so a mismatch is
        // not caught here.
        MyApp applicationContext = (MyApp) this.context.getApplicationContext();
        try {
        	RedCLSOperativeWithCardResponse peticionTicket = null;
            // A null manager causes a NullPointerException on the next call, which the first catch
            // logs.
            RedCLSPinPadManager pinPadManager = applicationContext.getRedCLSPinPadManager();
            peticionTicket = pinPadManager.operativaConTarjeta(redCLSOperativeWithCardData);
            return peticionTicket;
            
        } catch (NullPointerException npe) {
            // Logs the exception message, or the exception class name when the message is null.
            Log.e(TAG,(null!= npe.getMessage())?npe.getMessage() : "NullPointerException");
            
        } catch (Exception e) {
        	Log.e(TAG,(null!= e.getMessage())?e.getMessage() : "Exception");
        	 
        }
        // Reached only after an exception, so the callback then receives null.
        return mockTicket;
    }

    @Override
    protected void onPostExecute(RedCLSOperativeWithCardResponse result) {
        super.onPostExecute(result);
        // Called on the UI thread with either the pin pad response or null.
        callback.onPagoPinpadFinished(result);
    }
}
