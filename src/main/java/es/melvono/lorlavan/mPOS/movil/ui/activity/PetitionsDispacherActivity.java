/*
 * Handles the external payment-request action. onCreate shows a progress dialog and runs a
 * transparent login task; its onAutoLoginCallBack stores the login response in the application
 * and, for that action, converts the requested amount and calls payApp2App. payApp2App marks the
 * operation as app-to-app in preferences and forwards amount, invoice and card payment type to
 * PayingActivity, passing the caller's result through. Any other launch goes straight to
 * MposActivity. The callback relies on the dialog field being created in onCreate before the task
 * starts.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.LoginResponse;
import es.melvono.lorlavan.mPOS.movil.task.LoginTransLogin;
import es.melvono.lorlavan.mPOS.movil.task.callback.LoginCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.clientServicesSSM.RedCLSLoginSsmResponse;
import es.lorlavan.paysys.clientServicesSSM.logintransparente.RedCLSLoginTransLoginResponse;

public class PetitionsDispacherActivity extends Activity {
    private PreferencesMpos preferencesMpos;
    private MyApp myApp;
    private MyProgressDialog dialog = null;

    /**
     * Only the auto-login path is used by this screen; onLoginCallBack does nothing.
     */
    LoginCallback callback = new LoginCallback() {

        @Override
        public void onLoginCallBack(RedCLSLoginSsmResponse response) {

        }

        @Override
        public void onAutoLoginCallBack(RedCLSLoginTransLoginResponse response) {
            // Closes the dialog that onCreate created before starting the task.
            dialog.cancel();

            // The login result is paired with the saved user name and stored on the application,
            // where payApp2App checks for it.
            LoginResponse loginResponse = new LoginResponse(response, preferencesMpos.getUserName());
            myApp.setLoginResponse(loginResponse);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Toast.makeText(PetitionsDispacherActivity.this, getString(R.string.login_correctly), Toast.LENGTH_SHORT).show();

            if (getIntent() != null) {
                // Matched ignoring case here but exactly in onCreate; the task only starts after
                // that exact match.
                if (getIntent().getAction() != null &&
                        getIntent().getAction().equalsIgnoreCase("es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST")) {


                    // Get data from intent
                    double amount = getIntent().getDoubleExtra("amount", 0);
                    // AmountFormatUtil turns the double into an integer value, which is cast to
                    // int for PayingActivity's AMOUNT extra; a missing extra gives 0.
                    amount = (new AmountFormatUtil().getFormatedAmountAsInteger(amount));
                    String invoice = getIntent().getStringExtra("invoice");
                    payApp2App((int) amount, invoice);
                }
            }
        }
    };

    /**
     * Builds the dialog on the UI thread so it can be called from a background callback; it cannot
     * be cancelled, so only the accept button closes it, and that also finishes the activity.
     */
    private void showDialogPattern() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(PetitionsDispacherActivity.this, R.style.AppTheme);
                builder.setTitle(getString(R.string.info));
                builder.setMessage(getString(R.string.error_noPattern));
                builder.setPositiveButton(getString(R.string.accept), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        myApp = (MyApp) getApplication();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        preferencesMpos = new PreferencesMpos(this);

        Intent intent = getIntent();
        // getAction can be null for an explicit launch, hence the null check before equals.
        if (intent != null && intent.getAction() != null &&
                intent.getAction().equals("es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST")) {
            // Log in before handling the payment request
            dialog = new MyProgressDialog(this, getString(R.string.please_wait), false);
            dialog.show();
            new LoginTransLogin(this, callback).execute();

        } else {//show mPOSActivity in a new task and finish current activity
            // Any other launch opens the main screen and removes this one.
            Intent intent2 = new Intent(this, MposActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent2);
            this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            finish();
        }
    }


    public void payApp2App(int amount, String invoice) {
        // Without a login response nothing happens. A terminal id and a pin pad serial are also
        // needed; otherwise a toast says a login is needed for card payments.
        if (myApp.getLoginResponse() != null) {
            if (myApp.getTerminalTPVPC() != null && myApp.getNumSerialPinPad() != null) {
                // Read back in PayingActivity.onPaymentFinished, which then returns RESULT_OK
                // instead of opening a ticket screen.
                new PreferencesMpos(this).setApp2AppOperation(true);
                Intent intent = new Intent(PetitionsDispacherActivity.this, PayingActivity.class);
                intent.setAction("es.lorlavan.paysys.mPOSLorlavan_PAYMENT_REQUEST");
                intent.putExtra(PayingActivity.AMOUNT, amount);
                intent.putExtra(PayingActivity.INVOICE, invoice);
                intent.putExtra(PayingActivity.PAYMENT_TYPE, PayingActivity.PAYMENT_TYPE_CARD);
                // FORWARD_RESULT hands this activity's result target to PayingActivity, so its
                // setResult reaches the app that started this one; this activity finishes right
                // after.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                this.overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
                finish();
            } else {
                Toast.makeText(this, getString(R.string.need_to_be_logged_in_to_pay_card), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
