package es.melvono.lorlavan.mPOS.movil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.android.material.tabs.TabLayout;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import es.melvono.lorlavan.mPOS.movil.ui.activity.BoletaActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import pinpad.PinPad;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class CardPaymentTest {

    private static final int[] DIGITS = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4,
            R.id.button_5, R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};

    /**
     * From the start: environment desa, login, the bonded PIN pad chosen in Configuration, 12,50
     * paid by card. The PIN pad stand-in reads its chip card, the host authorises, and the receipt
     * screen shows the amount and the authorisation number; a payment above the host's limit ends
     * declined on screen.
     */
    @Test
    public void cardPaymentShowsReceiptAndAboveLimitIsDeclined() throws Exception {
        try (AppStart.StandIns standIns = AppStart.standIns(new PinPad.Settings())) {
            MposActivity main = login();
            choosePinPad(main, standIns.pinPad.pinPad().settings().serial);

            Activity paying = payByCard(main, "12.50");
            AppStart.idleUntil(() -> shadowOf(paying).peekNextStartedActivity() != null, 60000);
            Activity receipt = AppStart.start(shadowOf(paying).getNextStartedActivity());
            assertTrue(receipt instanceof BoletaActivity);
            ImageView preview = receipt.findViewById(R.id.receiptPreview);
            AppStart.idleUntil(() -> preview.getDrawable() != null, 30000);
            AppStart.screenshot(receipt, "card-receipt");
            receipt.findViewById(R.id.button_share).performClick();
            String text = pdfText(receipt, shadowOf(receipt).getNextStartedActivity());
            assertTrue(text, text.contains("12.50 EUR"));
            assertTrue(text, Pattern.compile("Aut: \\d{6}").matcher(text).find());
            receipt.findViewById(R.id.button_finish).performClick();
            AppStart.idle();

            Activity declined = payByCard(main, "1000.01");
            String denied = declined.getString(R.string.transaction_denied);
            AppStart.idleUntil(() -> AppStart.texts(declined).stream().anyMatch(t -> t.startsWith(denied)), 60000);
            AppStart.screenshot(declined, "card-declined");
        }
    }

    private static MposActivity login() {
        MposActivity login = (MposActivity) AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        AppStart.idle();
        login.openDrawer();
        AppStart.idle();
        ((EditText) login.findViewById(R.id.ed_text_user)).setText("user");
        ((EditText) login.findViewById(R.id.ed_text_passwd)).setText("password");
        login.findViewById(R.id.button_login).performClick();
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 20000);
        return (MposActivity) AppStart.start(shadowOf(login).getNextStartedActivity());
    }

    /** Configuration page, PIN pad entry, the bonded device of that name; back to the keypad. */
    private static void choosePinPad(MposActivity main, String name) {
        TabLayout tabs = main.findViewById(R.id.tabs);
        tabs.getTabAt(3).view.performClick();
        AppStart.settle();
        main.findViewById(R.id.layoutPinpad).performClick();
        AppStart.settle();
        ListView list = main.findViewById(R.id.pinpadList);
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(list.getItemAtPosition(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
            }
        }
        AppStart.idle();
        tabs.getTabAt(0).view.performClick();
        AppStart.settle();
    }

    /** Clears the keypad, types the amount, Pay, then Card in the payment methods; the paying screen. */
    private static Activity payByCard(MposActivity main, String amount) {
        main.findViewById(R.id.button_cancel).performClick();
        for (char c : amount.toCharArray()) {
            main.findViewById(c == '.' ? R.id.button_punto : DIGITS[c - '0']).performClick();
        }
        main.findViewById(R.id.button_pay).performClick();
        AppStart.idle();
        Dialog methods = ShadowDialog.getLatestDialog();
        methods.findViewById(R.id.button_card).performClick();
        AppStart.idle();
        return AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    private static String pdfText(Activity activity, Intent share) throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            in.transferTo(pdf);
        }
        PdfReader reader = new PdfReader(pdf.toByteArray());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }
}
