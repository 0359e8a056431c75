package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.CrediTPVCallback;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVConsultaResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVManager;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVSimulacionResponse;

/**
 * Clase que gestiona las llamadas del SDK de la operativa del "CREDITPV"
 *
 *
 */
public class CrediTPVTasks extends AsyncTask<Void, Void, Void>{
	
	/**
	 * Función de "CONSULTA PRESTAMO"
	 */
	public final static int CONSULTA_PRESTAMO = 0;
	
	/**
	 * Función de "SIMULACION PRESTAMO"
	 */
	public final static int SIMULACION_PRESTAMO = 1;
	
	/**
	 * Función de "CONTRATACION PRESTAMO"
	 */
	public final static int CONTRATACION_PRESTAMO = 2;
	
	/**
	 * Recibe el callback para saber cuando de la respuesta
	 */
	private CrediTPVCallback callBack = null;

	/**
	 * Función a la que se llama desde la tarea
	 */
	private int function;
	
	/**
	 * RedCLSCrediTPVConsultaData con el objeto de "CONSULTA PRESTAMO" del SDK
	 */
	private RedCLSCrediTPVConsultaData consultaData = null;
	
	/**
	 * RedCLSCrediTPVSimulacionData con el objeto de "SIMULACION PRESTAMO" del SDK
	 */
	private RedCLSCrediTPVSimulacionData simData = null;
	
	/**
	 * RedCLSCrediTPVContratacionData con el objeto de "CONTRATACION PRESTAMO" del SDK
	 */
	private RedCLSCrediTPVContratacionData contData = null;
	
	/**
	 * Contexto
	 */
	private Context context;
	
	/**
	 * Constructor de la clase
	 * 
	 * @param context - Objeto Context
	 * @param consultaData - Objeto RedCLSCrediTPVConsultaData 
	 * @param callback - Callback de consulta préstamo
	 * @param function - Función de consulta
	 */
	public CrediTPVTasks(Context context, RedCLSCrediTPVConsultaData consultaData, CrediTPVCallback callback, int function){
		// Each constructor sets only its own request object; the others stay null, so function
		// must match the constructor used.
		super();
		this.callBack = callback;
		this.consultaData = consultaData;
		this.context = context;
		this.function = function;
	}
	/**
	 * Constructor de la clase
	 * 
	 * @param context - Objeto Context
	 * @param simData - Objeto RedCLSCrediTPVSimulacionData
	 * @param callback - Callback de simulación préstamo
	 * @param function - Función de consulta
	 */
	public CrediTPVTasks(Context context, RedCLSCrediTPVSimulacionData simData, CrediTPVCallback callback, int function){
		// Pass SIMULACION_PRESTAMO with this constructor so the simulation data is the one sent.
		super();
		this.callBack = callback;
		this.simData = simData;
		this.context = context;
		this.function = function;
	}
	
	/**
	 * Constructor de la clase
	 * 
	 * @param context - Objeto Context
	 * @param contData - Objeto RedCLSCrediTPVContratacionData
	 * @param callback - Callback de contratacion préstamo
	 * @param function - Función de consulta
	 */
	public CrediTPVTasks(Context context, RedCLSCrediTPVContratacionData contData, CrediTPVCallback callback, int function){
		// Pass CONTRATACION_PRESTAMO with this constructor so the contract data is the one sent.
		super();
		this.callBack = callback;
		this.contData = contData;
		this.context = context;
		this.function = function;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		// Each branch blocks on the SDK and invokes its callback on the worker thread.
		switch (function) {
		case CONSULTA_PRESTAMO:
			// Uses consultaData, which is null unless the consulta constructor was used.
			RedCLSCrediTPVConsultaResponse consultaResponse = RedCLSCrediTPVManager.consultaPrestamo(context, consultaData);
			callBack.onConsultaPrestamoBack(consultaResponse);
			break;
		case SIMULACION_PRESTAMO:
			RedCLSCrediTPVSimulacionResponse simulacionResponse = RedCLSCrediTPVManager.simulacionPrestamo(context, simData);
			callBack.onSimulacionPrestamoBack(simulacionResponse);
			break;
			
		case CONTRATACION_PRESTAMO:
			RedCLSCrediTPVContratacionResponse contratacionResponse = RedCLSCrediTPVManager.contratacionPrestamo(context, contData);
			callBack.onContratacionPrestamoBack(contratacionResponse);
			break;
			
		// An unknown function makes no request and calls no callback, so the caller gets no
		// answer.
		default:
			break;
		}
		
		return null;
	}


	/**
	 * Adds nothing to the default behaviour; results are delivered from doInBackground.
	 */
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
	}

}
