/*
 * Runs one payment from start to end. onCreate reads the amount, invoice and payment type from the
 * launching intent and places the card, cash or PayGold fragment in the container; those fragments
 * then call back through onSignatureRequired and onPaymentFinished. A card payment ends either by
 * returning RESULT_OK to an app-to-app caller or by opening a ticket screen. A cash payment is
 * stored as a Transaction, the cart is cleared and a dialog offers print, share or close; PayGold
 * clears the cart and confirms. Print and share go through printShareTicket, which may first ask
 * for storage permission and then builds the PDF ticket in a task whose callback opens a printer
 * screen or sends a share intent.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.model.database.TransactionDAO;
import es.melvono.lorlavan.mPOS.movil.paysys.PaysysUtils;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaMovimientoTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnThreeButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.CardFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.CashFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.PayGoldFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.SignatureFragment;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.basefragment.BasePayingFragment;
import es.melvono.lorlavan.mPOS.movil.utils.AmountFormatUtil;
import es.melvono.lorlavan.mPOS.movil.utils.FragmentManagerMpos;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.io.File;
import java.util.Date;

/**
 * Acts as the BasePayingCallback for the payment fragments it places in R.id.container; the
 * signature fragment is added to the same container when a fragment asks for it.
 */
public class PayingActivity extends AppCompatActivity
        implements BasePayingFragment.BasePayingCallback {

    //--- Public static constants
    public static final String PAYMENT_TYPE = "es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.PAYMENT_TYPE";
    /**
     * Values of the PAYMENT_TYPE extra that both onCreate and onPaymentFinished switch on; a
     * missing extra reads as 0 and matches none of them.
     */
    public static final int PAYMENT_TYPE_CARD = 1;
    public static final int PAYMENT_TYPE_CASH = 2;
    public static final int PAYMENT_TYPE_PAYGOLD = 3;
    public static final String AMOUNT = "es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT";
    /**
     * Passed on only to CardFragment; when absent it reads as 0.
     */
    public static final String SELECTED_OPERATIVE = "es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.SELECTED_OPERATIVE";
    public static final String INVOICE = "es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE";

    public final String TAG = PayingActivity.class.getName();
    //--- Private Variables
    private int amount;
    /**
     * May be null from the intent; the cash branch of onPaymentFinished replaces a null or empty
     * value before saving.
     */
    private String invoice;
    /**
     * Set only in onResume and used for the DAO and the PDF task, so it is null until the activity
     * has first resumed.
     */
    private Context context = null;
    /**
     * Single-permission list used by printShareTicket and by the re-request in
     * onRequestPermissionsResult.
     */
    private String[] permsAccess = {Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Built only in the cash branch of onPaymentFinished; printShareTicket hands it to the PDF
     * task, so print and share depend on that branch having run first.
     */
    private Transaction cashTransaction;

    /**
     * Shares the generated ticket PDF
     */
    GeneratePDFBoletaTaskCallback callbackShare = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File resultado) {
            AmountFormatUtil amountFormatUtil = new AmountFormatUtil();
            String mensajeConcepto;
            // Subject text: the concept string, the amount formatted by AmountFormatUtil, the
            // euros word and the cash-done text, joined by spaces and closed with periods.
            mensajeConcepto = getString(R.string.boleta_concept_1) + " "
                    + amountFormatUtil.getAmountAsString(amount) + " "
                    + getString(R.string.euros) + ". "
                    + getString(R.string.transaction_done_with_cash) + ".";
            sendBoleta(resultado, mensajeConcepto);
        }
    };

    /**
     * Prints the generated ticket PDF directly
     */
    GeneratePDFBoletaTaskCallback callbackPrint = new GeneratePDFBoletaTaskCallback() {
        @Override
        public void onGeneratedBoleta(File result) {
            // Picks the printer screen by substrings of the saved printer id, checking "DPP"
            // first; an id containing none of the three substrings starts nothing and this
            // activity stays open.
            if (new PreferencesMpos(PayingActivity.this).getPrinterId().contains("DPP")) {
                Intent intent = new Intent(PayingActivity.this, PrinterActivityDatecs.class);
                // The PDF path travels as the ticketURL extra, the same key
                // PrinterActivity.onCreate reads.
                intent.putExtra("ticketURL", "" + result.getAbsolutePath());

                startActivity(intent);
                // The payment screen is closed, so going back from the printer screen does not
                // return to it.
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            } else if (new PreferencesMpos(PayingActivity.this).getPrinterId().contains("T10") || new PreferencesMpos(PayingActivity.this).getPrinterId().contains("T12")) {
                Intent intent = new Intent(PayingActivity.this, PrinterActivityFlypos.class);
                intent.putExtra("ticketURL", "" + result.getAbsolutePath());

                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
            }
        }
    };

    // *********************************************************************************************
    //--- Activity Methods
    // *********************************************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Portrait is requested on every model whose name does not contain "Carbon"; those models
        // keep the default orientation.
        if (!Build.MODEL.contains("Carbon")) {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        }
        Bundle extras = getIntent().getExtras();
        // Assigned before the extras check because onResume uses myApp even on the error-dialog
        // path.
        myApp = (MyApp) getApplication();

        if (extras != null) {
            setContentView(R.layout.activity_pay);
            // FLAG_SECURE keeps the payment screen out of screenshots and non-secure displays.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
            // getInt returns 0 for a missing key, so extras without an amount start the fragment
            // with 0.
            this.amount = extras.getInt(AMOUNT);
            this.invoice = extras.getString(INVOICE);

            int selectedOperative = extras.getInt(SELECTED_OPERATIVE);

            int paymentType = extras.getInt(PAYMENT_TYPE);
            switch (paymentType) {
                case PAYMENT_TYPE_CARD:
                    FragmentManagerMpos.addFragment(getSupportFragmentManager(),
                            CardFragment.newInstance(this.amount, this.invoice, selectedOperative),
                            R.id.container, false);
                    break;
                case PAYMENT_TYPE_CASH:
                    FragmentManagerMpos.addFragment(getSupportFragmentManager(),
                            CashFragment.newInstance(this.amount, this.invoice),
                            R.id.container, false);
                    break;

                case PAYMENT_TYPE_PAYGOLD:
                    FragmentManagerMpos.addFragment(getSupportFragmentManager(),
                            PayGoldFragment.newInstance(this.amount, this.invoice),
                            R.id.container, false);
                    break;

                // Also reached when PAYMENT_TYPE is absent (0); no fragment is added and the
                // container stays empty.
                default:
                    Toast.makeText(this, "Payment method not defined!!", Toast.LENGTH_SHORT).show();

                    break;
            }
        } else {
            // With no extras at all there is nothing to pay; both ways of closing the dialog
            // finish the activity.
            MyDialogFragment dialogOneButton = MyDialogFragment.instanceOneBoton(
                    getString(R.string.info),
                    getString(R.string.incorrect_amount),
                    null,
                    new OnOneButtonCallback() {
                        @Override
                        public void buttonAceptarPressed() {
                            finish();
                        }

                        @Override
                        public void onBackPressed() {
                            finish();
                        }
                    });
            dialogOneButton.show(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // context is filled here, so any code running before the first resume sees it as null.
        context = this;
        myApp.setCurrentActivity(this);
        // Runs on every resume, including returns from other screens, whenever the shared cart
        // still holds transaction data.
        if (ShoppingCart.getInstance().getRedCLSTransactionData() != null) {
            // Show ticket as finish operation
            myApp.getControlAfterTicketCopy();
        }
    }

    @Override
    public void onBackPressed() {

        // Back does not leave directly; a confirmation dialog is shown and only its accept button
        // cancels the payment.
        MyDialogFragment fragmentTwoButton = MyDialogFragment.instanceTwoButton(
                getString(R.string.info),
                getString(R.string.press_accept_to_cancel_payment),
                null,
                null,
                new OnTwoButtonCallback() {
                    @Override
                    public void buttonAceptarPressed() {

                        FragmentManager fm = getSupportFragmentManager();
                        int backStackEntryCount = getSupportFragmentManager().getBackStackEntryCount();
                        // The index is backStackEntryCount - 1, or 0 when the back stack is empty:
                        // with 2 entries it reads fragment 1, with none it reads the first
                        // fragment the manager lists.
                        Fragment fragment = fm.getFragments().get(backStackEntryCount > 0 ? backStackEntryCount - 1 : backStackEntryCount);
                        // Only a card payment is told it was abandoned, with the error text and
                        // code 1005, before the activity closes; cash and PayGold just close.
                        if (fragment instanceof CardFragment) {
                            ((CardFragment) fragment).cardPaymentErrorExit(getString(R.string.error_unrealized_operation), 1005);
                        }
                        finish();
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    }

                    // Cancel, checkbox and back do nothing, so the payment keeps running.
                    @Override
                    public void buttonCancelPressed() {

                    }

                    @Override
                    public void checkboxSelected(boolean isSelected) {

                    }

                    @Override
                    public void onBackPressed() {
                    }


                });
        fragmentTwoButton.show(this);
    }

    @Override
    public void onSignatureRequired(int paymentType) {
        // Passes this activity to the signature fragment together with the payment type it is
        // finishing.
        FragmentManagerMpos.addFragment(getSupportFragmentManager(),
                SignatureFragment.newInstance(paymentType, this),
                R.id.container, false);
    }

    @Override
    public void onPaymentFinished(int paymentType) {
        switch (paymentType) {

            case PAYMENT_TYPE_CARD:
                // The flag set by PetitionsDispacherActivity.payApp2App returns RESULT_OK instead
                // of showing a ticket; that launch used FLAG_ACTIVITY_FORWARD_RESULT, so the
                // result reaches the app that started the dispatcher.
                if (new PreferencesMpos(this).isApp2AppOperation()) {
                    //start previous Activity
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // Devices that support printing and are not isYello get the screen without
                    // preview; all others get BoletaActivity with a preview.
                    if (myApp.isDeviceSupportedForPrint() && !myApp.isYello()) {
                        //Launch activity for auto-print
                        Log.e("Finish payment", "finish");
                        startActivity(new Intent(PayingActivity.this, BoletaActivityNopreview.class));
                        finish();
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    } else {//Show activity with preview
                        startActivity(new Intent(PayingActivity.this, BoletaActivity.class));
                        finish();
                        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                    }
                }
                break;

            case PAYMENT_TYPE_CASH:
                // A null or empty invoice is replaced by a generated reference, so the saved
                // transaction always carries one.
                if (invoice == null || invoice.length() == 0) {
                    invoice = PaysysUtils.generateReference();
                }

                // The record carries the current time, the amount formatted by AmountFormatUtil
                // and the invoice; it is kept in cashTransaction because the print and share
                // buttons build the ticket from it.
                cashTransaction = new Transaction(new Date(System.currentTimeMillis()), "", new AmountFormatUtil().getAmountAsString(amount), 2, invoice, null, null, null, null, null, null);
                // Save transaction in DB
                new TransactionDAO(context).insert(cashTransaction);

                //Clean shopping cart
                ShoppingCart.shoppingCartFinished();

                // Saving and cart clearing happen before this dialog, so closing it by any route
                // still leaves the sale recorded.
                MyDialogFragment fragmentThreeButton = MyDialogFragment.instanceThreeButton(
                        getString(R.string.congratulations),
                        getString(R.string.correctPayment),
                        getString(R.string.print),
                        getString(R.string.share),
                        getString(R.string.acceptOK),
                        new OnThreeButtonCallback() {
                            @Override
                            public void onBackPressed() {
                                finish();
                                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            }

                            @Override
                            public void buttonAceptarPressed() {
                                // Printing needs a saved printer id unless the device brand
                                // contains "qcom"; otherwise a toast asks for one and the activity
                                // closes without printing.
                                if (new PreferencesMpos(PayingActivity.this).getPrinterId().isEmpty() && !Build.BRAND.contains("qcom")) {
                                    Toast.makeText(PayingActivity.this, getString(R.string.needToSavePrinter), Toast.LENGTH_SHORT).show();
                                    finish();
                                    overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                                } else {
                                    printShareTicket(true);
                                }
                            }

                            @Override
                            public void buttonCancelPressed() {
                                finish();
                                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            }

                            @Override
                            public void buttonMiddlePressed() {
                                // printShareTicket(false) selects callbackShare, so this button
                                // leads to sendBoleta.
                                printShareTicket(false);
                            }
                        });
                fragmentThreeButton.show(this);
                break;

            // Nothing is stored for PayGold; the cart is cleared and either way of closing the
            // dialog ends the screen.
            case PAYMENT_TYPE_PAYGOLD:
                //Clean shopping cart
                ShoppingCart.shoppingCartFinished();

                MyDialogFragment fragmentOneButton = MyDialogFragment.instanceOneBoton(
                        getString(R.string.info),
                        getString(R.string.paygold_request_sent_correctly),
                        null,
                        new OnOneButtonCallback() {
                            @Override
                            public void buttonAceptarPressed() {
                                finish();
                                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            }

                            @Override
                            public void onBackPressed() {
                                finish();
                                overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
                            }
                        });
                fragmentOneButton.show(this);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // *********************************************************************************************
    //--- Private Methods
    // *********************************************************************************************

    private void printShareTicket(boolean print) {
        // The runtime check applies only above API 22; older versions run the task at once.
        // Request code 1 means print and 2 means share, so onRequestPermissionsResult can resume
        // the same action.
        if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            ActivityCompat.requestPermissions(PayingActivity.this, permsAccess, print ? 1 : 2);          // show dialog request permission
        } else {
            GeneratePDFBoletaMovimientoTask task;
            // The flag chooses both the callback that receives the generated PDF file and the
            // task's own print argument.
            task = new GeneratePDFBoletaMovimientoTask(context, cashTransaction, myApp.getMerchantName(), print ? callbackPrint : callbackShare, print);
            task.execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since permsAccess holds one permission. Codes 1 and 2
        // resume print or share; any other granted code just returns.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (requestCode) {
                case 1:
                case 2:
                    printShareTicket(requestCode == 1);
            }
            return;
        }

        // On denial, either button asks again with code 2, which the branch above maps to sharing.
        MyDialogFragment.instanceOneBoton(
                getString(R.string.info),
                getString(R.string.ReadPermisionRejected),
                null,
                new OnOneButtonCallback() {

                    @Override
                    public void buttonAceptarPressed() {
                        ActivityCompat.requestPermissions(PayingActivity.this, permsAccess, 2);

                    }

                    @Override
                    public void onBackPressed() {
                        ActivityCompat.requestPermissions(PayingActivity.this, permsAccess, 2);
                    }
                }).show(getSupportFragmentManager(), null);
    }

    /**
     * Muestra el dialogo de compartir con la boleta en pdf
     */
    public void sendBoleta(final File resultado, String mensajeConcepto) {
        // Intent: compartir
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, mensajeConcepto);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                    PayingActivity.this, getPackageName() + ".provider", resultado));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(resultado));
        }
        // Mostrar el dialogo
        startActivity(share);
    }

    /**
     * Set first thing in onCreate; onResume, onPaymentFinished and printShareTicket all read it.
     */
    private MyApp myApp;
}
