package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import es.lorlavan.paysys.Operative.Managers.ReceiptFixtures;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrinterActivityTest {

    @Test
    public void receiptPdfBecomesAPrinterWideImageWithInk() {
        Context context = RuntimeEnvironment.getApplication();
        File pdf = LCGeneradorPDF.createPDF(context, ReceiptFixtures.terminal(),
                ReceiptFixtures.authorisedCardPayment(12.34, "A1B2C3"), null, false);
        Intent intent = new Intent(context, PrinterActivity.class).putExtra("ticketURL", pdf.getPath());

        Bitmap page = Robolectric.buildActivity(PrinterActivity.class, intent).create().get().getImageFromFilePath();

        assertEquals(384, page.getWidth());
        assertEquals(384 * 480 / 160, page.getHeight());
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        int ink = 0;
        for (int pixel : pixels) {
            if (pixel != Color.WHITE) {
                ink++;
            }
        }
        assertTrue("no ink on the page", ink > 0);
    }
}
