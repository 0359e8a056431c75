/*
 * Runs a cash sale of 12 without any host: the app is launched, the environment dialog answered
 * with R.id.button_desa, and 12 entered on the keypad and paid in cash. Twenty handed over must
 * show 8.00 of change. Confirming shows a success dialog, then a toast asking for a printer
 * because none is saved, and the paying screen finishes. The sale must then be the only row in the
 * local database through TransactionDAO and appear as +12.00 € on the transactions page.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.model.database.TransactionDAO;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PayingActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics and the AppStart.SCREEN qualifiers give the views a real size for the layout
 * checks below.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class CashPaymentTest {

    /**
     * Keypad 12 -> Cash; 20 handed over shows 8.00 of change; confirmed, the sale is kept in the
     * local database and the transactions page lists it. Print with no printer saved asks for one.
     */
    @Test
    public void cashSaleShowsChangeAndIsListed() {
        MposActivity main = (MposActivity) AppStart.launch();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        // Keys 1 then 2 make the amount 12.
        main.findViewById(R.id.button_1).performClick();
        main.findViewById(R.id.button_2).performClick();
        main.findViewById(R.id.button_pay).performClick();
        AppStart.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cash).performClick();

        // The cash choice queues PayingActivity, which AppStart.start brings up from its intent.
        PayingActivity paying = (PayingActivity) AppStart.start(shadowOf(main).getNextStartedActivity());
        ((EditText) paying.findViewById(R.id.ed_client_amount)).setText("20");
        // Change is 20 - 12 = 8.00; a decimal comma is turned into a point so the check does not
        // depend on the locale.
        assertEquals("8.00", ((TextView) paying.findViewById(R.id.txt_client_return)).getText().toString().replace(',', '.'));
        paying.findViewById(R.id.button_confirm).performClick();
        // Waits up to 5000 ms for the result dialog, recognised by its botonmidi view.
        AppStart.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.botonmidi) != null, 5000);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(paying.getString(R.string.correctPayment), ((TextView) done.findViewById(R.id.textomensaje)).getText().toString());
        done.findViewById(R.id.botonaceptar).performClick();
        AppStart.idle();
        // The toast asks for a printer because none was chosen in configuration.
        assertEquals(paying.getString(R.string.needToSavePrinter), ShadowToast.getTextOfLatestToast());
        assertTrue(paying.isFinishing());

        // A fresh DAO reads the database directly, so the count does not depend on the list
        // screen.
        List<Transaction> kept = new TransactionDAO(main).getAll();
        assertEquals(1, kept.size());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        // Page 1 of the pager holds the transactions list.
        RecyclerView list = main.findViewById(R.id.transactionList);
        // The adapter may still be unset right after the page switch, so it is checked for null
        // before its count is read.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 20000);
        assertTrue(AppStart.texts(main).contains("+12.00 €"));
    }
}
