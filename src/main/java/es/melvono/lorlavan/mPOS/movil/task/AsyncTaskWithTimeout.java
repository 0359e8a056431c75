package es.melvono.lorlavan.mPOS.movil.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.SearchTransactionTaskCallback;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Clase basado en AsyncTask que permite
 * que la ejecución se interrumpa en caso de
 * que exceda un Timeout predefinido.
 *
 *
 * @param <Params> - Objeto de la petici&oacute;n
 * @param <Progress> - Objeto
 * @param <Result> - Objeto de la respuesta
 */
public abstract class AsyncTaskWithTimeout<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	
	/**
	 * Hilo de la clase
	 */
    private Thread backgroundThread;
    
    /**
     * SearchTransactionTaskCallback con el callback de las búsquedas
     */
	private SearchTransactionTaskCallback searchCallback = null;
	
	/**
	 * LoginCallback con el callback de AutoLoginTask
	 */
	private LoginCallback loginCallback = null;

    /**
     * Maximum wait for the task result, measured in units; it starts when the watcher thread
     * begins waiting in onPreExecute.
     */
    private final long timeout;
    private final TimeUnit units;
    private final Activity context;

    /**
     * Constructor de la clase
     * 
     * @param context - Objeto Activity
     * @param time - Timeout de la petici&oacute;n
     * @param units - Unidad de tiempo del Timeout
     * @param searchCallback - CallBack de las b&uacute;squedas
     */
    public AsyncTaskWithTimeout(Activity context, long time, TimeUnit units, SearchTransactionTaskCallback searchCallback) {
    	this.context = context;
    	this.timeout = time;
    	this.units = units;
    	this.searchCallback = searchCallback;
        
    }
    
    /**
     * Constructor de la clase
     * 
     * @param context - Objeto Activity
     * @param time - Timeout de la petici&oacute;n
     * @param units - Unidad de tiempo del Timeout
     * @param loginCallback - Callback del Login
     */
    public AsyncTaskWithTimeout(Activity context, long time, TimeUnit units, LoginCallback loginCallback) {
    	this.context = context;
    	this.timeout = time;
    	this.units = units;
    	this.loginCallback = loginCallback;
        
    }

	@Override
	protected final void onPreExecute() {
		// The watcher blocks on get() for at most the timeout; a normal result ends it silently,
		// an exception goes to onException and a timeout to onTimeout.
		Runnable r = new Runnable() {
		    public void run() {
		    	try {
		    		AsyncTaskWithTimeout.this.get(timeout, units);
		    	} catch (InterruptedException ex) {
		    		Log.w("grok", "Background thread for AsyncTask timeout was interrupted.  Killing timeout thread.");
                    // The interrupt flag is restored so the watcher thread can end cleanly.
                    Thread.currentThread().interrupt();
		    	} catch (ExecutionException ex) {
		    		Log.w("grok", "AsyncTask threw an exception, delegating off");
		    		onException(ex);
		    	} catch(TimeoutException ex) {
		    		Log.d("grok", "Timeout reached.  Interrupting AsyncTask thread and calling #onTimeout.");
		    		// onTimeout touches the task and callbacks, so it is posted to the UI thread
		    		// of the Activity.
		    		context.runOnUiThread(new Runnable() {
						public void run() {
							onTimeout();
						}
		    		});
		    	}
		    }};
		    
	    Thread t = new Thread(r);
	    // Daemon so a waiting watcher never keeps the process alive.
	    t.setDaemon(true);
	    // onPreExec runs on the calling thread before the watcher starts, so the timeout does not
	    // include this setup.
	    onPreExec();
	    t.start();
	}

	/**
	 * Método donde setear lo necesario justo antes de ejecutar
	 */
	protected void onPreExec() { }
	
	@Override
	protected final Result doInBackground(Params... params) {
		// Saved so interruptTask can interrupt the thread actually running the work.
		this.backgroundThread = Thread.currentThread();
		return runInBackground(params);
	}
	
	protected abstract Result runInBackground(Params... params) ;

	/**
	 * Método que interrumpe la tarea cuando el tiempo
	 * transcurrido es mayor que el timeout
	 */
    protected void onTimeout() {
    	interruptTask();
    	// onPostExecute is called directly with null, so subclasses must accept a null result
    	// meaning timeout.
    	onPostExecute(null);
		
		if(loginCallback != null){
			// Only the login variant reports the timeout, with error code 33; the search callback
			// is not notified.
			loginCallback.onAutoLoginCallBack(new RedCLSLoginTransLoginResponse(context, new RedCLSProcesoErroneoException(context.getResources().getString(R.string.errorAutologin), 33)));
		}

    }

    /**
     * Me aseguro de que si hay un error no se caiga la aplicación
     *
     * @param e - Exception
     */
    protected void onException(ExecutionException e){
		if(loginCallback != null){
			loginCallback.onAutoLoginCallBack(new RedCLSLoginTransLoginResponse(context, new RedCLSProcesoErroneoException(context.getResources().getString(R.string.errorAutologin), 33)));
		}
	}

    /**
     * Método que interrumpe la tarea
     */
    private final void interruptTask() {
    	// If the timeout fires before doInBackground started, nothing is interrupted or cancelled.
    	if(backgroundThread != null) {
    		backgroundThread.interrupt();
    		cancel(true);
    	}
    }

    


}
