/*
 * Gathers the transactions between two dates from up to three sources and hands them, sorted, to a
 * callback. Cash entries come from the local database, card entries from paged physical-terminal
 * queries, and virtual-terminal entries from one query. `paymentMethod` picks the sources, with 0
 * selecting all of them, and `paymentType` is passed on to the response managers. Every source
 * appends to one shared list, which is sorted and returned. `onPostExecute` then hands that list
 * to the callback.
 */
package es.melvono.lorlavan.mPOS.movil.task;

import android.app.Activity;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.model.database.TransactionDAO;
import es.melvono.lorlavan.mPOS.movil.paysys.TPVPCTransactions;
import es.melvono.lorlavan.mPOS.movil.paysys.TPVVirtualTransactions;
import es.melvono.lorlavan.mPOS.movil.task.callback.SearchTransactionTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSDateVirtualQueryResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSQueryData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSVirtualQueryData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * @class SearchTransactionTask
 * @brief Clase con un hilo que net obtener todas trsnaccions en función de
 * los differentes parametros de configuración*
 *
 */

public class SearchTransactionTask extends AsyncTaskWithTimeout<Void, Void, ArrayList<Transaction>> {

    /** @brief Nombre del task*/
    public final String TAG = SearchTransactionTask.class.getName();

    /** @brief Callback de la llamada*/
    private SearchTransactionTaskCallback callback = null;
    /** @brief Fecha inicial de la busqueda. */
    private Date initialDate = null;
    /** @brief Fecha final de la busqueda.  */
    private Date finalDate = null;
    /** @brief Contexto de la aplicacion. */
    private Context context = null;
    /** @brief Datos de la aplicacion. */
    private MyApp myApp = null;
    /** @brief Tipo de pago*/
    private int paymentType = 0;
    /** @brief Metodo de pago*/
    private int paymentMethod = 0;

    /** @brief Número se pedido, opcional*/
    private String order;
    /** @brief Número de referencia de pago, opcional*/
    private String reference;
    /** @brief Boolean que indica si la búsqueda tan sólo debe hacer referencia al terminal actual*/
    private boolean showOnlyCurrentTerminal;

    /**
     *  @brief Constructor.
     *  @param[in] context          Context de la aplicacion.
     *  @param[in] initialDate      Fecha inicial .
     *  @param[in] finalDate        Fecha final.
     *  @param[in] paymentMethod    Metodo de pago
     *  @param[in] paymentType      Tipo de pago.
     *  @param[in] callback         Callback de fin de busqueda.
     */
    private SearchTransactionTask(Context context,
                                  Date initialDate,
                                  Date finalDate,
                                  int paymentMethod,
                                  int paymentType,
                                  SearchTransactionTaskCallback callback) {
        // The context must be an Activity, or this cast throws ClassCastException; the task gets a
        // 40-second timeout and the same callback is given to the superclass.
        super((Activity) context,40L, TimeUnit.SECONDS, callback);
        this.callback = callback;
        this.finalDate = finalDate;
        this.initialDate = initialDate;
        this.paymentMethod = paymentMethod;
        this.paymentType = paymentType;
        this.context = context;
        // The application object must be a MyApp instance, because it supplies the physical and
        // virtual terminals checked later.
        myApp = (MyApp)this.context.getApplicationContext();
    }

    /**
     *  @brief Constructor.
     *  @param[in] context                      Context de la aplicacion.
     *  @param[in] initialDate                  Fecha inicial .
     *  @param[in] finalDate                    Fecha final.
     *  @param[in] paymentMethod                Metodo de pago
     *  @param[in] paymentType                  Tipo de pago.
     *  @param[in] showOnlyCurrentTerminal      Flag identificativo respecto a si se debe mostrar tan solo transacciones del terminal actual.
     *  @param[in] callback                     Callback de fin de busqueda.
     *  @param[in] order                        Identificador de pedido, opcional.
     *  @param[in] reference                    Identificador de referencia de pago, opcional
     */
    public SearchTransactionTask(Context context,
                                 Date initialDate,
                                 Date finalDate,
                                 int paymentMethod,
                                 int paymentType,
                                 boolean showOnlyCurrentTerminal,
                                 SearchTransactionTaskCallback callback,
                                 String order,
                                 String reference) {
        // Shared fields are set through the private constructor first; `order`, `reference` and
        // the terminal flag are set only here, so this constructor is the only way to fill them.
        this(context,initialDate, finalDate, paymentMethod, paymentType, callback);
        this.order = order;
        this.reference = reference;
        this.showOnlyCurrentTerminal = showOnlyCurrentTerminal;
    }

    /**
     * @fn runInBackground
     * @brief Procedimiento en background.
     * @param[in] params  Parámetros del thread.
     * @return  Lista ordenada de las transacciones encontradas
     */
    @Override
    protected ArrayList<Transaction> runInBackground(Void... params) {
        ArrayList<Transaction> transactions = new ArrayList<Transaction>();

        //EFECTIVO
        if ((paymentMethod == 1 || paymentMethod == 0) && paymentType != 2){
            // Dates are passed as epoch milliseconds, so both dates must be non-null.
            List<Transaction> responseDAO = new TransactionDAO(context).getAllByDates(initialDate.getTime(), finalDate.getTime());
            // Text filtering is applied only when all methods are requested and at least one of
            // `order` and `reference` is given. An entry is kept if its cash reference is
            // non-empty and contains `reference`, or its concept is non-empty and contains
            // `order`. With `reference` equal to "", for example, every entry with a non-empty
            // cash reference matches, because any string contains "".
            if(paymentMethod == 0 && (order != null || reference != null)){
                for(Transaction currentTransaction : responseDAO){
                    if((currentTransaction.getReferenceCash().length() > 0 && currentTransaction.getReferenceCash().contains(reference)) || (currentTransaction.getConcepto().length() > 0 && currentTransaction.getConcepto().contains(order))){
                        transactions.add(currentTransaction);
                    }
                }
            }else{
                transactions.addAll(responseDAO);
            }

        }
        // Zero-based page index for the physical-terminal query; it lives outside the loop because
        // the loop condition reads it.
        int i = 0;

        //FISICO || TODOS LOS TIPOS
        if((paymentMethod == 2 || paymentMethod == 4 || paymentMethod == 0) && myApp.getTerminalTPVPC() != null){
            TPVPCTransactions tpvpcTransaction = new TPVPCTransactions(context);
            List<RedCLSTransactionData> responseTPVPC;
            RedCLSDateQueryResponse queryResponse = null;
            do{
                // A fresh list is made for each page, so the per-method filters below only remove
                // entries from the current page.
                responseTPVPC = new ArrayList<RedCLSTransactionData>();
                RedCLSQueryData queryData = new RedCLSQueryData(myApp.getTerminalTPVPC(), initialDate, finalDate, i);
                PreferencesMpos preferences = new PreferencesMpos(context);
                // The query covers more than this terminal only when the caller did not restrict
                // it and the stored terminal choice is not remembered.
                queryData.setCentralizada(!showOnlyCurrentTerminal && !preferences.getRememberTerminalChoice());
                if(reference.length() > 0) {
                    queryData.setInvoice(reference);
                }
                if(order.length() > 0) {
                    queryData.setOrderNum(order);
                }
                // Payment types 5 and 6 narrow the server query to one operation type; other types
                // leave it unset.
                if(paymentType == 5){
                    queryData.setOperationType("Preautorizacion");
                }
                if(paymentType == 6){
                    queryData.setOperationType("Confirmacion");
                }

                queryResponse = tpvpcTransaction.doTPVPCQuery(queryData);
                // Only a status of 0 adds results; any other status adds nothing for this page and
                // ends the loop.
                if(queryResponse.getStatus() == 0){
                    responseTPVPC.addAll(queryResponse.getTransactionDataList());

                    //TPVPC
                    if(paymentMethod == 4){
                        // The loop walks the server's list while removing from the separate copy,
                        // so the indexes stay valid. Only entries whose card brand is "99"
                        // survive, and a null brand counts as a mismatch.
                        for(int j = 0; j < queryResponse.getTransactionDataList().size();j++){
                            RedCLSTransactionData elem = (RedCLSTransactionData) queryResponse.getTransactionDataList().get(j);
                            if(elem.getCardBrand() == null || !elem.getCardBrand().equals("99")){
                                responseTPVPC.remove(elem);
                            }
                        }

                        transactions.addAll(tpvpcTransaction.manageTPVPCResponse(responseTPVPC, paymentType));
                    }
                    //FISICO
                    else if(paymentMethod == 2)
                    {
                        // This is the inverse of the filter above: entries with card brand "99"
                        // are removed, and entries with a null brand are kept.
                        for(int j = 0; j < queryResponse.getTransactionDataList().size();j++){
                            RedCLSTransactionData elem = (RedCLSTransactionData) queryResponse.getTransactionDataList().get(j);
                            if(elem.getCardBrand() != null && elem.getCardBrand().equals("99")){
                                responseTPVPC.remove(elem);
                            }
                        }

                        transactions.addAll(tpvpcTransaction.manageTPVPCResponse(responseTPVPC, paymentType));
                    }
                    //PREAUTORIZACION
                    else if(paymentMethod == 5)
                    {
                        // Entries are kept only if their brand is not "99" and their type equals
                        // "PREAUTORIZACION", ignoring case.
                        for(int j = 0; j < queryResponse.getTransactionDataList().size();j++){
                            RedCLSTransactionData elem = (RedCLSTransactionData) queryResponse.getTransactionDataList().get(j);
                            if(elem.getCardBrand() != null && elem.getCardBrand().equals("99")){
                                responseTPVPC.remove(elem);
                            } else if(!elem.getType().equalsIgnoreCase("PREAUTORIZACION")){
                                responseTPVPC.remove(elem);
                            }
                        }

                        transactions.addAll(tpvpcTransaction.manageTPVPCResponse(responseTPVPC, paymentType));
                    }
                    //CONFIRMACION
                    else if(paymentMethod == 6)
                    {
                        // Entries are kept only if their brand is not "99" and their type equals
                        // "CONFIRMACION", ignoring case.
                        for(int j = 0; j < queryResponse.getTransactionDataList().size();j++){
                            RedCLSTransactionData elem = (RedCLSTransactionData) queryResponse.getTransactionDataList().get(j);
                            if(elem.getCardBrand() != null && elem.getCardBrand().equals("99")){
                                responseTPVPC.remove(elem);
                            } else if(!elem.getType().equalsIgnoreCase("CONFIRMACION")){
                                responseTPVPC.remove(elem);
                            }
                        }

                        transactions.addAll(tpvpcTransaction.manageTPVPCResponse(responseTPVPC, paymentType));
                    }
                    else {
                        // No filter is applied: the page is passed to the response manager as the
                        // server returned it.
                        transactions.addAll(tpvpcTransaction.manageTPVPCResponse(queryResponse.getTransactionDataList(), paymentType));
                    }
                }
                // Paging goes on while the status is 0, pages remain, and the shared list holds
                // fewer than 100 entries, cash entries included. For example, with 5 pages of 40,
                // pages 0 to 2 give 120 entries and pages 3 and 4 are never requested.
                i++;
            } while(queryResponse.getStatus() == 0 && i < queryResponse.getTotalPages() && transactions.size() < 100);
            // Status -1 goes to the error callback. Any other non-zero status shows a dialog
            // instead, and either of its buttons passes on whatever was gathered before the
            // failure.
            if(queryResponse.getStatus() == -1){
                callback.onSearchFinishedWithError();
            }
            else if(queryResponse.getStatus() != 0){

                MyDialogFragment.instanceOneBoton(context.getString(R.string.info),
                        context.getString(R.string.errorLoadingMovements),
                        null,
                        new OnOneButtonCallback() {
                            @Override
                            public void onBackPressed() {
                                callback.onSearchFinished(transactions);
                            }

                            @Override
                            public void buttonAceptarPressed() {
                                callback.onSearchFinished(transactions);
                            }
                        }).show((AppCompatActivity) context);
            }
        }

        //TPV VIRTUAL
        if((paymentMethod == 3 || paymentMethod == 0) && myApp.getTerminalVirtual() != null){
            // The virtual terminal gets one query with no paging, order, reference or terminal
            // options.
            TPVVirtualTransactions tpvVirtualTransactions = new TPVVirtualTransactions(context);
            RedCLSVirtualQueryData queryData = new RedCLSVirtualQueryData(myApp.getTerminalVirtual(),
                    initialDate,
                    finalDate);
            // A RedCLSProcesoErroneoException is printed and swallowed, so results already
            // gathered from the other sources are still sorted and returned.
            try {
                RedCLSDateVirtualQueryResponse queryResponse = tpvVirtualTransactions.doTPVVirtualQuery(queryData);
                if(queryResponse.getStatus() == 0){
                    transactions.addAll(tpvVirtualTransactions.manageTPVVirtualResponse(queryResponse.getVirtualTransactionDataList(), paymentType));
                }

            } catch (RedCLSProcesoErroneoException e) {
                e.printStackTrace();
            }

        }
        // Sorting uses Transaction's natural order, so cash, physical and virtual entries end up
        // interleaved in one sequence.
        Collections.sort(transactions); //Ordenar los elementos.

        return transactions;
    }

    @Override
    protected void onPostExecute(ArrayList<Transaction> transactions) {
        super.onPostExecute(transactions);
        // The callback runs after the superclass's post-execute handling, and only when a non-null
        // list arrives.
        if(transactions != null){
            callback.onSearchFinished(transactions);
        }
    }
}
