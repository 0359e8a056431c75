package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.SsmLogin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import payhost.PaymentHost;

@RunWith(PdfViewTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class LegalActivityTest {

    /**
     * A merchant's first login shows the host's terms PDF as page images (with its text for screen
     * readers); once accepted, the next login goes straight to the main screen.
     */
    @Test
    public void termsShownAsPagesAcceptedAndNotAskedAgain() throws Exception {
        // The host runs before the app so the login can reach it. The finally block stops it even
        // when an assertion fails, releasing its ports for later tests.
        PaymentHost host = PaymentHost.start();
        try {
            MposActivity main = SsmLogin.start(host);
            Activity legal = SsmLogin.login(main, "comercio3", "clave-3");
            assertTrue(legal instanceof LegalActivity);
            View accept = legal.findViewById(R.id.acceptConditionsBtn);
            // The accept button turning visible is the point at which the test reads the pages; it
            // waits up to 30 seconds for it.
            AppStart.idleUntil(() -> accept.getVisibility() == View.VISIBLE, 30000);
            WebView pages = legal.findViewById(R.id.webView1);
            assertTrue(pages.getContentDescription().toString().contains("Terminos y condiciones del servicio"));
            // Takes the base64 payload of the first data:image/png URI in the last HTML passed to
            // loadDataWithBaseURL, stopping at the attribute's closing quote.
            Matcher image = Pattern.compile("data:image/png;base64,([^\"]+)").matcher(shadowOf(pages).getLastLoadDataWithBaseURL().data);
            assertTrue(image.find());
            byte[] png = Base64.decode(image.group(1), Base64.DEFAULT);
            Bitmap page = BitmapFactory.decodeByteArray(png, 0, png.length);
            // The decoded page image must be exactly 595 by 842 pixels.
            assertEquals(595, page.getWidth());
            assertEquals(842, page.getHeight());
            assertTrue(inked(page));
            AppStart.screenshot(legal, "terms");

            // Accepting should finish the terms activity; waiting for isFinishing lets that happen
            // before the second login is tried.
            accept.performClick();
            AppStart.idleUntil(legal::isFinishing, 30000);
            assertTrue(SsmLogin.login(main, "comercio3", "clave-3") instanceof MposActivity);
        } finally {
            host.stop();
        }
    }

    /** Whether the text line of the page was drawn: dark pixels on its white. */
    private static boolean inked(Bitmap page) {
        for (int y = 0; y < page.getHeight(); y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                // A pixel counts as ink when its red channel is below 100, so white (255) never
                // counts. The scan returns at the first hit, so only a blank page is read in full
                // (595 × 842 pixels).
                if (Color.red(page.getPixel(x, y)) < 100) {
                    return true;
                }
            }
        }
        return false;
    }
}
