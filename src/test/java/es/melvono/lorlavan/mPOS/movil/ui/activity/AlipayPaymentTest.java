package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.ImageView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

import es.lorlavan.paysys.Operative.Managers.RedCLSTransactionData;
import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.ui.fragment.DemoMerchant;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;

import payhost.PaymentHost;
import printers.CastlesPrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class AlipayPaymentTest {

    private PaymentHost host;

    @After
    public void stopHost() {
        if (host != null) {
            host.stop();
        }
    }

    /**
     * Logged in (the host's profile allows Alipay), keypad 12 -> Alipay; the QR reader hands the
     * customer's code, the host authorises it and the receipt screen shows the payment.
     */
    @Test
    public void qrCodeReadIsPaidAndShownOnTheReceipt() throws Exception {
        host = PaymentHost.start();
        BarcodeCaptureActivity reader = payByQr("12");

        RedCLSTransactionData paid = ShoppingCart.getInstance().getRedCLSTransactionData();
        assertEquals("12.00", paid.getAmount());
        assertEquals("281234567890123456", paid.getCard());
        Activity receipt = AppStart.start(shadowOf(reader).getNextStartedActivity());
        assertTrue(receipt instanceof BoletaActivity);
        AppStart.idleUntil(() -> ((ImageView) receipt.findViewById(R.id.receiptPreview)).getDrawable() != null, 20000);
    }

    /**
     * On a Castles terminal (an all-in-one with a qcom brand) a QR payment of 14.90 prints the
     * Alipay receipt (its short page is 160 x 340 points) on the built-in printer.
     */
    @Test
    public void qrPaymentOnAllInOneTerminalPrintsTheReceipt() throws Exception {
        ShadowBuild.setManufacturer("Castles");
        ShadowBuild.setBrand("qcom");
        CastlesPrinterService printer = CastlesPrinterService.register();
        host = PaymentHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        BarcodeCaptureActivity reader = payByQr("14.90");

        Activity after = AppStart.start(shadowOf(reader).getNextStartedActivity());
        assertTrue(after instanceof BoletaActivityNopreview);
        AppStart.idleUntil(() -> shadowOf(after).peekNextStartedActivity() != null, 20000);
        AppStart.start(shadowOf(after).getNextStartedActivity());
        AppStart.idleUntil(() -> !printer.pages().isEmpty(), 20000);
        assertEquals(384 * 340 / 160, printer.pages().get(0).height());
    }

    /** The amount on the keypad -> Alipay; the reader reads the customer's code; once the host answered. */
    private static BarcodeCaptureActivity payByQr(String amount) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        BarcodeCaptureActivity reader = (BarcodeCaptureActivity) DemoMerchant.pay(DemoMerchant.login(), R.id.checkVenta, amount, R.id.button_alipay);
        ((QRCodeReaderView) reader.findViewById(R.id.qrdecoderview)).decodeResult("281234567890123456", null);
        AppStart.idleUntil(() -> shadowOf(reader).peekNextStartedActivity() != null, 20000);
        return reader;
    }
}
