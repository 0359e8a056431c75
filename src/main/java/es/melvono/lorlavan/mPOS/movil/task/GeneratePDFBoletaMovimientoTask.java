/*
 * Builds a receipt PDF on a background thread from one of four sources (a list of transactions, a
 * refund response, a single transaction, or a confirmation response) and passes the resulting file
 * to a callback. Each constructor fills only the fields for its source, and doInBackground tests
 * them in a fixed order: list, refund, transaction, then confirmation. The first non-null field
 * decides which LCGeneradorPDF method runs. onPreExecute shows a progress dialog, and
 * onPostExecute dismisses it and hands the file, which may be null, to the callback on the UI
 * thread.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;
import es.lorlavan.paysys.Operative.Managers.RedCLSConfirmationResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryTicketCloudResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.File;
import java.util.List;

public class GeneratePDFBoletaMovimientoTask extends
        AsyncTask<Void, Void, File> {

    /**
     * Used both for dialog resources and by every PDF builder call.
     */
    private Context context;
    private RedCLSTerminalData terminal = null;
    /**
     * When non-null, this field wins over every other source in doInBackground.
     */
    private List<Transaction> transactionList = null;
    /**
     * Read only when transactionList and refundResponse are both null.
     */
    private Transaction transaction;
    private RedCLSQueryTicketCloudResponse queryTicketCloud;
    private GeneratePDFBoletaTaskCallback callback;
    private String merchantName;
    private boolean isPrint;
    private MyProgressDialog dialog;
    private RedCLSRefundResponse refundResponse;
    private RedCLSConfirmationResponse confirmationResponse;
    /**
     * Card text printed on refund and confirmation receipts; the cloud-ticket constructor derives
     * it instead of taking it as an argument.
     */
    private String card;
    private String dateFrom;
    private String dateUntil;
    /**
     * Extra page text passed only to the transaction-list PDF; null unless the nine-argument
     * constructor is used.
     */
    private String textPage;

    public GeneratePDFBoletaMovimientoTask(Context context,
            List<Transaction> transactionList, RedCLSTerminalData terminal,
            String merchantName, GeneratePDFBoletaTaskCallback callback,
            String dateFrom, String dateUntil, boolean isPrint) {
        this.context = context;
        this.transactionList = transactionList;
        this.callback = callback;
        this.merchantName = merchantName;
        this.isPrint = isPrint;
        this.terminal = terminal;
        this.dateFrom = dateFrom;
        this.dateUntil = dateUntil;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            List<Transaction> transactionList, RedCLSTerminalData terminal,
            String merchantName, GeneratePDFBoletaTaskCallback callback,
            String dateFrom, String dateUntil, boolean isPrint,
            String textPage) {
        // Delegates so the list fields are set once, then adds the page text.
        this(context, transactionList, terminal, merchantName, callback,
                dateFrom, dateUntil, isPrint);
        this.textPage = textPage;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            Transaction transaction, String merchantName,
            GeneratePDFBoletaTaskCallback callback, boolean isPrint) {
        this.context = context;
        this.transaction = transaction;
        this.callback = callback;
        this.merchantName = merchantName;
        this.isPrint = isPrint;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            Transaction transaction, RedCLSTerminalData terminal,
            String merchantName, GeneratePDFBoletaTaskCallback callback,
            boolean isPrint, String card) {
        // Reuses the single-transaction constructor and then adds the terminal and card, which the
        // tipo 0 refund path needs.
        this(context, transaction, merchantName, callback, isPrint);
        this.terminal = terminal;
        this.card = card;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            RedCLSConfirmationResponse confirmationResponse,
            GeneratePDFBoletaTaskCallback callback, String card) {
        this.context = context;
        this.callback = callback;
        // Confirmation receipts are always built in print mode, whatever the caller wants.
        this.isPrint = true;
        this.confirmationResponse = confirmationResponse;
        this.card = card;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            Transaction transaction, RedCLSTerminalData terminal,
            String merchantName, GeneratePDFBoletaTaskCallback callback,
            boolean isPrint, RedCLSRefundResponse refundResponse, String card) {
        // This sets transaction as well, but doInBackground tests refundResponse first, so the
        // refund PDF is produced instead of the transaction one.
        this(context, transaction, merchantName, callback, isPrint);
        this.terminal = terminal;
        this.refundResponse = refundResponse;
        this.card = card;
    }

    public GeneratePDFBoletaMovimientoTask(Context context,
            Transaction transaction,
            RedCLSQueryTicketCloudResponse queryTicketCloud,
            RedCLSTerminalData terminal,
            String merchantName,
            GeneratePDFBoletaTaskCallback callback,
            boolean isPrint) {
        this.context = context;
        this.queryTicketCloud = queryTicketCloud;
        this.transaction = transaction;
        this.terminal = terminal;
        this.merchantName = merchantName;
        this.callback = callback;
        this.isPrint = isPrint;
        // queryTicketCloud and its transaction data must be non-null here, because the card is
        // read at construction time.
        this.card = queryTicketCloud.getTransactionData().getCard();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            dialog = new MyProgressDialog(context,
                    this.context.getResources().getString(
                            R.string.generatingTicket), false);
            dialog.show();
        } catch (Exception e) {
            // If the dialog cannot be created or shown, the same message appears as a long toast
            // instead.
            Toast.makeText(
                    context,
                    this.context.getResources().getString(
                            R.string.generatingTicket), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected File doInBackground(Void... params) {
        // Generar Pdf
        File file = null;
        // The order of these checks is the precedence between sources. For example, a task built
        // with both a transaction and a refundResponse takes the second branch.
        if (transactionList != null) {

            file = LCGeneradorPDF.createPDFTransactionList(context,
                    transactionList, terminal, dateFrom, dateUntil, isPrint,
                    textPage);

        } else if (refundResponse != null) {
            file = LCGeneradorPDF.createPDFRefund(context, refundResponse,
                    terminal, card, isPrint);
        } else if (transaction != null) {

            /**
             * Tipo de transaccion:
             * 0-Pago contacto
             * 1-Comercio Virtual
             * 2-Efectivo
             */
            if (transaction.getTipo() == 0) {
                // The transaction's own data supplies the operative type that splits refunds from
                // duplicates.
                RedCLSTransactionData redCLSTransactionData = transaction
                        .getRedCLSTransactionData();
                String operativeType = redCLSTransactionData.getType();

                // If Devolución
                if (operativeType.equalsIgnoreCase("Devolucion")) {
                    // A type equal to "Devolucion" in any letter case produces a refund receipt
                    // using the card given to the constructor.
                    file = LCGeneradorPDF.createPDFRefundPC(context, transaction.getRedCLSTransactionData(),
                            terminal, isPrint, card);
                } else {
                    // When a cloud ticket was supplied, its transaction data replaces the local
                    // record in the duplicate.
                    if (queryTicketCloud != null) {
                        file = LCGeneradorPDF.createPDFDuplicado(context, queryTicketCloud.getTransactionData(),
                                terminal, isPrint);
                    } else {
                        file = LCGeneradorPDF.createPDFDuplicado(context,
                                redCLSTransactionData, terminal, isPrint);
                    }
                }
            } else if (transaction.getTipo() == 1) {
                file = LCGeneradorPDF.createPDFVirtual(context, transaction,
                        terminal, isPrint);
            } else if (transaction.getTipo() == 2) {
                // Cash receipts use the merchant name instead of the terminal data.
                file = LCGeneradorPDF.createPDFCash(context, transaction,
                        merchantName, isPrint);
            }
        } else if (confirmationResponse != null) {
            file = LCGeneradorPDF.createPDFConfirmation(context, merchantName,
                    confirmationResponse, card, isPrint);
        }

        // Stays null when no source is set or tipo is not 0, 1 or 2, and the callback then
        // receives null.
        return file;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // Runs on the UI thread after the PDF is built, so the dialog closes before the caller
        // acts on the file.
        dialog.dismiss();
        callback.onGeneratedBoleta(result);
    }


}
