/*
 * Drives a PayGold sale end to end against a local PaymentHost: it logs in to that host, types a
 * reference and 12 on the keypad, picks PayGold as the method, then acts on the PayGold screen
 * that opens. The first sale fills in an e-mail and expects the host's sent confirmation, after
 * which accepting the dialog finishes the screen. The second leaves the contact empty and reads
 * the link back from the QR bitmap the dialog shows. Native graphics mode gives that bitmap real
 * pixels, which the ZXing decode needs.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PayingActivity;
import es.melvono.lorlavan.mPOS.movil.ui.adapter.SsmLogin;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import payhost.PaymentHost;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class PayGoldPaymentTest {

    private PaymentHost host;

    @After
    public void stopHost() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Logged in to the host (integration environment, behind the licence check), keypad 12 ->
     * PayGold: with an e-mail the host sends the link; with no contact the host's link shows as a
     * QR for the customer.
     */
    @Test
    public void payByLinkIsSentOrShownAsQr() throws Exception {
        host = PaymentHost.start();
        MposActivity main = logIn(host);

        // Each payGold call starts a new PayingActivity from the keypad with its own reference, so
        // the two requests reach the host with different references.
        PayingActivity paying = payGold(main, "PG0001");
        ((EditText) paying.findViewById(R.id.et_mail)).setText("cliente@example.com");
        paying.findViewById(R.id.button_next).performClick();
        Dialog sent = dialogWith(R.id.textomensaje);
        assertEquals(paying.getString(R.string.paygold_request_sent_correctly), ((TextView) sent.findViewById(R.id.textomensaje)).getText().toString());
        sent.findViewById(R.id.botonaceptar).performClick();
        AppStart.idle();
        assertTrue(paying.isFinishing());

        paying = payGold(main, "PG0002");
        paying.findViewById(R.id.button_next).performClick();
        Dialog qr = dialogWith(R.id.image_view);
        // The drawable's bitmap is copied into an int array of packed ARGB pixels, row by row with
        // a stride of the width, which is the form RGBLuminanceSource takes; HybridBinarizer turns
        // it into black and white before QRCodeReader decodes it.
        Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)))).getText();
        // Passing the link as the message makes a failure print what was decoded.
        assertTrue(link, link.startsWith("https://int.payserver.example:45443/"));
    }

    /** Keypad 12 with the reference (the order) -> payment method PayGold: the PayGold screen. */
    private static PayingActivity payGold(MposActivity main, String reference) {
        ((EditText) main.findViewById(R.id.textReference)).setText(reference);
        return (PayingActivity) DemoMerchant.pay(main, R.id.checkVenta, "12", R.id.button_paygold);
    }

    /**
     * Unlike DemoMerchant.dialogWith, which scans every shown dialog, this one looks only at the
     * latest dialog, so it waits until the newest dialog is showing and holds that view.
     */
    private static Dialog dialogWith(int id) {
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null, 20000);
        return ShadowDialog.getLatestDialog();
    }

    /** Environment "inte" with a licence on both sides, and the login from the drawer. */
    private static MposActivity logIn(PaymentHost host) {
        MposActivity login = SsmLogin.start(host);
        SsmLogin.submit(login, "comercio6", "clave-6", false);
        // The licence-checked login gets 30 s, not 20 s, before a started activity must appear;
        // getNextStartedActivity then consumes that intent.
        AppStart.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 30000);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The terms screen that the host asks for is left unopened: the keypad is below it.
        return next.getComponent().getClassName().equals(MposActivity.class.getName()) ? (MposActivity) AppStart.start(next) : login;
    }
}
