/*
 * Shows a payment-method picker with pay-gold, Alipay, card, cash and cancel buttons. Each button
 * is shown or hidden from terminal and device state held in MyApp, and each launches
 * PayingActivity or BarcodeCaptureActivity with the amount, payment type and reference as intent
 * extras, then dismisses itself. The card path checks Bluetooth first; with no login but autologin
 * enabled it runs LoginTransLogin, whose result arrives in the callback field. The buttons exist
 * only after show() sets the content view, and the click handlers read the fields set by the
 * constructor.
 */
package es.melvono.lorlavan.mPOS.movil.ui.customview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.LoginResponse;
import es.melvono.lorlavan.mPOS.movil.task.LoginTransLogin;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.melvono.lorlavan.mPOS.movil.ui.activity.BarcodeCaptureActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PayingActivity;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.ManageBuetooth;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.RedCLSConfigurationLibrary;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

public class MyPaymentMethodDialog extends ProgressDialog {

    private Activity activity;

    private int amountToPay;

    private String reference;

    private MyApp myApp;

    private PreferencesMpos preferencesMpos;

    private int selectedOperative;

    /**
     * Null until the card button's autologin branch creates it; onAutoLoginCallBack cancels it, so
     * it relies on that branch having run first.
     */
    private MyProgressDialog dialog = null;

    /**
     * Receives the transparent-login result started from the card button; the regular login
     * callback is left empty here.
     */
    private LoginCallback callback = new LoginCallback() {
        @Override
        public void onLoginCallBack(RedCLSLoginSsmResponse result) {
        }

        @Override
        public void onAutoLoginCallBack(RedCLSLoginTransLoginResponse result) {
            // The wait spinner is closed before the outcome is checked, so it closes on success
            // and on failure alike.
            dialog.cancel();
            // An empty merchant list counts as a failed autologin and only shows an error toast.
            if (result.getMerchantList().size() > 0) {
                // Storing the response makes later myApp.getLoginResponse() checks see a logged-in
                // session, so the next card tap skips autologin.
                LoginResponse response = new LoginResponse(result, preferencesMpos.getUserName());
                myApp.setLoginResponse(response);
                Toast.makeText(activity, activity.getString(R.string.login_correctly), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(activity, PayingActivity.class);
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountToPay);
                // Payment type 1 is the same card type used by the card button's direct path, and
                // request code 2 is the code used for every result-returning launch in this
                // dialog.
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 1);
                activity.startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            } else {
                Toast.makeText(activity, activity.getString(R.string.errorAutologin), Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
    };


    /**
     * The application context is cast to MyApp, so the app's Application class must be MyApp.
     * amountToPay is passed as an int to PayingActivity but converted to a double for the Alipay
     * screen.
     */
    public MyPaymentMethodDialog(Activity activity, int amountToPay, String reference, int selectedOperative) {
        super(activity);
        this.activity = activity;
        this.amountToPay = amountToPay;
        this.myApp = (MyApp) activity.getApplicationContext();
        this.preferencesMpos = new PreferencesMpos(activity);
        this.reference = reference;
        this.selectedOperative = selectedOperative;
    }

    @Override
    public void show() {
        super.show();
        // The layout is set after super.show(), so the findViewById calls below resolve against
        // it.
        setContentView(R.layout.dialog_custom_payment_method);

        Window window = getWindow();
        if (window != null) this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Botón de pay gold
        Button payGoldButton = (Button) getWindow().findViewById(R.id.button_paygold);
        // Pay-gold is hidden when there is no virtual terminal or on an all-in-one device.
        payGoldButton.setVisibility(myApp.getTerminalVirtual() == null || myApp.isAllinOneDevice() ? View.GONE : View.VISIBLE);
        // Each button gets its own instance of the same animation with a different start offset:
        // pay-gold 0, Alipay 100, card 150, cancel 200 and cash 250 ms. This makes them appear one
        // after another.
        final Animation animacionPasarelas = AnimationUtils.loadAnimation(activity, R.anim.payment_anim);
        payGoldButton.setAnimation(animacionPasarelas);
        animacionPasarelas.setStartOffset(0);
        payGoldButton.animate();
        animacionPasarelas.start();
        payGoldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The virtual terminal is checked again at click time. If it is absent, a
                // login-needed toast is shown and the dialog stays open.
                if (myApp.getTerminalVirtual() != null) {
                    Intent intent = new Intent(activity, PayingActivity.class);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountToPay);
                    // Type 3 is started with startActivity, so, unlike card and cash, no result
                    // comes back to the activity.
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 3);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", reference);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    dismiss();
                } else
                    Toast.makeText(activity, activity.getString(R.string.need_to_be_logged_in_to_pay_paygold), Toast.LENGTH_SHORT).show();
            }
        });

        //Alipay button
        Button alipayButton = (Button) getWindow().findViewById(R.id.button_alipay);
        final Animation animacionAlipay = AnimationUtils.loadAnimation(activity, R.anim.payment_anim);
        alipayButton.setAnimation(animacionAlipay);
        animacionAlipay.setStartOffset(100);
        alipayButton.animate();
        animacionAlipay.start();
        // Alipay is visible only with a TPVPC terminal, Alipay enabled, and an environment value
        // from getiEntorno() other than 2.
        alipayButton.setVisibility((myApp.getTerminalTPVPC() != null && myApp.isAlipay() && RedCLSConfigurationLibrary.getiEntorno() != 2) ? View.VISIBLE : View.GONE);
        alipayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), BarcodeCaptureActivity.class);
                AmountFormatUtil amountFormatUtil = new AmountFormatUtil();
                // The amount is converted with AmountFormatUtil for the barcode screen, while
                // every other path passes the raw int.
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountFormatUtil.getAmountAsDouble(amountToPay));
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", reference);
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                dismiss();
            }
        });

        //Card button
        Button cardButton = (Button) getWindow().findViewById(R.id.button_card);
        final Animation animacionCard = AnimationUtils.loadAnimation(activity, R.anim.payment_anim);
        cardButton.setAnimation(animacionCard);
        animacionCard.setStartOffset(150);
        cardButton.animate();
        animacionCard.start();
        // Card is visible only when a TPVPC terminal exists, yet the handler still tests for its
        // absence below.
        cardButton.setVisibility(myApp.getTerminalTPVPC() != null ? View.VISIBLE : View.GONE);
        cardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bluetooth counts as ready only when a default adapter exists and is enabled.
                boolean ready = false;
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                    ready = true;
                }
                if (!ready && !myApp.isAllinOneDevice()) {
                    // When Bluetooth isn't ready on a device that isn't all-in-one, Bluetooth
                    // handling is delegated and the dialog stays open. The activity must be an
                    // AppCompatActivity for this cast.
                    ManageBuetooth.checkBluetooth((AppCompatActivity) activity);
                } else if ((myApp.getTerminalTPVPC() == null || (myApp.getNumSerialPinPad() == null && preferencesMpos.getSerialNumber() == null && !Build.BRAND.contains("qcom"))) && !myApp.isDeviceSupported()) {

                    // This branch is reached when the device is unsupported and either no TPVPC
                    // terminal exists, or no pin-pad serial is known in MyApp or preferences on a
                    // brand not containing "qcom". With no stored serial, the user is told to log
                    // in.
                    if (preferencesMpos.getSerialNumber() == null) {
                        Toast.makeText(activity, activity.getString(R.string.need_to_be_logged_in_to_pay_card), Toast.LENGTH_SHORT).show();
                    } else if (preferencesMpos.isAutologinActivated() && myApp.getLoginResponse() == null) {
                        // Sin login previo y con el autologin activado se hace un login transparente.
                        dialog = new MyProgressDialog(activity, activity.getString(R.string.please_wait), false);
                        dialog.show();
                        LoginTransLogin loginTransLogin = new LoginTransLogin(activity, callback);
                        loginTransLogin.execute();
                        // This dialog closes while the login task runs; the task reports back
                        // through callback, which then opens PayingActivity itself.
                        dismiss();
                    } else {
                        // Reached when autologin is off or a login response already exists.
                        Toast.makeText(activity, activity.getString(R.string.need_to_be_logged_in_to_pay_card), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    PreferencesMpos pref = new PreferencesMpos(getContext());
                    // The app-to-app flag is reset in preferences before a payment is started from
                    // this dialog.
                    pref.setApp2AppOperation(false);

                    Intent intent = new Intent(activity, PayingActivity.class);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountToPay);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 1);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", reference);
                    intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE", selectedOperative);
                    // Request code 2 lets the calling activity receive the card payment result in
                    // onActivityResult.
                    activity.startActivityForResult(intent, 2);
                    activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                    dismiss();
                }
            }
        });

        //Cash button
        Button cashButton = (Button) getWindow().findViewById(R.id.button_cash);
        // Cash is hidden on all-in-one devices.
        cashButton.setVisibility(myApp.isAllinOneDevice() ? View.GONE : View.VISIBLE);
        final Animation animacionCash = AnimationUtils.loadAnimation(activity, R.anim.payment_anim);
        cashButton.setAnimation(animacionCash);
        animacionCash.setStartOffset(250);
        cashButton.animate();
        animacionCash.start();
        cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, PayingActivity.class);
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amountToPay);
                // Cash uses type 2 and, unlike card and Alipay, sends no SELECTED_OPERATIVE extra.
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE", 2);
                intent.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", reference);
                activity.startActivityForResult(intent, 2);
                activity.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                dismiss();
            }
        });

        //Cancel Button
        Button cancelButton = (Button) getWindow().findViewById(R.id.button_cancel);
        final Animation animacion = AnimationUtils.loadAnimation(activity, R.anim.payment_anim);
        cancelButton.setAnimation(animacion);
        animacion.setStartOffset(200);
        cancelButton.animate();
        animacion.start();
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and starts no activity.
                dismiss();
            }
        });

    }


}
