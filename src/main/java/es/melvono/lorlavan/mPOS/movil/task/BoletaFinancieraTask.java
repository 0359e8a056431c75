package es.melvono.lorlavan.mPOS.movil.task;

import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.task.callback.BoletaFinanciera_Callback;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudData;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudResponse;

/**
 * Clase que gestiona la llamada del SDK de la "CONSULTA DE BOLETA FINANCIERA"
 *
 */
public class BoletaFinancieraTask extends AsyncTask<Void, Void, RedCLSQueryTicketCloudResponse>{

    /**
     * Nombre de la clase
     */
    public final String TAG = BoletaFinancieraTask.class.getName();
	/**
	 * Callback que defino en esta clase
	 */
	private BoletaFinanciera_Callback callback;
	
	/**
	 * Objeto RedCLSQueryTicketCloudData con el request de la operativa
	 */
	private RedCLSQueryTicketCloudData data;
	
	/**
	 * Constructor de la clase
	 * 
	 * @param data - Objeto RedCLSQueryTicketCloudData
	 * @param callback - Callback de la  operativa de "CONSULTA BOLETA FINANCIERA"
	 */
	public BoletaFinancieraTask(RedCLSQueryTicketCloudData data, BoletaFinanciera_Callback callback){
		this.data = data;
		this.callback = callback;
	}

	@Override
	protected RedCLSQueryTicketCloudResponse doInBackground(Void... arg0) {
		// Blocking SDK query on the worker thread; the response is handed over as is.
		RedCLSQueryTicketCloudResponse boletaFincanciera = RedCLSQueryManager.queryTicket(data);
		return boletaFincanciera;
	}
	
	@Override
	protected void onPostExecute(RedCLSQueryTicketCloudResponse result) {
		super.onPostExecute(result);
		// Runs on the UI thread, so the callback can update views directly.
		callback.boletaExtendidaResult(result);
	}

}
