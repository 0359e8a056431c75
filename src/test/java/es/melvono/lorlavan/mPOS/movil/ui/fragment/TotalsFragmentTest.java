/*
 * Checks the totals page against totals that the local PaymentHost computes from bookings placed
 * in its ledger before the demo merchant logs in. totals moves the pager to its third page and
 * waits until the adapter holds one card per shift and no progress dialog is showing; payments
 * reads the first pie entry of a card. One test sums a day's payments and opens the per-brand
 * breakdown by tapping the operations chart; the other closes the shift from the menu, books after
 * it and expects two shift cards.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.PieChart;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import payhost.Ledger;
import payhost.PaymentHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TotalsFragmentTest {

    private static final String VISA = "4000000000000002", MASTERCARD = "5100000000000008";

    private PaymentHost host;

    @Before
    public void startHost() throws Exception {
        // Started before each test so that the bookings can be made before DemoMerchant.login.
        host = PaymentHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
    }

    /** Shows the totals page and waits for the host's totals, one card per shift. */
    private static RecyclerView totals(MposActivity main, int shifts) {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        RecyclerView cards = main.findViewById(R.id.recycler);
        AppStart.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == shifts && !DemoMerchant.busy(), 20000);
        AppStart.settle();
        return cards;
    }

    /** The amounts of a shift's card, in the chart's order: payments, refunds, pre-authorisations, confirmations. */
    private static float payments(RecyclerView cards, int shift) {
        PieChart amounts = cards.findViewHolderForAdapterPosition(shift).itemView.findViewById(R.id.graphTotalAmounts);
        // getY is the slice's value, the summed amount as a float, hence the 0.001 tolerance in
        // the asserts.
        return amounts.getData().getDataSet().getEntries().get(0).getY();
    }

    /**
     * Totals of the day: the host's sums for this terminal; a tap on a chart opens the breakdown
     * per card brand, with the authorised and denied counts and amount of each.
     */
    @Test
    public void totalsOfTheDayBreakDownPerBrand() {
        // Terminal 1 gets three VISA payments and one MASTERCARD payment, terminal 2 one
        // MASTERCARD payment; the breakdown below expects one VISA denial, the 1500.00 payment.
        Ledger ledger = host.ledger();
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("12.50"), VISA, "", new Date());
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("15.00"), VISA, "", new Date());
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("1500.00"), VISA, "", new Date());
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("7.00"), MASTERCARD, "", new Date());
        ledger.book(DemoMerchant.FUC, "2", Ledger.PAGO, new BigDecimal("99.00"), MASTERCARD, "", new Date());
        MposActivity main = DemoMerchant.login();

        RecyclerView cards = totals(main, 1);
        // Only terminal 1's authorised payments are summed: 12.50 + 15.00 + 7.00 = 34.50, leaving
        // out the denied 1500.00 and terminal 2's 99.00.
        assertEquals(34.50f, payments(cards, 0), 0.001f);

        PieChart chart = cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.graphTotalOperations);
        // Sweeps the column one pixel right of the chart's centre downward in steps of 8 px,
        // sending a bare ACTION_UP at each point, and stops as soon as a breakdown showing VISA is
        // on screen or the bottom is reached.
        for (int y = 0; y < chart.getHeight() && !AppStart.texts(main).contains("VISA"); y += 8) {
            chart.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, chart.getWidth() / 2f + 1, y, 0));
        }
        List<String> texts = AppStart.texts(main);
        int visa = texts.indexOf("VISA"), mastercard = texts.indexOf("MASTERCARD");
        assertTrue(texts.toString(), visa >= 0 && mastercard >= 0);
        // Each brand label is followed by its amount, its authorised count and its denied count:
        // VISA is 12.50 + 15.00 = 27.50 with 2 authorised and 1 denied, MASTERCARD is only
        // terminal 1's 7.00.
        assertEquals(List.of("27.50 €", "2", "1"), texts.subList(visa + 1, visa + 4));
        assertEquals(List.of("7.00 €", "1", "0"), texts.subList(mastercard + 1, mastercard + 4));
    }

    /**
     * On an all-in-one terminal the keypad menu closes the shift at the host, and the totals then
     * show the day per shift.
     */
    @Test
    public void closedShiftShowsAsItsOwnTotals() {
        // Setting the manufacturer before login makes the app see the all-in-one terminal that the
        // test's premise requires.
        ShadowBuild.setManufacturer("LANDI");
        Ledger ledger = host.ledger();
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("10.00"), VISA, "", new Date());
        MposActivity main = DemoMerchant.login();

        shadowOf(main).clickMenuItem(R.id.menuCloseTurn);
        // The close is done once its success toast shows; booking the 4.00 only after that puts it
        // in the second shift.
        AppStart.idleUntil(() -> main.getString(R.string.closeTurnSuccess).equals(ShadowToast.getTextOfLatestToast()), 20000);
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("4.00"), VISA, "", new Date());

        RecyclerView cards = totals(main, 2);
        // Shift 1 of 2: the first card holds the 10.00 booked before the close, and the second
        // card holds the 4.00 booked after it.
        assertEquals("Turno 1 de 2", ((TextView) main.findViewById(R.id.sliderTurn)).getText().toString());
        assertEquals(10f, payments(cards, 0), 0.001f);
        // The second card gets a view holder only once it is scrolled to; before that,
        // findViewHolderForAdapterPosition can return null.
        cards.scrollToPosition(1);
        AppStart.settle();
        assertEquals(4f, payments(cards, 1), 0.001f);
    }
}
