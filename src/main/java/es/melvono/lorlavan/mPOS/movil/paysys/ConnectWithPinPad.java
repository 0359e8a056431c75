/*
 * Connects the app to a card pinpad through the payment SDK and passes the SDK's callbacks on to
 * the screens that asked for them. connectPinpad picks a connection configuration for the device,
 * builds a RedCLSPinPadManager with this object as listener and stores it in MyApp. The SDK then
 * calls conexionPinPadRealizada or pinPadNoEncontrado, which close the progress dialog and report
 * to the ConnectWithPinpadCallback. initPinpad runs InitPinPadTask on the stored manager, so it
 * needs that manager to exist first. The connect and init flows share the dialog field, and DCC
 * currency choices go to the CardFragment set through setCardFragment.
 */
package es.melvono.lorlavan.mPOS.movil.paysys;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.paysys.callback.ConnectWithPinpadCallback;
import es.melvono.lorlavan.mPOS.movil.paysys.callback.DccCallback;
import es.melvono.lorlavan.mPOS.movil.paysys.callback.InitPinpadCallback;
import es.melvono.lorlavan.mPOS.movil.task.InitPinPadTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.InitPinpadTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.CardFragment;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDccSelectionData;
import es.lorlavan.paysys.Operative.Managers.RedCLSDeferPaymentData;
import es.lorlavan.paysys.Operative.Managers.RedCLSInitPinPadResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSPinPadManager;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;

public class ConnectWithPinPad implements RedCLSPinPadInterface, InitPinpadTaskCallback, DccCallback {

    /**
     * Monitor that currencySelected notifies after storing a currency chosen by the user.
     */
    private final Object flag = new Object();
    private ConnectWithPinpadCallback callbackConnection = null;
    private InitPinpadCallback initPinpadCallback = null;
    private AppCompatActivity activity;
    private MyProgressDialog dialog = null;
    /**
     * Last currency code chosen for a DCC payment, set from the fragment's return value or from
     * currencySelected.
     */
    private String monedaSeleccionada = null;
    private CardFragment cardFragment;
    private MyApp myApp;


    public ConnectWithPinPad(AppCompatActivity activity) {
        this.activity = activity;
        this.myApp = ((MyApp)activity.getApplicationContext());
    }

    public void setCardFragment(CardFragment cardFragment) {
        this.cardFragment = cardFragment;
    }

    /**
     * Only the activity used for dialogs and strings changes; myApp is kept, since it comes from
     * the application context.
     */
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    public boolean isInitialized() {
        // True only when a manager has been stored and it reports a live connection; a stored
        // manager whose connection failed gives false.
        return myApp.getRedCLSPinPadManager() != null &&
                myApp.getRedCLSPinPadManager().isPinPadConnected();
    }

    public void connectPinpad(ConnectWithPinpadCallback callbackConnection) {

        this.callbackConnection = callbackConnection;
        // Without the TPVPC terminal data the manager cannot be built. In that case the caller
        // gets an error and no dialog is shown.
        if (myApp.getTerminalTPVPC() != null) {

            // Default configuration of type 0 with no serial number; it is used only if no branch
            // below replaces it.
            RedCLSConfigurationPinPadData pinPadData = new RedCLSConfigurationPinPadData(0);
            try {
                // The dialog is not created while the activity is finishing, so dialog can stay
                // null; the callbacks check for null before dismissing.
                if (!activity.isFinishing()) {
                    dialog = new MyProgressDialog(activity, activity.getString(R.string.connecting_with_pinpad), false);
                    dialog.show();
                }
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                RedCLSPinPadManager pinPadManager;
                // All-in-one devices get a type 2 configuration with a host and port chosen by
                // manufacturer or model string, and some branches first turn Bluetooth off. Other
                // devices get type 0 with the pinpad serial number kept in MyApp.
                if(myApp.isAllinOneDevice()) {
                    if (Build.MANUFACTURER.equalsIgnoreCase("Castles") ||
                            Build.MODEL.contains("Yello") || Build.MODEL.contains("Y7") ||
                            Build.MANUFACTURER.equalsIgnoreCase("Freescale")) {
                        pinPadData = new RedCLSConfigurationPinPadData(2, "localhost",
                                9876);
                    } else if(Build.MODEL.contains("Carbon")){
                        mBluetoothAdapter.disable();
                        pinPadData = new RedCLSConfigurationPinPadData(2);
                        pinPadData.setAddrDestination("192.168.50.2");
                        pinPadData.setDestPort(9876);
                    }else if (Build.MANUFACTURER.equalsIgnoreCase("LANDI")) {
                        mBluetoothAdapter.disable();
                        pinPadData = new RedCLSConfigurationPinPadData(2, "localhost",
                                5000);
                    }else if(Build.MODEL.equalsIgnoreCase("X990")){
                        mBluetoothAdapter.disable();
                        pinPadData = new RedCLSConfigurationPinPadData(2, "localhost",
                                5556);
                    } else {
                        // When no known model matches, the caller receives an error, but the code
                        // goes on and builds the manager with the default configuration from
                        // above.
                        this.callbackConnection.onPinpadConnectionError(activity.getString(R.string.error_no_pinpad_added));
                    }
                }else {
                    pinPadData = new RedCLSConfigurationPinPadData(0,
                            myApp.getNumSerialPinPad());
                }

                pinPadManager = new RedCLSPinPadManager(this,
                        pinPadData,
                        myApp.getTerminalTPVPC());

                // If the new manager already reports a connection, that connection is closed
                // first, so connectWithPinPad starts without one.
                if (pinPadManager.isPinPadConnected()) {
                    pinPadManager.cerrarConexiones();
                }
                // The outcome is reported through conexionPinPadRealizada or pinPadNoEncontrado;
                // storing the manager in MyApp lets isInitialized and initPinpad reach it.
                pinPadManager.connectWithPinPad();
                myApp.setRedCLSPinPadManager(pinPadManager);

            } catch (Exception e) {
                // Any setup failure is logged. For one manufacturer, a second manager with a fixed
                // socket configuration is then built, connected and stored in its place.
                Log.e("Exception connecting", e.getLocalizedMessage());
                if (Build.MANUFACTURER.equals("Castles")) {
                    RedCLSConfigurationPinPadData pinPadDataCastle = new RedCLSConfigurationPinPadData(2, "10.0.2.2 ", 9876);
                    RedCLSPinPadManager pinPadManagerC = new RedCLSPinPadManager(this,
                            pinPadDataCastle,
                            myApp.getTerminalTPVPC());
                    pinPadManagerC.connectWithPinPad();
                    myApp.setRedCLSPinPadManager(pinPadManagerC);
                }
            }
        }else {
            this.callbackConnection.onPinpadConnectionError(activity.getString(R.string.error_login_tpvpc_terminal));
        }
    }

    /**
     * Method that starts the task to Initialize the Pinpad against the server
     *
     * @param context            Context
     * @param initPinpadCallback for callbacks.
     */
    public void initPinpad(Context context, InitPinpadCallback initPinpadCallback) {
        // Takes the manager stored by connectPinpad; the callback is saved so OnPinpadResponse can
        // report the result to it.
        RedCLSPinPadManager pinPadManager = ((MyApp) activity.getApplicationContext()).getRedCLSPinPadManager();
        this.initPinpadCallback = initPinpadCallback;

        try {
            // A dialog that cannot be shown is only logged, and the initialisation still runs.
            dialog = new MyProgressDialog(activity, context.getString(R.string.connecting_with_pinpad_server), false);
            dialog.show();
        }catch (Exception e){
            Log.e("initPinpad", "cannot show dialog");
        }
        // The task works on the stored manager and gets this object as its callback.
        InitPinPadTask initPinPadTask = new InitPinPadTask(pinPadManager, this);
        initPinPadTask.execute();
    }

    @Override
    public Context getContext() {
        // The SDK is given the application context, not the activity.
        return activity.getApplicationContext();
    }

    @Override
    public void conexionPinPadRealizada() {
        // dialog can be null when the activity was finishing during connectPinpad.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        callbackConnection.onPinpadConnectionSucessful();
    }

    @Override
    public void pinPadNoEncontrado() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        try {
            // Any exception from the string lookup or the callback is logged here instead of going
            // back to the SDK.
            callbackConnection.onPinpadConnectionError(activity.getString(R.string.error_necessary_connect_pinpad));
        } catch (Exception e) {
            Log.e("PinpadNoEncontrado","Cannot show error dialog");
        }
    }

    @Override
    public String seleccionMonedaPagoDCC(RedCLSDccSelectionData redCLSDccSelectionData) {
        // The SDK asks which currency to charge, and the answer is whatever
        // CardFragment.showDCCView returns, so setCardFragment must be called first.
        monedaSeleccionada = null;
        return monedaSeleccionada = cardFragment.showDCCView(redCLSDccSelectionData, activity);
    }

    @Override
    public String selectionDeferPayment(RedCLSDeferPaymentData deferPaymentData) {
        // Always answers "0" to the SDK's deferred-payment question.
        return "0";
    }

    @Override
    public void OnPinpadResponse(RedCLSInitPinPadResponse response) {
        dialog.dismiss();
        // Status 0 means success. Any other status is passed on with the SDK's message, or with
        // "Error" when there is no message.
        if (response.getStatus() == 0) {
            this.initPinpadCallback.onInitPinpadSucessfully();
        } else {
            String errorMsg = response.getMsgKO() != null ? response
                    .getMsgKO() : "Error";
            this.initPinpadCallback.onInitPinpadError(
                    errorMsg, response.getStatus());
        }
    }

    @Override
    public void currencySelected(String moneda) {
        // The currency is stored before notify, so a thread woken on flag reads the new value;
        // notify wakes only one waiting thread.
        this.monedaSeleccionada = moneda;
        synchronized (flag) {
            flag.notify();
        }
    }
}
