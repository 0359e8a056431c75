package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.math.BigDecimal;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import payhost.Ledger;
import payhost.PaymentHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TransactionDetailFragmentTest {

    private PaymentHost host;

    @Before
    public void startHost() throws Exception {
        host = PaymentHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /**
     * Refund of a listed card payment from its detail: one above the payment is refused on screen
     * before the host is asked; part of it is refunded, booked by the host and listed beside the
     * payment; then one within the payment but above what remains of it is refused by the host,
     * and the screen says so.
     */
    @Test
    public void refundOfListedPaymentUpToWhatRemains() {
        host.ledger().book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("20.00"), "4000000000000002", "", new Date());
        MposActivity main = DemoMerchant.login();
        RecyclerView list = DemoMerchant.transactions(main, 1);
        DemoMerchant.open(main, list, "+20.00 €");

        main.findViewById(R.id.btn_refund).performClick();
        Dialog dialog = DemoMerchant.dialogWith(R.id.texto_numerico);
        ((EditText) dialog.findViewById(R.id.texto_numerico)).setText("20.01");
        dialog.findViewById(R.id.botonaceptar).performClick();
        AppStart.idle();
        assertEquals(main.getString(R.string.amount_refund_bigger), ShadowToast.getTextOfLatestToast());

        assertEquals(main.getString(R.string.correctRefund), DemoMerchant.answer(main, R.id.btn_refund, "15.00"));
        DemoMerchant.listed(main, 2);
        assertTrue(AppStart.texts(main).contains("-15.00 €"));

        DemoMerchant.open(main, list, "+20.00 €");
        String refused = DemoMerchant.answer(main, R.id.btn_refund, "5.01");
        assertTrue(refused, refused.startsWith(main.getString(R.string.errorRefund)) && refused.contains("supera"));
    }
}
