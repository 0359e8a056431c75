/*
 * Scans a QR code with the back camera and submits it through AlipayPetition as a payment,
 * together with the amount and invoice passed in by the calling screen. onCreate reads the extras,
 * shows the amount, and then either starts the camera or asks for permission. Once permission is
 * granted the activity restarts with the same extras, so the camera starts from onCreate. A newly
 * read code stops the camera and calls pagarConAlipay. Its callback stores the transaction data on
 * the ShoppingCart singleton and then either opens a receipt screen or routes to
 * alipayPaymentErrorExit, which returns RESULT_CANCELED with ERROR_MSG and STATE extras.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.task.AlipayPetition;
import es.melvono.lorlavan.mPOS.movil.task.callback.AlipayCallback;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyDialogFragment;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.ui.customview.dialogcallback.OnOneButtonCallback;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.Managers.RedCLSAlipayData;
import es.lorlavan.paysys.Operative.Managers.RedCLSOperativeWithCardResponse;

/**
 * Activity that reads a QR code with the rear facing camera and pays the amount with Alipay.
 */
public final class BarcodeCaptureActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    private static final String TAG = "Barcode-reader";

    // Request code for the camera permission.
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Application object cast in onCreate. It supplies the terminal for the payment request and
     * the flags that choose the receipt screen.
     */
    private MyApp myApp;

    private QRCodeReaderView qrCodeReaderView;

    private PreferencesMpos preferencesMpos;
    /**
     * Progress dialog shared between pagarConAlipay and its callback, which dismisses it before
     * any other handling.
     */
    private MyProgressDialog dialog;
    /**
     * Amount to charge, read from the launching Intent. It stays 0.0 when the Intent has no
     * extras, and it is passed on again when the activity restarts after permission is granted.
     */
    private double amount;
    /**
     * Invoice reference sent with the payment request. It stays null when the launching Intent
     * carries no extras.
     */
    private String invoice;


    /**
     * Text of the most recent code read. Because it starts empty, the first read always pays, and
     * a repeated read of the same text does not submit a second payment.
     */
    private String lastQRDetected = "";

    /**
     * Registers this activity as the read listener and sets up decoding, a 2000 ms autofocus
     * interval, the torch and the back camera before the preview starts. It is reached only from
     * onCreate, once the camera permission is granted.
     */
    private void initQRCodeReaderView() {
        qrCodeReaderView.setOnQRCodeReadListener(this);

        // Use this function to enable/disable decoding
        qrCodeReaderView.setQRDecodingEnabled(true);

        // Use this function to change the autofocus interval
        qrCodeReaderView.setAutofocusInterval(2000L);

        // Use this function to enable/disable Torch
        qrCodeReaderView.setTorchEnabled(true);

        // Use this function to set back camera preview
        qrCodeReaderView.setBackCamera();

        // Use this function to start camera preview
        qrCodeReaderView.startCamera();
    }


    @Override
    public void onQRCodeRead(final String text, PointF[] points) {
        // Runs the handling on the UI thread, because pagarConAlipay shows a dialog and may start
        // or finish activities.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scanning stops before the payment decision, so no further codes are read while a
                // request is running.
                qrCodeReaderView.stopCamera();

                if(lastQRDetected.equals("") || !lastQRDetected.equals(text))
                    pagarConAlipay(text);
                // This is recorded after the check, so the comparison above sees the previous
                // code. For example, reading "A" twice pays once, while "A" then "B" pays twice.
                lastQRDetected=text;
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_capture);

        myApp = (MyApp) getApplicationContext();
        preferencesMpos = new PreferencesMpos(this);

        // FLAG_SECURE blocks screenshots and keeps the window content out of the recent-apps
        // thumbnail while the payment screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        // These keys must match the ones the caller used and the ones reused in
        // onRequestPermissionsResult. Otherwise the amount reads as 0.0 and the invoice as null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            amount = extras.getDouble("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT");
            invoice = extras.getString(("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE"));
        }

        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(R.mipmap.ic_volver_b);


        TextView amountText = this.findViewById(R.id.amountText);

        // The amount is formatted with the default locale and then every comma becomes a dot. For
        // example, 12.5 formats as "12,50" in a comma locale and is shown as "12.50" followed by
        // the euros text.
        amountText.setText(String.format("%.2f", amount).concat(getString(R.string.euros)).replace(",", "."));

        qrCodeReaderView = findViewById(R.id.qrdecoderview);


        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // The camera starts only when the permission is already granted. If it is not, the camera
        // waits for the restart triggered from onRequestPermissionsResult.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            initQRCodeReaderView();
        } else {
            requestCameraPermission();
        }
    }

    /**
     * Sends the scanned code as the payment id, along with the terminal, amount and invoice. The
     * callback turns the response into either a receipt screen or an error code passed to
     * alipayPaymentErrorExit.
     */
    public void pagarConAlipay(String id) {

        dialog = new MyProgressDialog(this, getString(R.string.doing_payment_alipay), false);
        dialog.show();

        RedCLSAlipayData redCLSAlipayData = new RedCLSAlipayData(myApp.getTerminalTPVPC(), amount, id, invoice);

        AlipayPetition alipayPetition = new AlipayPetition(BarcodeCaptureActivity.this, redCLSAlipayData,
                new AlipayCallback() {
                    @Override
                    public void onPagoAlipayFinished(RedCLSOperativeWithCardResponse redCLSOperativeWithCardResponse) {
                        dialog.dismiss();
                        String msgAlipayError;
                        int errorAlipay;

                        // A null response is reported with code 1005 and the unrealized-operation
                        // message.
                        if (redCLSOperativeWithCardResponse == null) {
                            msgAlipayError = getString(R.string.error_unrealized_operation);
                            errorAlipay = 1005;
                            alipayPaymentErrorExit(msgAlipayError, errorAlipay);
                        } else {
                            // Transaction data is stored on the cart before the status checks, so
                            // both the success and error paths leave it there.
                            ShoppingCart.getInstance()
                                    .setRedCLSTransactionData(redCLSOperativeWithCardResponse.getTransactionData());
                            if (redCLSOperativeWithCardResponse.getStatus() == 0) {
                                // Status 0 with a non-null result counts as success. RESULT_OK is
                                // set before the receipt screen opens and this activity finishes.
                                if (redCLSOperativeWithCardResponse.getTransactionData().getResult() != null) {
                                    setResult(Activity.RESULT_OK);

                                    // BoletaActivityNopreview with a fade is used when the app
                                    // reports print support and isYello is false. In every other
                                    // case the app uses BoletaActivity with a slide.
                                    if (myApp.isDeviceSupportedForPrint() && !myApp.isYello()) {
                                        final Intent intent = new Intent(BarcodeCaptureActivity.this, BoletaActivityNopreview.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(android.R.anim.fade_in,
                                                android.R.anim.fade_out);
                                    } else {
                                        final Intent intent = new Intent(BarcodeCaptureActivity.this, BoletaActivity.class);
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(R.anim.left_slide_in,
                                                R.anim.left_slide_out);
                                    }

                                } else if (redCLSOperativeWithCardResponse.getTransactionData().getResponseCode() != null) {
                                    // Status 0 without a result makes the response code the error
                                    // code, so that code must be numeric or parseInt throws.
                                    errorAlipay = Integer.parseInt(redCLSOperativeWithCardResponse.getTransactionData().getResponseCode());
                                    msgAlipayError = getString(R.string.transaction_denied);
                                    alipayPaymentErrorExit(msgAlipayError, errorAlipay);
                                } else {
                                    // When there is neither a result nor a response code, fixed
                                    // code 1008 is used, which is shown without a code suffix.
                                    errorAlipay = 1008;
                                    msgAlipayError = getString(R.string.transaction_denied);
                                    alipayPaymentErrorExit(msgAlipayError, errorAlipay);
                                }
                            } else {
                                // A non-zero status starts from the general error with 1005 and is
                                // then refined. Status 1010 or 1005 uses the unrealized-operation
                                // message, a DENEGADA result uses its numeric response code, and
                                // any other status becomes the code with msgKO as the message when
                                // present.
                                msgAlipayError = getString(R.string.error_general);
                                errorAlipay = 1005;
                                if (redCLSOperativeWithCardResponse.getStatus() == 1010) {
                                    errorAlipay = 1010;
                                    msgAlipayError = getString(R.string.error_unrealized_operation);
                                } else if (redCLSOperativeWithCardResponse.getStatus() == 1005) {
                                    errorAlipay = 1005;
                                    msgAlipayError = getString(R.string.error_unrealized_operation);
                                } else if (redCLSOperativeWithCardResponse.getTransactionData() != null
                                        && "DENEGADA"
                                        .equals(redCLSOperativeWithCardResponse.getTransactionData().getResult())) {
                                    errorAlipay = Integer.parseInt(redCLSOperativeWithCardResponse.getTransactionData().getResponseCode());
                                    msgAlipayError = getString(R.string.transaction_denied);

                                } else {
                                    errorAlipay = redCLSOperativeWithCardResponse.getStatus();
                                    if (redCLSOperativeWithCardResponse.getMsgKO() != null) {
                                        msgAlipayError = "" + redCLSOperativeWithCardResponse.getMsgKO();
                                    }
                                }
                                alipayPaymentErrorExit(msgAlipayError, errorAlipay);
                            }
                        }
                    }
                });
        alipayPetition.execute();


    }

    /**
     * Requests CAMERA only when no rationale is due. If shouldShowRequestPermissionRationale
     * returns true, nothing is requested and the reader is not started.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the camera each time the activity leaves the foreground.
        qrCodeReaderView.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only RC_HANDLE_CAMERA_PERM is handled here, and other request codes go to the
        // superclass.
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // An empty grantResults array, which Android delivers when the request is interrupted,
        // counts as a denial.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so we restart activity
            Intent layServicio = new Intent(BarcodeCaptureActivity.this, BarcodeCaptureActivity.class);
            // Carries the same amount and invoice into the new instance, so its onCreate finds the
            // permission granted and starts the camera.
            layServicio.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.AMOUNT", amount);
            layServicio.putExtra("es.melvono.lorlavan.mPOS.movil.ui.activity.payingactivity.PayingActivity.INVOICE", invoice);

            // Both transitions are set to 0, so the finish and restart show no animation.
            finish();
            overridePendingTransition(0, 0);
            startActivity(layServicio);
            overridePendingTransition(0, 0);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // On denial, the accept button finishes without setting a result, so the caller receives
        // Android's default RESULT_CANCELED with no extras.
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.info)
                .setMessage(R.string.no_camera_permission)
                .setPositiveButton(R.string.accept, listener)
                .show();
    }

    /**
     * Returns the error to the caller. App-to-app operations finish at once, and other operations
     * show a one-button dialog whose accept and back actions both go through cancelOperation with
     * the same result Intent.
     */
    public void alipayPaymentErrorExit(String msgAlipayError, int errorAlipay) {
        final Intent result = new Intent();
        result.putExtra("ERROR_MSG", msgAlipayError);
        result.putExtra("STATE", errorAlipay);

        boolean isExternApp = new PreferencesMpos(BarcodeCaptureActivity.this).isApp2AppOperation();
        if (isExternApp) {
            // The second setResult replaces the first, so the caller receives RESULT_CANCELED with
            // the error Intent. This path does not call ShoppingCart.shoppingCartFinished.
            setResult(Activity.RESULT_OK);
            setResult(Activity.RESULT_CANCELED, result);
            BarcodeCaptureActivity.this.finish();
        } else {

            // Codes 1005 and 1008 are shown bare, and any other code is appended. For example,
            // code 1010 gives the message followed by " (1010)".
            String errorMsg = msgAlipayError + ((errorAlipay == 1005
                    || errorAlipay == 1008) ? "" : " (" + errorAlipay + ")");
            MyDialogFragment myDia = MyDialogFragment.instanceOneBoton(errorMsg,
                    new OnOneButtonCallback() {
                        @Override
                        public void buttonAceptarPressed() {
                            cancelOperation(result);
                        }

                        @Override
                        public void onBackPressed() {
                            cancelOperation(result);
                        }
                    });
            myDia.show(BarcodeCaptureActivity.this);

        }
    }

    /**
     * Method to cancel operation
     *
     * @param intent result returned to the caller
     */
    private void cancelOperation(Intent intent) {
        // The cart is finished before the isFinishing check, so this runs on every call. The guard
        // stops a later dialog action or the home button from setting the result again.
        ShoppingCart.shoppingCartFinished();
        if (!isFinishing()) {
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * The toolbar up arrow cancels with 1005 and the unrealized-operation message, just as a null
     * payment response does. The event is still passed on to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            final Intent result = new Intent();
            result.putExtra("ERROR_MSG", getString(R.string.error_unrealized_operation));
            result.putExtra("STATE", 1005);

            cancelOperation(result);
        }
        return super.onOptionsItemSelected(item);
    }


}
