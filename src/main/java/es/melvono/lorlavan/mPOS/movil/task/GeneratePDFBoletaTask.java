/*
 * Generates a payment receipt PDF off the UI thread, either from a credit-contract response or
 * from terminal and ticket data with an optional signature. A progress dialog covers the work, and
 * the file goes to the callback once the dialog closes.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.creditpv.RedCLSCrediTPVContratacionResponse;

import java.io.File;

public class GeneratePDFBoletaTask extends AsyncTask<Void, Void, File> {

    private Context context;
    private RedCLSTerminalData terminal = null;
    private RedCLSTransactionData ticket = null;
    private RedCLSCrediTPVContratacionResponse response;
    /**
     * Signature image bytes embedded in the standard receipt; unused on the credit-contract path.
     */
    private byte[] signature = null;
    private GeneratePDFBoletaTaskCallback callback;
    private String merchantName;
    private boolean isPrint;
    private MyProgressDialog dialog;

    public GeneratePDFBoletaTask(Context context, RedCLSTerminalData terminal, RedCLSTransactionData ticket, byte[] signature, GeneratePDFBoletaTaskCallback callback, boolean isPrint) {
        this.terminal = terminal;
        this.ticket = ticket;
        this.signature = signature;
        this.context = context;
        this.callback = callback;
        this.isPrint = isPrint;
    }

    /**
     * Leaves terminal, ticket and signature null, so only the credit-contract branch can run.
     */
    public GeneratePDFBoletaTask(Context context, RedCLSCrediTPVContratacionResponse response, String merchantName, GeneratePDFBoletaTaskCallback callback, boolean isPrint) {
        this.context = context;
        this.response = response;
        this.callback = callback;
        this.merchantName = merchantName;
        this.isPrint = isPrint;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialog = new MyProgressDialog(this.context, this.context.getResources().getString(R.string.generatingTicket), false);
        dialog.show();
    }

    @Override
    protected File doInBackground(Void... params) {

        // A non-null credit-contract response takes precedence; otherwise the terminal and ticket
        // receipt is built.
        if(response!= null) {
            return LCGeneradorPDF.createPDFCrediTPV(context, response, merchantName, isPrint);

        } else {
            return LCGeneradorPDF.createPDF(context, terminal, ticket, signature, isPrint);
        }

    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // A failure while dismissing the dialog is only printed, so the callback still receives
        // the file.
        try {
            dialog.dismiss();
        }catch(Exception e){
            e.printStackTrace();
        }
        callback.onGeneratedBoleta(result);
    }

}
