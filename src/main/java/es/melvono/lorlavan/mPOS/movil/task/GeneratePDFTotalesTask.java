/*
 * Builds a shift-totals PDF from the terminal and totals data in the background, showing a
 * progress dialog meanwhile. When done, it dismisses the dialog and hands the file to the shared
 * receipt callback.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTotalsTurno;

import java.io.File;

public class GeneratePDFTotalesTask extends
		AsyncTask<Void, Void, File> {

	private Context context;
	private RedCLSTerminalData terminal = null;
	private RedCLSTotalsTurno totals;
	private GeneratePDFBoletaTaskCallback callback;
	private boolean isPrint;
	private MyProgressDialog dialog;

	public GeneratePDFTotalesTask(Context context, RedCLSTerminalData terminal,
			RedCLSTotalsTurno totals, GeneratePDFBoletaTaskCallback callback,
			boolean isPrint) {
		// Only stores the arguments; no work starts until execute is called.
		this.terminal = terminal;

		this.totals = totals;
		this.context = context;
		this.callback = callback;
		this.isPrint = isPrint;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new MyProgressDialog(this.context, this.context.getResources()
				.getString(R.string.generatingTicket), false);
		dialog.show();
	}

	@Override
	protected File doInBackground(Void... params) {
		// Generar Pdf
		File file = LCGeneradorPDF.createPDFTotals(context, totals, terminal, isPrint);
		// Whatever the PDF builder returns, including null, is passed to the callback unchanged.
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);
		// The dialog is closed before the callback runs, so the callback can open new UI freely.
		dialog.dismiss();
		callback.onGeneratedBoleta(result);
	}

}
