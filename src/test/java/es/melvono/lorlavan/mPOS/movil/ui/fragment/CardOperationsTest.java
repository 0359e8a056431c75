package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.ShoppingCart;
import es.melvono.lorlavan.mPOS.movil.ui.activity.BoletaActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import payhost.Ledger;
import pinpad.PinPad;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class CardOperationsTest {

    /**
     * A PIN pad of its own: a paying screen that another test left behind reconnects by the
     * default PIN pad's name, and must not reach this one.
     */
    private static PinPad.Settings pinPad() {
        PinPad.Settings settings = new PinPad.Settings();
        settings.serial = "PP0000000J1";
        return settings;
    }

    /**
     * Pre-authorisation from the keypad through the PIN pad; from its detail it is replaced by a
     * larger amount and then confirmed for less; another one is cancelled. The list shows each.
     */
    @Test
    public void preauthorisationIsReplacedConfirmedOrCancelled() throws Exception {
        try (AppStart.StandIns standIns = AppStart.standIns(pinPad())) {
            MposActivity main = DemoMerchant.login();
            DemoMerchant.choosePinPad(main, standIns.pinPad.pinPad().settings().serial);
            Activity receipt = DemoMerchant.paid(DemoMerchant.pay(main, R.id.checkPreauto, "30.00"));
            assertTrue(receipt instanceof BoletaActivity);
            receipt.findViewById(R.id.button_finish).performClick();
            AppStart.idle();

            RecyclerView list = DemoMerchant.transactions(main, 1);
            DemoMerchant.open(main, list, "+30.00 €");
            assertEquals(main.getString(R.string.replaceSuccesfull), DemoMerchant.answer(main, R.id.btnReplace, "40.00"));
            DemoMerchant.listed(main, 1);
            DemoMerchant.open(main, list, "+40.00 €");
            assertEquals(main.getString(R.string.confirmationSuccesfull), DemoMerchant.answer(main, R.id.btnConfirm, "35.00"));
            DemoMerchant.listed(main, 2);
            assertTrue(AppStart.texts(main).containsAll(List.of("+40.00 €", "+35.00 €")));

            standIns.host.ledger().book(DemoMerchant.FUC, "1", Ledger.PREAUTORIZACION, new BigDecimal("9.00"), "4000000000000002", "", new Date());
            main.updateTransactionListFragment();
            DemoMerchant.listed(main, 3);
            DemoMerchant.open(main, list, "+9.00 €");
            assertEquals(main.getString(R.string.anular), ((TextView) main.findViewById(R.id.btn_refund)).getText().toString());
            assertEquals(main.getString(R.string.cancellationSuccesfull), DemoMerchant.answer(main, R.id.btn_refund, null));
            DemoMerchant.listed(main, 3);
            DemoMerchant.open(main, list, "+9.00 €");
            assertTrue(AppStart.texts(main).contains("ANULADA"));
        }
    }

    /**
     * Refund without the original from the keypad: the PIN pad reads the card, the host books
     * the refund to it, a receipt follows and the list shows the refund; above the terminal's
     * limit the host declines it on screen.
     */
    @Test
    public void refundWithoutOriginalReadsTheCard() throws Exception {
        try (AppStart.StandIns standIns = AppStart.standIns(pinPad())) {
            MposActivity main = DemoMerchant.login();
            DemoMerchant.choosePinPad(main, standIns.pinPad.pinPad().settings().serial);
            Activity receipt = DemoMerchant.paid(DemoMerchant.pay(main, R.id.checkDevolucion, "12.00"));
            assertTrue(receipt instanceof BoletaActivity);
            receipt.findViewById(R.id.button_finish).performClick();
            AppStart.idle();

            RecyclerView list = DemoMerchant.transactions(main, 1);
            String row = DemoMerchant.rowTexts(list, 0);
            assertTrue(row, row.contains("-12.00 €") && row.contains(main.getString(R.string.refund)));

            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
            Activity declined = DemoMerchant.pay(main, R.id.checkDevolucion, "1000.01");
            String denied = main.getString(R.string.transaction_denied);
            AppStart.idleUntil(() -> AppStart.texts(declined).stream().anyMatch(t -> t.startsWith(denied)), 60000);
        }
    }

    /**
     * A swiped card is neither PIN-verified nor signed on the PIN pad: after the payment the
     * signature screen asks for the holder's signature, uploads it to the host with the
     * operation, and the receipt follows with the signature drawn on it.
     */
    @Test
    public void swipedPaymentAsksForSignatureAndUploadsIt() throws Exception {
        PinPad.Settings swipe = pinPad();
        swipe.entry = "swipe";
        try (AppStart.StandIns standIns = AppStart.standIns(swipe)) {
            MposActivity main = DemoMerchant.login();
            DemoMerchant.choosePinPad(main, swipe.serial);
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppCompatActivity paying = (AppCompatActivity) DemoMerchant.pay(main, R.id.checkVenta, "12.50");
            AppStart.idleUntil(() -> paying.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SignatureFragment, 60000);
            AppStart.settle();
            View pad = ((ViewGroup) paying.findViewById(R.id.viewdraw)).getChildAt(0);
            int[][] stroke = {{40, 60}, {90, 100}, {140, 50}, {200, 90}};
            for (int i = 0; i < stroke.length; i++) {
                int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
                pad.dispatchTouchEvent(MotionEvent.obtain(0, i, action, stroke[i][0], stroke[i][1], 0));
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(0, stroke.length, MotionEvent.ACTION_UP, 200, 90, 0));
            paying.findViewById(R.id.button_signature_accept).performClick();

            Activity receipt = DemoMerchant.paid(paying);
            assertTrue(receipt instanceof BoletaActivity);
            String order = ShoppingCart.getInstance().getRedCLSTransactionData().getOrder();
            String uploaded = standIns.host.ledger().signatureOf(order);
            assertTrue(uploaded, uploaded != null && uploaded.contains("FFD8FF"));
            // The receipt PDF, once made (read from its folder: a share would leave FileProvider's
            // static roots at this test's folder): one of its page's images is the signature.
            AppStart.idleUntil(() -> ((ImageView) receipt.findViewById(R.id.receiptPreview)).getDrawable() != null, 30000);
            boolean drawn = false;
            try (PDDocument document = PDDocument.load(new File(Environment.getExternalStorageDirectory(), "ticket/ticket_" + order + ".pdf"))) {
                PDResources resources = document.getPage(0).getResources();
                for (COSName name : resources.getXObjectNames()) {
                    try (InputStream image = resources.getXObject(name).getCOSObject().createRawInputStream()) {
                        drawn |= Arrays.equals(ShoppingCart.getInstance().getSignature(), image.readAllBytes());
                    }
                }
            }
            assertTrue(drawn);
        }
    }
}
