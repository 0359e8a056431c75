/*
 * Decides what happens after a payment completes, using the transaction held by the ShoppingCart
 * singleton, and shows no layout of its own. For a tax-free ticket on a device MyApp reports as
 * print-capable, it asks the user in a two-button dialog. On accept, it builds a PDF receipt and
 * passes the receipt and transaction details to an external tax-free app through an implicit
 * intent. For an Alipay operation it builds a signed PDF and sends it to a device- or
 * printer-specific printing activity. finishActivity is the common exit: it closes a current
 * PayingActivity, resets the cart and returns RESULT_OK.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnTwoButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.File;

public class BoletaActivityNopreview extends AppCompatActivity {

    private MyApp myApp;
    /**
     * Transaction taken from the cart in onCreate. When it is null, neither the tax-free branch
     * nor the Alipay branch runs, and the activity finishes straight away.
     */
    private RedCLSTransactionData ticket = null;
    /**
     * Supplies the FUC, terminal and serial number for the tax-free intent, and is passed to both
     * PDF task calls.
     */
    private RedCLSTerminalData terminalData = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) this.getApplicationContext();
        terminalData = myApp.getTerminalTPVPC();

        ticket = ShoppingCart.getInstance().getRedCLSTransactionData();
        // All three conditions are needed for the dialog. A tax-free ticket on a device that is
        // not print-capable falls to the else branch, where it is printed only if it is also an
        // Alipay operation.
        if (ticket != null && ticket.isTaxfree() && myApp.isDeviceSupportedForPrint()) {
            MyDialogFragment
                    .instanceTwoButton(getString(R.string.opAcepted), getString(R.string.applyTaxfree),
                            getString(R.string.accept), getString(R.string.cancel), new OnTwoButtonCallback() {
                                @Override
                                public void buttonAceptarPressed() {
                                    // The signature argument is null and the final flag is false
                                    // here. printBoleta instead passes the cart's signature and
                                    // true.
                                    new GeneratePDFBoletaTask(BoletaActivityNopreview.this, terminalData, ticket, null, new GeneratePDFBoletaTaskCallback() {
                                        @Override
                                        public void onGeneratedBoleta(File fileTicket) {
                                            // Implicit intent matched by its action string. The
                                            // extra keys below form the contract with whichever
                                            // app handles it, and ticketUrl carries the generated
                                            // PDF's path.
                                            Intent intent = new Intent("es.lorlavan.taxfree.paymentdata");
                                            intent.putExtra("factura", ticket.getInvoice());
                                            intent.putExtra("idrts", ticket.getIdentifierRTS());
                                            intent.putExtra("fecha", ticket.getOperationDate());
                                            intent.putExtra("importe", ticket.getAmount());
                                            intent.putExtra("fuc", terminalData.getFuc());
                                            intent.putExtra("terminal", terminalData.getTerminal());
                                            intent.putExtra("terminalNS", terminalData.getN_serie());
                                            intent.putExtra("ticketUrl", fileTicket.getPath());
                                            try {
                                                startActivity(intent);
                                                // finishActivity runs only if startActivity did not
                                                // throw. When no app handles the action, the dialog
                                                // below is shown instead, and the user's answer ends
                                                // the flow.
                                                finishActivity();
                                            } catch (ActivityNotFoundException ex) {
                                                MyDialogFragment.instanceOneBoton(getString(R.string.installCorrectApp), new OnOneButtonCallback() {
                                                    @Override
                                                    public void buttonAceptarPressed() {
                                                        finishActivity();
                                                    }

                                                    @Override
                                                    public void onBackPressed() {
                                                        // Back also ends the flow, with a toast repeating
                                                        // the install message.
                                                        Toast.makeText(BoletaActivityNopreview.this, getString(R.string.installCorrectApp), Toast.LENGTH_LONG).show();
                                                        finishActivity();
                                                    }
                                                }).show(BoletaActivityNopreview.this);
                                            }
                                        }
                                    }, false).execute();
                                }

                                @Override
                                public void buttonCancelPressed() {
                                    finishActivity();
                                }

                                @Override
                                public void onBackPressed() {
                                    finishActivity();
                                }

                                // The dialog's checkbox has no effect on this screen.
                                @Override
                                public void checkboxSelected(boolean checkboxIsChecked) {

                                }
                            }).show(this);
        } else {
            // Reached when the tax-free dialog is not shown. Of these tickets, only Alipay
            // operations produce a printed receipt.
            if (ticket != null && ticket.isAlipayOperation()) {
                printBoleta();
            } else {
                finishActivity();
            }
        }

    }

    /**
     * Also closes MyApp's current activity when it is a PayingActivity, so the payment screen does
     * not remain underneath. The cart is reset before RESULT_OK is returned and this activity
     * finishes.
     */
    private void finishActivity() {
        if (myApp.getCurrentActivity() instanceof PayingActivity) {
            myApp.getCurrentActivity().finish();
        }

        ShoppingCart.shoppingCartFinished();
        setResult(RESULT_OK);
        finish();
    }

    private void printBoleta() {
        PreferencesMpos appPreferences = new PreferencesMpos(this);
        String[] appPermNeed = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};

        // A saved printer id is required unless the build brand contains qcom. With no id, only a
        // toast is shown and nothing is generated.
        if (appPreferences.getPrinterId().isEmpty() && !Build.BRAND.contains("qcom")) {
            Toast.makeText(this, getString(R.string.needToSavePrinter), Toast.LENGTH_SHORT).show();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The storage read check applies only above API 22, where runtime permissions exist.
            // This call only requests the permission, with request code 2, and generates no PDF.
            ActivityCompat.requestPermissions(this, appPermNeed, 2);
        } else {
            // Unlike the tax-free path, this passes the cart's signature and a final flag of true.
            new GeneratePDFBoletaTask(this, terminalData, ticket, ShoppingCart.getInstance().getSignature(), new GeneratePDFBoletaTaskCallback() {
                @Override
                public void onGeneratedBoleta(File path) {
                    // Routes are tried in order: MyApp's device checks first, then the saved
                    // printer id. A Castles, X990 or Yello device therefore wins over any id. An
                    // id containing DPP goes to Datecs, and one containing T10 or T12, e.g.
                    // "T12A", goes to Flypos. If none matches, no printer activity is started.
                    if (myApp.isCastles1000F()) {
                        Intent i = new Intent(BoletaActivityNopreview.this, PrinterActivityCastles.class);
                        i.putExtra("ticketURL", "" + path.getAbsolutePath());
                        startActivity(i);
                        finishActivity();
                    } else if (myApp.isX990()) {
                        Intent i = new Intent(BoletaActivityNopreview.this, PrinterActivityX990.class);
                        i.putExtra("ticketURL", "" + path.getAbsolutePath());
                        startActivity(i);
                        finishActivity();
                    } else if (myApp.isYello()) {
                        Intent i = new Intent(BoletaActivityNopreview.this, PrinterActivityYello.class);
                        i.putExtra("ticketURL", "" + path.getAbsolutePath());
                        // Only Yello is started for a result, with request code 200, but
                        // finishActivity still follows at once as on the other routes.
                        startActivityForResult(i, 200);
                        finishActivity();
                    } else if (new PreferencesMpos(BoletaActivityNopreview.this).getPrinterId().contains("DPP")) {
                        Intent i = new Intent(BoletaActivityNopreview.this, PrinterActivityDatecs.class);
                        i.putExtra("ticketURL", "" + path.getAbsolutePath());
                        startActivity(i);
                        finishActivity();
                    } else if (new PreferencesMpos(BoletaActivityNopreview.this).getPrinterId().contains("T10") || new PreferencesMpos(BoletaActivityNopreview.this).getPrinterId().contains("T12")) {
                        Intent i = new Intent(BoletaActivityNopreview.this, PrinterActivityFlypos.class);
                        i.putExtra("ticketURL", "" + path.getAbsolutePath());
                        startActivity(i);
                        finishActivity();
                        // The fade transition is applied only on the Flypos route.
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }
            }, true).execute();



        }
    }
}
