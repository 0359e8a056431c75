package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.CierreTurnoCallBack;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;

/**
 *  Clase que gestiona la llamada del SDK de la operativa de "CIERRE DE TURNO"
 * 
 *
 */
public class CierreTurnoTask extends  AsyncTask<Void, Void, Void>{
	
	/**
	 * Objeto RedCLSTerminalData
	 */
	private RedCLSTerminalData terminal = null;
	
	/**
	 * Callback definido en código
	 */
	private CierreTurnoCallBack callbackCierreTurno = null;

	/**
	 * Constructor de la clase
	 * 
	 * @param terminal - Objeto RedCLSTerminalData
	 * @param callbackCierreTurno - Callback de la operativa
	 */
	public CierreTurnoTask(RedCLSTerminalData terminal, CierreTurnoCallBack callbackCierreTurno){
		this.terminal = terminal;
		this. callbackCierreTurno = callbackCierreTurno;
	}

	@Override
	protected Void doInBackground(Void... arg0) {
		// Blocking SDK call; the boolean tells whether the shift close finished.
		boolean isFinished = RedCLSQueryManager.cierreTurno(terminal);
		// Called on the worker thread, not the UI thread.
		callbackCierreTurno.onCierreTurnoFinish(isFinished);
		return null;
	}
}
