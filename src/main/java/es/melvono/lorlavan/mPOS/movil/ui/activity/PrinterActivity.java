/*
 * Base screen for ticket printing. onCreate reads the PDF path from the ticketURL extra, takes the
 * printer address from preferences on some devices and shows a progress dialog.
 * getImageFromFilePath renders the first PDF page as a 384-dot-wide bitmap, saveTicketToBitmap
 * stores that bitmap as a JPEG and getEscPosTicket encodes a bitmap as ESC/POS raster bytes.
 * printFinished can be called from any thread; it closes the dialog, reports a failure and ends
 * the screen.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.application.MyApp;
import es.melvono.lorlavan.mPOS.movil.ui.customview.MyProgressDialog;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Objects;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.pdfdroid.codec.PdfContext;
import org.vudroid.pdfdroid.codec.PdfPage;

public class PrinterActivity extends AppCompatActivity {

    //--- Protected Variables
    protected MyProgressDialog dialog;
    /**
     * Absolute PDF path from the ticketURL extra; getImageFromFilePath opens it.
     */
    protected String ticketUrl = "";
    protected String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * Printer address; it stays null on devices that skip the preference read in onCreate.
     */
    protected String mac;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A launch without extras throws NullPointerException here, before any field is set.
        Bundle b = Objects.requireNonNull(getIntent().getExtras());
        ticketUrl = b.getString("ticketURL");

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        MyApp myapp = (MyApp) getApplication();


        // The address is read only when isYello holds or the device is not all-in-one. An id like
        // name/#ADDR keeps the second piece of a split at "/#", here ADDR; an id without "/#" is
        // used whole.
        if (myapp.isYello() || !myapp.isAllinOneDevice()) {
            PreferencesMpos preferencesMpos = new PreferencesMpos(this);
            mac = preferencesMpos.getPrinterId();
            if (mac != null) {
                if (mac.contains("/#"))
                    mac = mac.split("/#")[1];
            }
        }

        dialog = new MyProgressDialog(this, getResources().getString(R.string.printing), false);
        dialog.show();
    }

    public boolean hasReadPerms() {
        // Returns true when READ_EXTERNAL_STORAGE is not granted on an SDK above API 22, meaning a
        // request is still needed; returns false when it is granted or on older versions.
        return getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getPackageName()) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public Bitmap getImageFromFilePath() {

        // Replaces the dialog field with a new progress dialog, so printFinished later dismisses
        // this one.
        dialog = new MyProgressDialog(this, getResources().getString(R.string.printing), false);
        dialog.show();

        // converting pdf to bitmap

        File file = new File(ticketUrl);
        try {
            DecodeServiceBase decodeService = new DecodeServiceBase(new PdfContext());
            decodeService.setContentResolver(getContentResolver());
            decodeService.open(Uri.fromFile(file));

            // A document with no pages skips rendering and returns null.
            if (decodeService.getPageCount() > 0) {
                PdfPage page = (PdfPage) decodeService.getPage(0);
                // The unit rectangle selects the whole page.
                RectF rectF = new RectF(0, 0, 1, 1);

                int width = 384;
                // Keeps the page's aspect ratio at a fixed 384-dot width, with integer division: a
                // 200 x 600 page gives 384 x 1152.
                int height = (384 * page.getHeight()) / page.getWidth();

                return page.renderBitmap(width, height, rectF);
            }
        } catch (RuntimeException e) {
            // A decode failure closes the dialog and the screen, then returns null.
            e.printStackTrace();
            dialog.dismiss();
            finish();
        }
        return null;
    }

    public String saveTicketToBitmap() {
        try {
            Bitmap b = getImageFromFilePath();
            File filesDir = generaRutaPDF(this);
            // Named by the current time in milliseconds, inside the folder from generaRutaPDF.
            File file = new File(filesDir, System.currentTimeMillis() + ".jpg");

            FileOutputStream fOut = new FileOutputStream(file);

            // JPEG at quality 50; the saved path is returned, or null after an IOException.
            b.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.close();

            return file.getPath();
        } catch (IOException e) {
            Log.e("Error IMAGE formation", "error al generar la boleta ", e);
        }
        return null;
    }

    /**
     * The ticket as ESC/POS commands: initialize (ESC @), the image as a raster (GS v 0, one bit a
     * dot, rows rounded up to whole bytes, 1 where the average of the three channels is below 128)
     * and four lines of paper feed (ESC d 4) past the tear bar.
     */
    protected byte[] getEscPosTicket(Bitmap ticket) {
        // Example: a 10-dot-wide image gives rowBytes (10 + 7) / 8 = 2; the second byte holds dots
        // 8 and 9 in its top two bits, and its other six bits stay 0.
        int width = ticket.getWidth();
        int height = ticket.getHeight();
        int rowBytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        ticket.getPixels(pixels, 0, width, 0, 0, width, height);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Byte width and dot height follow as little-endian pairs: rowBytes 48 and height 1152
        // give 48, 0 and 128, 4.
        byte[] header = {0x1B, 0x40, 0x1D, 0x76, 0x30, 0x00,
                (byte) rowBytes, (byte) (rowBytes >> 8), (byte) height, (byte) (height >> 8)};
        out.write(header, 0, header.length);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x += 8) {
                int dots = 0;
                for (int bit = 0; bit < 8 && x + bit < width; bit++) {
                    int pixel = pixels[y * width + x + bit];
                    // Alpha is ignored. A grey of 0x7F in every channel averages 127 and prints;
                    // 0x80 averages 128 and stays blank.
                    if ((((pixel >> 16) & 0xFF) + ((pixel >> 8) & 0xFF) + (pixel & 0xFF)) / 3 < 128) {
                        // The leftmost dot of each group of eight is the high bit.
                        dots |= 0x80 >> bit;
                    }
                }
                out.write(dots);
            }
        }
        out.write(0x1B);
        out.write(0x64);
        out.write(4);
        return out.toByteArray();
    }

    /**
     * Called from the printing thread when it is done: closes the progress dialog on the main
     * thread, tells a failure and finishes.
     */
    protected void printFinished(final boolean printed) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog may be missing or already closed, for example after a decode failure.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (!printed) {
                    Toast.makeText(PrinterActivity.this, getString(R.string.printerErrorConnectionFailed), Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });
    }

    /**
     * Chequea la ruta dentro de la memoria SD para el PDF donde se guardara la boleta temporalmente
     * si la ruta no existe, la crea.
     *
     * @param context A Context object
     * @return La ruta donde se almacena la boleta
     */
    private static File generaRutaPDF(Context context) {
        File folder = Environment.getExternalStorageDirectory();
        // Falls back to internal storage when no external directory is returned.
        if (folder == null) {
            folder = context.getFilesDir();
        }
        File boletaPDFFolder = new File(folder, "ticket/");
        if (!(boletaPDFFolder.exists())) {
            // mkdir creates one level only; a failure is just logged and the folder is still
            // returned, so saveTicketToBitmap then gets an IOException and returns null.
            boolean statusFolder = boletaPDFFolder.mkdir();
            if (!statusFolder)
                Log.d("Create ticket folder", "was not successful.");
        }
        return boletaPDFFolder;
    }
}
