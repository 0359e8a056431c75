/*
 * Runs a card payment or a card-read refund on a PIN pad, using the amount, invoice and operative
 * passed in the fragment arguments. When the view is created it pays at once if the pad is already
 * initialized. Otherwise it goes from connectWithPinPad to initPinpad to payWithPinPad, retrying
 * the connection while the attempt counter allows. Background tasks report back through
 * PagoPinpadCallback into finishPayment or onDevolucionSinOriginalFinished. These store the
 * response in the ShoppingCart singleton and notify the host activity, or map the status code to a
 * message for cardPaymentErrorExit, which ends the activity with RESULT_CANCELED. showDCCView
 * blocks its calling thread on a shared monitor until currencySelected supplies the chosen
 * currency.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.paysys.ConnectWithPinPad;
import es.melvono.lorlavan.mPOS.movil.paysys.PaysysUtils;
import es.melvono.lorlavan.mPOS.movil.paysys.callback.ConnectWithPinpadCallback;
import es.melvono.lorlavan.mPOS.movil.paysys.callback.InitPinpadCallback;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaTask;
import es.melvono.lorlavan.mPOS.movil.task.PagoPinpadTask;
import es.melvono.lorlavan.mPOS.movil.task.RefundWithRead;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.task.callback.PagoPinpadCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.DCC_Dialogo;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment.BasePayingFragment;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.melvono.lorlavan.mPOS.movil.utils.RootUtil;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.lorlavan.paysys.logger.Logger;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

public class CardFragment extends BasePayingFragment implements PagoPinpadCallback {

    /**
     * counter is incremented before each connection attempt and checked with "counter >
     * MAX_NUM_RETRIES". With 1, the first failure (counter 1) retries and the second failure
     * (counter 2) exits. counter is never reset here, so reconnections triggered by status
     * 1009/1018/1013 use up the same budget.
     */
    private static final int MAX_NUM_RETRIES = 1;
    private MyApp app;
    private ConnectWithPinPad connectWithPinPad;
    /**
     * Written by currencySelected and read by showDCCView once its wait on flag is released.
     */
    private String monedaSeleccionada;
    private Context context;
    private PreferencesMpos mposPref;
    /**
     * Decimal amount from AmountFormatUtil, built from the integer argument; used both for the
     * on-screen total and for the pinpad operations.
     */
    private double amountToManage;
    private int counter;
    /**
     * 2 runs a refund with card read, 1 sets payment type 2 on the card data, and any other value
     * makes a plain payment.
     */
    private int selectedOperative;
    private String invoiceReceived;
    /**
     * Progress dialog, only created when the device is not all-in-one; dismissed when the result
     * arrives.
     */
    private MyProgressDialog dialog;
    /**
     * Monitor shared by the blocking wait in showDCCView and the notify calls in currencySelected
     * and in the dialog-show failure path.
     */
    private final Object flag;

    public CardFragment() {
        super();
        invoiceReceived = null;
        connectWithPinPad = null;
        context = null;
        counter = 0;
        dialog = null;
        flag = new Object();
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        app = (MyApp) Objects.requireNonNull(context.getApplication());
        // A new pinpad helper is bound to the host activity, and this fragment registers itself so
        // the helper can reach showDCCView.
        this.connectWithPinPad = new ConnectWithPinPad((AppCompatActivity) context);
        this.connectWithPinPad.setCardFragment(this);
        this.context = context;
        // On a rooted device that the app does not support, the user is told the operation cannot
        // be done and the host activity is finished.
        if (RootUtil.isDeviceRooted() && !app.isDeviceSupported()) {
            Toast.makeText(this.context, getResources().getString(R.string.cantDoOperation), Toast.LENGTH_LONG).show();
            Objects.requireNonNull(getActivity()).finish();
        }
    }

    /**
     * The argument keys must match the ones onCreateView reads back.
     */
    public static CardFragment newInstance(int amount, String invoice, int selectedOperative) {
        CardFragment cardFragment = new CardFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amount);
        arguments.putInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);
        arguments.putString("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", invoice);
        cardFragment.setArguments(arguments);
        return cardFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers this instance with the helper on every resume. Preferences are created
        // here; cardPaymentErrorExit creates them itself if onResume has not run yet.
        connectWithPinPad.setCardFragment(this);
        mposPref = new PreferencesMpos(Objects.requireNonNull(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        app = (MyApp) Objects.requireNonNull(getActivity()).getApplication();
        View view = inflater.inflate(R.layout.fragment_card, parent, false);
        AmountFormatUtil amountFormatUtil = new AmountFormatUtil();
        Toolbar toolbar = view.findViewById(R.id.tool_bar);
        int amount;
        // getArguments is dereferenced directly, so the fragment is expected to come from
        // newInstance.
        selectedOperative = getArguments().getInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE");
        amount = getArguments().getInt("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT");
        invoiceReceived = getArguments().getString("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE");
        TextView instructions = view.findViewById(R.id.instructions);
        // All-in-one devices get different PIN-entry instructions.
        if(app.isAllinOneDevice()){
            instructions.setText(getResources().getString(R.string.insert_pin_pinpadCastles));
        }
        TextView amountText = view.findViewById(R.id.txt_total_amount);
        amountToManage = amountFormatUtil.getAmountAsDouble(amount);
        // Locale.US with %.2f always gives a dot separator and two decimals, e.g. 12.5 is shown as
        // 12.50.
        amountText.setText("" + String.format(Locale.US, "%.2f", amountToManage));
        // The payment flow starts from onCreateView. Exceptions are only logged and the view is
        // still returned, so no error exit happens here.
        try {
            if (connectWithPinPad.isInitialized()) {
                connectWithPinPad.setActivity((AppCompatActivity) context);
                payWithPinPad(context);
            } else {
                connectWithPinPad();
            }
        } catch(Exception e) {
            Log.e("CardFragment", "Imposible continuar con la transaccion");
        }
        return view;
    }

    /**
     * Chooses the operation from selectedOperative and starts it as a background task whose result
     * comes back through the PagoPinpadCallback methods. Any exception while building it ends with
     * error 1008.
     */
    private void payWithPinPad(Context context) {
        try {
            if (selectedOperative == 2) {
                //Refund
                RefundWithRead refundWithRead = new RefundWithRead(app.getRedCLSPinPadManager(), amountToManage, this);
                refundWithRead.execute();
            } else {
                // A null or empty invoice is replaced by a generated reference and kept in the
                // field, so a reconnect that calls payWithPinPad again reuses the same reference.
                if(invoiceReceived == null || invoiceReceived.length() == 0){
                    this.invoiceReceived = PaysysUtils.generateReference();
                }
                RedCLSOperativeWithCardData redCLSOperativeWithCardData = new RedCLSOperativeWithCardData(amountToManage, invoiceReceived);
                if (selectedOperative == 1) {
                    redCLSOperativeWithCardData.setTipoPago(2);
                }
                if(!app.isAllinOneDevice()) {
                    // The dialog is cancelable, and finishPayment or the refund handler dismisses
                    // it once a result arrives.
                    dialog = new MyProgressDialog(context, getString(R.string.doing_payment_pinpad), false);
                    dialog.setCancelable(true);
                    dialog.show();
                }
                PagoPinpadTask pagoPinpadTask = new PagoPinpadTask(context, redCLSOperativeWithCardData, this);
                pagoPinpadTask.execute();
            }
        }catch(Exception e){
            cardPaymentErrorExit(getResources().getString(R.string.error_general), 1008);
        }
    }

    private void connectWithPinPad() {
        // Counts attempts across the whole fragment lifetime; see MAX_NUM_RETRIES.
        counter++;
        if (app.getRedCLSPinPadManager() != null) {
            // Any open connection is closed before a new connect starts.
            app.getRedCLSPinPadManager().cerrarConexiones();
        }
        connectWithPinPad.connectPinpad(new ConnectWithPinpadCallback() {

            @Override
            public void onPinpadConnectionSucessful() {
                initPinpad();
            }

            @Override
            public void onPinpadConnectionError(String errorMsg) {
                // Either the retries are used up or the fragment is detached. In the detached case
                // it stops silently, without an error exit or closing connections.
                if (counter > MAX_NUM_RETRIES || !isAdded()) {
                    try {
                        if (isAdded()) {
                            cardPaymentErrorExit(getString(R.string.error_communication_with_pinpad_failed) + ":" + errorMsg, 1009);
                            if (app.getRedCLSPinPadManager() != null) {
                                app.getRedCLSPinPadManager().cerrarConexiones();
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("error conexión pinpad", "No se ha podido comunicar con el dispositivo", ex);
                    }

                } else {
                    // Closes the failed connection, then recursively starts a new attempt, which
                    // increments counter again.
                    if (app.getRedCLSPinPadManager() != null) {
                        app.getRedCLSPinPadManager().cerrarConexiones();
                    }
                    connectWithPinPad();
                }
            }
        });
    }

    private void initPinpad() {
        // On success it rebinds the activity and pays. On failure it exits with 1013 only if the
        // fragment is still added, but it closes connections either way.
        connectWithPinPad.initPinpad(context, new InitPinpadCallback() {
            @Override
            public void onInitPinpadSucessfully() {
                connectWithPinPad.setActivity((AppCompatActivity) context);
                payWithPinPad(context);
            }

            @Override
            public void onInitPinpadError(String errorMsg, int errorCode) {
                if (isAdded()) {
                    cardPaymentErrorExit(getString(R.string.error_initpinpad_failed), 1013);
                }
                if (app.getRedCLSPinPadManager() != null) {
                    app.getRedCLSPinPadManager().cerrarConexiones();
                }
            }
        });
    }

    @Override
    public void onPagoPinpadFinished(RedCLSOperativeWithCardResponse redCLSOperativeWithCardResponse) {
        finishPayment(redCLSOperativeWithCardResponse);
    }

    @Override
    public void onDevolucionSinOriginalFinished(RedCLSRefundResponse redCLSRefundResponse) {
        try {
            if(!app.isAllinOneDevice()) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            if(redCLSRefundResponse != null){
                // A refund succeeds only when status is 0 and the result is not "DENEGADA". The
                // response is then stored in the cart, and the activity is notified with 1, or
                // app.getControlAfterTicketCopy is called on all-in-one devices.
                if(redCLSRefundResponse.getStatus() == 0) {
                    if (!"DENEGADA".equals(redCLSRefundResponse.getResult())) {
                        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                        ShoppingCart.getInstance().setRedCLSRefundResponse(redCLSRefundResponse);
                        if(!app.isAllinOneDevice()) {
                            activityCallback.onPaymentFinished(1);
                        }else{
                            app.getControlAfterTicketCopy();
                        }
                    } else {
                        // Status is 0 in this branch, so the error code stays 1008.
                        int error = 1008;
                        if (redCLSRefundResponse.getStatus() != 0) {
                            error = redCLSRefundResponse.getStatus();
                        }else{
                            error = 1008;
                        }
                        cardPaymentErrorExit(getActivity().getResources().getString(R.string.transaction_denied), error);
                    }
                }else{
                    // These connection statuses show a retry toast and restart connect, init and
                    // pay. Because selectedOperative is still 2, the refund is repeated.
                    if(redCLSRefundResponse.getStatus()==1009||redCLSRefundResponse.getStatus()==1018||redCLSRefundResponse.getStatus()==1013) {
                        Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.error_connecting_pinpad_retrying) + redCLSRefundResponse.getStatus() +
                                ":" + getActivity().getResources().getString(R.string.error_communication_with_pinpad_failed), Toast.LENGTH_SHORT).show();
                        connectWithPinPad();
                    }else if (redCLSRefundResponse.getStatus()==117){
                        cardPaymentErrorExit(getActivity().getString(R.string.error_incorrect_pin), redCLSRefundResponse.getStatus());
                    } else if (redCLSRefundResponse.getStatus()==1006||redCLSRefundResponse.getStatus()==1008){
                        cardPaymentErrorExit(getActivity().getResources().getString(R.string.transaction_denied), redCLSRefundResponse.getStatus());
                    }else if (redCLSRefundResponse.getStatus()==1055){
                        cardPaymentErrorExit(getActivity().getResources().getString(R.string.noManualEntryEnabled), redCLSRefundResponse.getStatus());
                    } else {
                        // Fallback: the general message plus msgKO when present, code 1008.
                        // Statuses 1005 and 1015 instead use the unrealized-operation message
                        // without msgKO and code 1005.
                        String errorMessage =  app.getCurrentActivity().getString(R.string.error_general);
                        if(redCLSRefundResponse.getMsgKO() != null){
                            errorMessage+=": "+redCLSRefundResponse.getMsgKO();
                        }
                        int error = 1008;
                        if (redCLSRefundResponse.getStatus()==1005||redCLSRefundResponse.getStatus()==1015) {
                            error = 1005;
                            errorMessage = app.getCurrentActivity().getString(R.string.error_unrealized_operation);
                        }
                        cardPaymentErrorExit(errorMessage, error);
                    }
                }
            }else {
                // A null refund response exits with code 1005.
                cardPaymentErrorExit(app.getCurrentActivity().getString(R.string.error_general), 1005);
            }
        }catch(Exception ex){
            // Any exception during this mapping is only logged, and the activity is left open.
            Log.e("error mostrando mensaje", "no se ha podido mostrar el mensaje respuesta erronea", ex);
        }
    }

    /**
     * Handles a card payment result with the same status table as the refund handler. An approved
     * sale additionally starts receipt PDF generation and may request a signature.
     */
    private void finishPayment(RedCLSOperativeWithCardResponse response){
        try {
            if (!app.isAllinOneDevice()) {
                dialog.dismiss();
            }
            if (response != null) {
                if (response.getStatus() == 0) {
                    // For an approved sale the activity result is set to OK and the transaction
                    // data is stored in the cart. The receipt PDF is generated asynchronously, and
                    // its path is saved in preferences when generation finishes.
                    if (!"DENEGADA".equals(response.getTransactionData().getResult())) {
                        Objects.requireNonNull(getActivity()).setResult(Activity.RESULT_OK);
                        RedCLSTransactionData redCLSTransactionData = response.getTransactionData();
                        ShoppingCart.getInstance().setRedCLSTransactionData(redCLSTransactionData);
                        GeneratePDFBoletaTask generatePDFBoletaTask = new GeneratePDFBoletaTask(getActivity(), app.getTerminalTPVPC(), redCLSTransactionData, ShoppingCart.getInstance().getSignature(), new GeneratePDFBoletaTaskCallback() {
                            @Override
                            public void onGeneratedBoleta(File invoice) {
                                mposPref.setLstinvoice(invoice.getPath());
                            }

                        }, true);
                        generatePDFBoletaTask.execute();
                        // A signature is requested only when the PIN was not verified, the receipt
                        // is not customer-only, the device is not all-in-one and the pinpad does
                        // not allow signing. With all four true it calls onSignatureRequired(1).
                        if (!(redCLSTransactionData.isPinAuthenticated() || redCLSTransactionData.getReciboSoloCliente()) && !app.isAllinOneDevice() && !redCLSTransactionData.permiteFirmaPinpad()) {
                            activityCallback.onSignatureRequired(1);
                        } else {
                            // When isCastles1000F is true, control passes to
                            // app.getControlAfterTicketCopy instead of the activity callback.
                            if(!app.isCastles1000F()) {
                                activityCallback.onPaymentFinished(1);
                            }else{
                                app.getControlAfterTicketCopy();
                            }
                        }
                    } else {
                        // For a denied sale the code is the parsed response code, e.g. "05"
                        // becomes 5, or 1008 when it is null. A non-numeric code throws and ends
                        // in the logging catch below.
                        int error = 1008;
                        if (response.getTransactionData().getResponseCode() != null) {
                            error = Integer.parseInt(response.getTransactionData().getResponseCode());
                        }
                        cardPaymentErrorExit(getActivity().getResources().getString(R.string.transaction_denied), error);
                    }
                } else if (response.getStatus() == 1009 || response.getStatus() == 1018 || response.getStatus() == 1013) {
                    Toast.makeText(getActivity(), Objects.requireNonNull(getActivity()).getString(R.string.error_connecting_pinpad_retrying) + response.getStatus() +
                            ":" + getActivity().getResources().getString(R.string.error_communication_with_pinpad_failed), Toast.LENGTH_SHORT).show();
                    connectWithPinPad();
                } else if (response.getStatus() == 117) {
                    cardPaymentErrorExit(getActivity().getString(R.string.error_incorrect_pin), response.getStatus());
                } else if (response.getStatus() == 1006 || response.getStatus() == 1008) {
                    cardPaymentErrorExit(getActivity().getResources().getString(R.string.transaction_denied), response.getStatus());
                } else if (response.getStatus() == 1055) {
                    cardPaymentErrorExit(getActivity().getResources().getString(R.string.noManualEntryEnabled), response.getStatus());
                } else {
                    String errorMessage = app.getCurrentActivity().getString(R.string.error_general);
                    // Fallback code 1008 with the general message, unless the status is 1005/1015
                    // (code 1005) or the transaction data says "DENEGADA" (its parsed response
                    // code).
                    int errorResponse = 1008;
                    if (response.getStatus() == 1005 || response.getStatus() == 1015) {
                        errorMessage = app.getCurrentActivity().getString(R.string.error_unrealized_operation);
                        errorResponse = 1005;
                    } else if (response.getTransactionData() != null && "DENEGADA".equals(response.getTransactionData().getResult())) {
                        errorMessage = app.getCurrentActivity().getString(R.string.transaction_denied);
                        errorResponse = Integer.parseInt(response.getTransactionData().getResponseCode());
                    }
                    cardPaymentErrorExit(errorMessage, errorResponse);
                }
            } else {
                // A null payment response exits with code 1005.
                cardPaymentErrorExit(app.getCurrentActivity().getString(R.string.error_general), 1005);
            }
        }catch(Exception ex){
            Log.e("error mostrando mensaje", "no se ha podido mostrar el mensaje respuesta erronea", ex);
        }
    }

    /**
     * Ends the operation with an error. msg and state travel as ERROR_MSG and STATE extras in the
     * canceled result. App-to-app operations log and finish directly. Other operations first show
     * the message, then go through cancelOperation.
     */
    public void cardPaymentErrorExit(String msg, int state) {
        // OPERACION CON ERROR -> SE TERMINA LA OPERACION
        Intent i = new Intent();
        i.putExtra("ERROR_MSG", msg);
        i.putExtra("STATE", state);
        // Can be called before onResume, for example from a connection callback, so preferences
        // may still be null.
        if(mposPref == null){
            mposPref = new PreferencesMpos(Objects.requireNonNull(getActivity()));
        }
        if (mposPref.isApp2AppOperation()) {
            Logger.writeToFile("Pago Finalizado con error: " + state + " -->" + msg);
            getActivity().setResult(Activity.RESULT_CANCELED, i);
            getActivity().finish();
        } else {
            String addErrorCode = "";
            // The code is appended to the message for every state except 1008 and 1005, e.g. state
            // 117 gives "msg (117)".
            if(state != 1008 &&state != 1005) {
                addErrorCode = " ("+state+")";
            }
            // All-in-one devices show a toast and cancel at once. Other devices show a one-button
            // dialog, and both accept and back cancel with the same intent.
            if(app.isAllinOneDevice()){
                Toast.makeText(getActivity(), msg+addErrorCode, Toast.LENGTH_LONG).show();
                cancelOperation(i);
            }else {
                MyDialogFragment.instanceOneBoton(msg+addErrorCode, new OnOneButtonCallback() {
                    @Override
                    public void buttonAceptarPressed() {
                        cancelOperation(i);
                    }

                    @Override
                    public void onBackPressed() {
                        cancelOperation(i);

                    }

                }).show((AppCompatActivity) getActivity());
            }
        }
    }

    private void cancelOperation(Intent i) {

        // The shopping cart is reset before the activity ends, on every path through this method.
        ShoppingCart.shoppingCartFinished();
        // Skips finishing when the fragment is detached or the activity is already finishing,
        // which also guards against double calls from the dialog.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Logger.writeToFile("OperacionCancelada, finaliza sin devolver resultado ");
            getActivity().setResult(Activity.RESULT_CANCELED, i);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
        }
    }
    /**
     * Called by the pinpad helper during the payment, it returns the currency chosen in the DCC
     * dialog. It must run off the UI thread, because it blocks on flag while the dialog is shown
     * on the UI thread. Blocking that thread here would leave the dialog unusable.
     */
    public String showDCCView(RedCLSDccSelectionData data, AppCompatActivity activity){

        final String originalAmount = data.getOriginalAmount();
        final String monedaOriginal = data.getOriginalCurrency();
        final String currencyChangeAmount = data.getCurrencyChangeAmount();
        final String currencyChangeCode = data.getCurrencyChangeCode();
        final String currencyChangeName = data.getCurrencyChangeName();
        final String currencyChangeSymbol = data.getCurrencyChangeSymbol();
        final String percentageCommission = data.getPercentageCommission();
        final String currencyRateWithCommission = data.getCurrencyRateWithCommission();
        final String nameEntTermAct = data.getNameEntTermAct();
        final DCC_Dialogo dialogoDCC;
        // With the ECB percentage flag the dialog takes the whole selection object. Otherwise it
        // receives the individual fields read above.
        if(data.isPorcentajeECB()) {
            dialogoDCC = DCC_Dialogo.newInstance(data);
        }else{
            dialogoDCC = DCC_Dialogo.newInstance(originalAmount, monedaOriginal, currencyChangeAmount, currencyChangeCode, currencyChangeName, currencyChangeSymbol, percentageCommission, currencyRateWithCommission, nameEntTermAct);
        }
        // The dialog keeps this fragment so it can call currencySelected, which releases the wait
        // below.
        dialogoDCC.setCardFragment(this);
        activity.runOnUiThread(new Runnable() {


            @Override
            public void run() {
                try {
                    // Shown through the app's current activity rather than the activity argument.
                    dialogoDCC.show((((AppCompatActivity)app.getCurrentActivity())).getSupportFragmentManager(), "dialogo");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    // If the dialog cannot be shown, the original currency is chosen, so the
                    // operation continues without conversion.
                    currencySelected(monedaOriginal);
                    Log.e("Excepcion", "no se puede mostrar dialog DCC, envio moneda original");
                    synchronized (flag) {
                        flag.notify();
                    }
                }

            }
        });
        // Bloquea hasta que se selecciona la moneda en el dialog DCC
        try {
            synchronized (flag) {
                // Released by notify in currencySelected or in the failure path above.
                flag.wait();
            }
        } catch (InterruptedException e) {
            // On interruption it returns whatever monedaSeleccionada holds at that moment, which
            // may be null or a value from an earlier call.
            return monedaSeleccionada;
        }
        return monedaSeleccionada;
    }


    public void currencySelected(String argumentos){
        // The field is set before notify, so the waiting thread reads the new value when it wakes.
        monedaSeleccionada = argumentos;
        synchronized (flag) {
            flag.notify();
        }
    }
}
