package es.melvono.lorlavan.mPOS.movil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import es.melvono.lorlavan.mPOS.movil.ui.activity.BoletaActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.DemoMerchant;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.SignatureFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import pinpad.PinPad;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class CardPaymentTest {

    /**
     * From the start: environment desa, login, the bonded PIN pad chosen in Configuration, 12,50
     * paid by card. The PIN pad stand-in reads its chip card, the host authorises, and the receipt
     * screen shows the amount and the authorisation number; a payment above the host's limit ends
     * declined on screen.
     */
    @Test
    public void cardPaymentShowsReceiptAndAboveLimitIsDeclined() throws Exception {
        try (AppStart.StandIns standIns = AppStart.standIns(new PinPad.Settings())) {
            MposActivity main = DemoMerchant.login();
            DemoMerchant.choosePinPad(main, standIns.pinPad.pinPad().settings().serial);

            Activity paying = DemoMerchant.pay(main, R.id.checkVenta, "12.50");
            AppStart.idleUntil(() -> shadowOf(paying).peekNextStartedActivity() != null, 60000);
            Activity receipt = AppStart.start(shadowOf(paying).getNextStartedActivity());
            assertTrue(receipt instanceof BoletaActivity);
            ImageView preview = receipt.findViewById(R.id.receiptPreview);
            AppStart.idleUntil(() -> preview.getDrawable() != null, 30000);
            AppStart.screenshot(receipt, "card-receipt");
            String text = sharedText(receipt);
            assertTrue(text, text.contains("12.50 EUR"));
            assertTrue(text, Pattern.compile("Aut: \\d{6}").matcher(text).find());
            receipt.findViewById(R.id.button_finish).performClick();
            AppStart.idle();

            Activity declined = DemoMerchant.pay(main, R.id.checkVenta, "1000.01");
            String denied = declined.getString(R.string.transaction_denied);
            AppStart.idleUntil(() -> AppStart.texts(declined).stream().anyMatch(t -> t.startsWith(denied)), 60000);
            AppStart.screenshot(declined, "card-declined");
        }
    }

    /**
     * A card in US dollars pays 20.00: the host offers DCC and the app's dialog shows both
     * amounts. Taken in dollars, the receipt (after the signature screen: no PIN, no signature on
     * the PIN pad) carries the dollar amount and the rate that the dialog showed; declined, the
     * next one is paid in euros only.
     */
    @Test
    public void dollarCardIsOfferedDollarsAndTheReceiptCarriesThem() throws Exception {
        PinPad.Settings dollarCard = new PinPad.Settings();
        dollarCard.serial = "PP0000000O1";
        dollarCard.currency = "840";
        try (AppStart.StandIns standIns = AppStart.standIns(dollarCard)) {
            MposActivity main = DemoMerchant.login();
            DemoMerchant.choosePinPad(main, dollarCard.serial);
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String[] offer = new String[2];
            String text = payChoosing(main, R.id.Button_DCC_SimboloDivisa, offer);
            assertTrue(offer[0], offer[0].matches("20\\.00 EUR or \\d+\\.\\d\\d \\$"));
            assertTrue(text, text.contains("USD " + offer[0].substring(13, offer[0].length() - 2)) && text.contains("20.00 EUR"));
            assertTrue(text, text.contains(offer[1].replace("$", "USD")));

            text = payChoosing(main, R.id.Button_DCC_MonedaOriginal, offer);
            assertTrue(text, text.contains("20.00 EUR") && !text.contains("USD"));
        }
    }

    /**
     * 20.00 by card, the DCC dialog's button pressed (its amounts and rate kept in offer), the
     * signature screen accepted; the receipt's text. The dollar choice and its receipt are drawn.
     */
    private static String payChoosing(MposActivity main, int button, String[] offer) throws Exception {
        AppCompatActivity paying = (AppCompatActivity) DemoMerchant.pay(main, R.id.checkVenta, "20.00");
        Dialog[] choice = new Dialog[1];
        AppStart.idleUntil(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing)
                .anyMatch(d -> (choice[0] = d).findViewById(button) != null), 60000);
        offer[0] = ((TextView) choice[0].findViewById(R.id.TextView_DCC_Importe)).getText().toString();
        offer[1] = ((TextView) choice[0].findViewById(R.id.TextView_DCC_TasaCambio)).getText().toString();
        boolean dollars = button == R.id.Button_DCC_SimboloDivisa;
        if (dollars) {
            AppStart.screenshot(paying, "dcc-choice");
        }
        choice[0].findViewById(button).performClick();
        AppStart.idleUntil(() -> paying.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignatureFragment, 60000);
        AppStart.settle();
        paying.findViewById(R.id.button_signature_accept).performClick();
        AppStart.idleUntil(() -> shadowOf(paying).peekNextStartedActivity() != null, 60000);
        Activity receipt = AppStart.start(shadowOf(paying).getNextStartedActivity());
        ImageView preview = receipt.findViewById(R.id.receiptPreview);
        AppStart.idleUntil(() -> preview.getDrawable() != null, 30000);
        if (dollars) {
            ((View) preview.getParent()).scrollTo(0, preview.getHeight() / 4);
            AppStart.screenshot(receipt, "dcc-receipt");
        }
        String text = sharedText(receipt);
        receipt.findViewById(R.id.button_finish).performClick();
        AppStart.idle();
        return text;
    }

    /** Share on the receipt screen; the text of the PDF that it hands on. */
    private static String sharedText(Activity receipt) throws Exception {
        // FileProvider keeps the folders of the first app that used it, in this JVM another test's.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        receipt.findViewById(R.id.button_share).performClick();
        Intent share = shadowOf(receipt).getNextStartedActivity();
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (InputStream in = receipt.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            in.transferTo(pdf);
        }
        PdfReader reader = new PdfReader(pdf.toByteArray());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }
}
