/*
 * Queries a terminal's totals for one day in the background and passes the library response to a
 * callback from the worker thread, whatever its status. The request always turns off the
 * centralised option and asks for a per-brand breakdown. It asks for a per-shift breakdown only
 * when the application reports an all-in-one device. The response text or failure message is only
 * logged, and the pre and post hooks add nothing to the base behaviour.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.task.callback.TotalsCallback;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryData;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsQueryResponse;
import es.lorlavan.paysys.Utils.Log;

import java.util.Date;

public class QueryTotals extends AsyncTask<Void, Void, Void> {
	public final String TAG = this.getClass().getName();
	
	/** Application context to be able to generate some resources */
	private Context context = null;
	
	private RedCLSTerminalData terminalData = null;
	/** Day whose totals are queried */
	private Date date = null;

	private TotalsCallback callback = null;
	
	public QueryTotals(Context context , RedCLSTerminalData redCLSTerminalData, Date ddate, TotalsCallback callback) {
		super();
		this.context = context;
		this.terminalData = redCLSTerminalData;
		this.date = ddate;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

	}
	
	@Override
	protected void onPostExecute(Void result){
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		String responseMsg;

		RedCLSQueryData redCLSQueryData = new RedCLSQueryData(terminalData,  date);
		redCLSQueryData.setCentralizada(false);
		redCLSQueryData.setDesgloseMarcas(true);
		// The cast requires the application's Application class to be MyApp.
		if (((MyApp) context.getApplicationContext()).isAllinOneDevice())
		{
			redCLSQueryData.setDesgloseTurnos(true);
		}

		RedCLSTotalsQueryResponse redCLSTotalsQueryResponse = RedCLSQueryManager.peticionConsultaTotalesDia(context, redCLSQueryData);

		// Status 0 is treated as success. For any other status the KO message is logged only when
		// it is present.
		if (redCLSTotalsQueryResponse.getStatus() == 0)
		{
			responseMsg = redCLSTotalsQueryResponse.getResponse();
			Log.i(TAG, responseMsg);
		}
		else
		{
			if (redCLSTotalsQueryResponse.getMsgKO() != null)
			{
				responseMsg = redCLSTotalsQueryResponse.getMsgKO();
				Log.i(TAG, responseMsg);
			}
		}

		// Called on the worker thread for every status, so the callback must move to the UI thread
		// itself before touching views.
		callback.onTotalsFinished(redCLSTotalsQueryResponse);

		return null;
	}

}
