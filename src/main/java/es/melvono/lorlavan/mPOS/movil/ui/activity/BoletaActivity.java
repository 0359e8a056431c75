/*
 * Reads the finished operation from the ShoppingCart singleton and the physical terminal from
 * MyApp, then builds a PDF receipt in a background task, with a refund taking priority over a
 * payment ticket. The task's callback either keeps the file and shows its first page as the
 * preview, or hands it to a printer activity chosen by device model and saved printer id. On
 * Android 6 and later, storage permission is asked for first, and the request code tells
 * onRequestPermissionsResult which kind of generation to resume. Share, print, finish and back all
 * end through finishActivity.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaMovimientoTask;
import es.melvono.lorlavan.mPOS.movil.task.GeneratePDFBoletaTask;
import es.melvono.lorlavan.mPOS.movil.task.callback.GeneratePDFBoletaTaskCallback;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;
import es.lorlavan.paysys.Operative.Managers.RedCLSRefundResponse;
import es.lorlavan.paysys.Operative.Managers.RedCLSTerminalData;
import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;

import java.io.File;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

/**
 * Receipt of the operation that just ended (payment, or refund without the original), shown as a
 * preview with share and print; used on devices that do not print on their own. It ends like
 * BoletaActivityNopreview.
 */
public class BoletaActivity extends BaseActionBarActivity {

    private MyApp myApp;
    /**
     * Payment result taken from the cart; it can be null when a refund ended instead.
     */
    private RedCLSTransactionData ticket = null;
    /**
     * When non-null, the receipt is built as a refund movement and ticket is not used.
     */
    private RedCLSRefundResponse refund = null;
    private RedCLSTerminalData terminalData = null;
    private ImageView preview;
    /**
     * Set only by a successful preview generation; until then the share button does nothing.
     */
    private File receipt = null;
    private String[] permsAccess = {Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (MyApp) getApplicationContext();
        setContentView(R.layout.activity_boleta);
        // FLAG_SECURE keeps the receipt out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.receipt_title));

        // The receipt tasks get the physical (TPVPC) terminal, which is null while none is chosen.
        terminalData = myApp.getTerminalTPVPC();
        ticket = ShoppingCart.getInstance().getRedCLSTransactionData();
        refund = ShoppingCart.getInstance().getRedCLSRefundResponse();
        preview = (ImageView) findViewById(R.id.receiptPreview);

        findViewById(R.id.button_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (receipt != null) {
                    shareReceipt();
                }
            }
        });
        findViewById(R.id.button_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                printReceipt();
            }
        });
        findViewById(R.id.button_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        // With nothing to show, the screen closes at once but still clears the cart and reports
        // RESULT_OK.
        if (ticket == null && refund == null) {
            finishActivity();
        } else {
            generateReceipt(false);
        }
    }

    /**
     * The preview and the shared file use the full page; printing uses the narrow ticket format.
     */
    private void generateReceipt(final boolean print) {
        // Runtime permissions exist only above Android 5.1; older versions hold the permission
        // from install, so they skip straight to generation.
        if (getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // Request code 1 stands for print and 2 for preview; generation stops here and resumes
            // only if the permission is granted.
            ActivityCompat.requestPermissions(this, permsAccess, print ? 1 : 2);
            return;
        }
        GeneratePDFBoletaTaskCallback callback = new GeneratePDFBoletaTaskCallback() {
            @Override
            public void onGeneratedBoleta(File file) {
                // A null file means the task failed; the same printing-error toast is shown for
                // the preview and for printing.
                if (file == null) {
                    Toast.makeText(BoletaActivity.this, getString(R.string.printingError), Toast.LENGTH_LONG).show();
                } else if (print) {
                    startPrinter(file);
                } else {
                    receipt = file;
                    preview.setImageBitmap(renderFirstPage(file));
                }
            }
        };
        // A refund is checked first, so when the cart holds both a refund and a ticket the refund
        // receipt is produced.
        if (refund != null) {
            new GeneratePDFBoletaMovimientoTask(this, (Transaction) null, terminalData, myApp.getMerchantName(),
                    callback, print, refund, refund.getCard()).execute();
        } else {
            new GeneratePDFBoletaTask(this, terminalData, ticket, ShoppingCart.getInstance().getSignature(),
                    callback, print).execute();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since a single permission is requested.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Code 1 brings back the print flag; any other code, including 2, regenerates the
            // preview.
            generateReceipt(requestCode == 1);
        } else {
            Toast.makeText(this, getString(R.string.ReadPermisionRejected), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Page 0 of the PDF at the width of the screen, or null when it cannot be read.
     */
    private Bitmap renderFirstPage(File file) {
        try {
            DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
            decodeService.setContentResolver(getContentResolver());
            decodeService.open(Uri.fromFile(file));
            if (decodeService.getPageCount() > 0) {
                PdfPage page = (PdfPage) decodeService.getPage(0);
                int width = getResources().getDisplayMetrics().widthPixels;
                // Keeps the page's aspect ratio; e.g. a 595 by 842 page on a 1080-pixel-wide
                // screen gives 1080 * 842 / 595 = 1528 after integer division.
                int height = (width * page.getHeight()) / page.getWidth();
                return page.renderBitmap(width, height, new RectF(0, 0, 1, 1));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void shareReceipt() {
        String subject;
        // The subject states the amount as stored in the refund or ticket, followed by the euros
        // text.
        if (refund != null) {
            subject = getString(R.string.devolucion) + " " + refund.getAmount() + " " + getString(R.string.euros) + ". "
                    + getString(R.string.transaction_done_with_card) + ".";
        } else {
            subject = getString(R.string.boleta_concept_1) + " " + ticket.getAmount() + " " + getString(R.string.euros) + ". "
                    + getString(R.string.transaction_done_with_card) + ".";
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Lets the receiving app read the attached content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // From Android 7, file URIs may not be passed to other apps, so the file is exposed
        // through FileProvider with the authority package name plus ".provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".provider", receipt));
        } else {
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(receipt));
        }
        startActivity(share);
    }

    /**
     * Printing needs the Yello built-in printer or a Bluetooth printer saved in the configuration.
     */
    private void printReceipt() {
        String printerId = new PreferencesMpos(this).getPrinterId();
        // The Yello built-in printer needs no saved printer; otherwise the saved id must contain
        // DPP, T10 or T12.
        if (!myApp.isYello() && !printerId.contains("DPP") && !printerId.contains("T10") && !printerId.contains("T12")) {
            Toast.makeText(this, getString(R.string.needToSavePrinter), Toast.LENGTH_SHORT).show();
        } else {
            generateReceipt(true);
        }
    }

    private void startPrinter(File file) {
        Class<?> printer;
        // Same order as printReceipt's check: Yello first, then an id containing DPP goes to the
        // Datecs activity, and any other accepted id (T10 or T12) goes to Flypos.
        if (myApp.isYello()) {
            printer = PrinterActivityYello.class;
        } else if (new PreferencesMpos(this).getPrinterId().contains("DPP")) {
            printer = PrinterActivityDatecs.class;
        } else {
            printer = PrinterActivityFlypos.class;
        }
        Intent intent = new Intent(this, printer);
        // The printer activity receives the PDF's absolute path in the ticketURL extra.
        intent.putExtra("ticketURL", "" + file.getAbsolutePath());
        startActivity(intent);
        // This screen closes right after the printer starts, so returning from printing does not
        // come back here, and the cart is already cleared.
        finishActivity();
    }

    @Override
    public void onBackPressed() {
        // Back runs the full exit too, so the cart is cleared however the screen is left.
        finishActivity();
    }

    /**
     * Single exit point, as in BoletaActivityNopreview: closes a PayingActivity still registered
     * as current, clears the shopping cart and reports RESULT_OK.
     */
    private void finishActivity() {
        // MyApp records the resumed activity, so this closes a payment screen only if it is still
        // registered.
        if (myApp.getCurrentActivity() instanceof PayingActivity) {
            myApp.getCurrentActivity().finish();
        }
        ShoppingCart.shoppingCartFinished();
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.left_slide_in, R.anim.left_slide_out);
    }
}
