/*
 * Runs one preauthorisation operation on a background thread, chosen by tipoPago: 6 cancels, 3
 * replaces and 5 confirms. It hands the result to the matching callback method. onPreExecute shows
 * a progress dialog whose text matches the operation. doInBackground calls the library manager and
 * then the callback, both on the worker thread. onPostExecute closes the dialog only after the
 * callback has returned. Any other tipoPago value shows the generic processing text and sends no
 * request.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.task.callback.PreautoCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationData;
import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPreautorizationManager;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class PreautorizationTransaction  extends AsyncTask<Void, Void, Void>
{
    public final String TAG = this.getClass().getName();

    /**
     * Held weakly, so the pending task does not keep the context reachable. It is dereferenced on
     * the UI thread in onPreExecute, and in the worker for confirmations.
     */
    private WeakReference<Context> context;
    /** progress dialog to show user that the operation is processing. */
    private MyProgressDialog dialog;

    private RedCLSTerminalData terminalData;

    private RedCLSTransactionData transactionData;

    /**
     * Operation selector; only 6, 3 and 5 are handled by the switches below.
     */
    private int tipoPago;

    private PreautoCallback callback;

    /** Importe a enviar en el reemplazo o en la confirmación de la preautorización */
    private Double amount;

    public PreautorizationTransaction(Context context, RedCLSTerminalData terminalData, RedCLSTransactionData transactionData, int tipoPago, Double amount, PreautoCallback callback){
        this.context = new WeakReference<>(context);
        this.terminalData = terminalData;
        this.transactionData = transactionData;
        this.tipoPago = tipoPago;
        this.callback = callback;
        this.amount = amount;
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        String responseMsg;

        switch (tipoPago){
            case 6: // anulación de preautorización
                responseMsg = RedCLSPreautorizationManager.peticionAnulacionPreautorizacion(terminalData, transactionData);
                callback.onAnulacionFinished(responseMsg);
                break;
            case 3: // reemplazo de preautorización
                // Replacement amounts are formatted with two decimals and a dot separator whatever
                // the device locale. For example, 12.5 becomes "12.50".
                DecimalFormat df = new DecimalFormat("0.00");
                DecimalFormatSymbols otherSymbols = DecimalFormatSymbols.getInstance();
                otherSymbols.setDecimalSeparator('.');
                df.setDecimalFormatSymbols(otherSymbols);
                responseMsg = RedCLSPreautorizationManager.peticionReemplazoPreautorizacion(df.format(amount), terminalData, transactionData);
                callback.onReemplazoFinished(responseMsg);
                break;

            case 5: // confirmación de preautorización
                // Confirmation writes the amount into the caller's transactionData object before
                // building the confirmation request, so that object is changed for the caller too.
                transactionData.setAmount(amount);
                RedCLSConfirmationData redCLSConfirmationData = new RedCLSConfirmationData(terminalData, transactionData);
                RedCLSConfirmationResponse redCLSConfirmationResponse = RedCLSPreautorizationManager.peticionConfirmacion(context.get(), redCLSConfirmationData);
                callback.onConfirmacionFinished(redCLSConfirmationResponse);
                break;
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // The generic text is kept for any tipoPago not matched below.
        String text = context.get().getResources().getString(R.string.processing);

        switch (tipoPago){
            case 6:
                text=context.get().getResources().getString(R.string.doingPreautoCancelation);
                break;
            case 3:
                text=context.get().getResources().getString(R.string.doingPreautoReplace);
                break;
            case 5:
                text=context.get().getResources().getString(R.string.doing_preautoConfirm);
                break;
        }

        dialog = new MyProgressDialog(context.get(), text, false);
        // The dialog can be dismissed by the user, but that does not stop the request running in
        // doInBackground.
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    protected void onPostExecute(Void result){
        super.onPostExecute(result);

        // Runs on the UI thread after doInBackground returns, so only after the callback method
        // has finished on the worker thread.
        dialog.cancel();

    }
}
