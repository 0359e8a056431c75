/*
 * Tests the transactions page against operations booked in the local PaymentHost ledger, with
 * dates counted back from now so that the default search picks some and leaves others out. The
 * first test checks the default list, narrows it twice through the filter form, opens a row's
 * detail and extracts the text of the shared receipt PDF. The second books more operations than
 * the list keeps and checks where it cuts them. DemoMerchant supplies the login, the wait for the
 * list and the opening of rows; pdfText and daysAgo are local helpers.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import payhost.Ledger;
import payhost.PaymentHost;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransactionListFragmentTest {

    private PaymentHost host;

    @Before
    public void startHost() throws Exception {
        host = PaymentHost.start();
    }

    @After
    public void stopHost() {
        host.stop();
        // This class draws (NATIVE), as CardPaymentTest does: leave it no FileProvider folders of ours.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /**
     * Reads the EXTRA_STREAM URI of a share intent through the content resolver into memory,
     * parses it with PdfReader and returns the text of page 1 only.
     */
    private static String pdfText(Activity activity, Intent share) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (InputStream in = activity.getContentResolver().openInputStream((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            in.transferTo(pdf);
        }
        PdfReader reader = new PdfReader(pdf.toByteArray());
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        return text;
    }

    /**
     * Same clock time, that many calendar days back; 0 gives the current moment.
     */
    private static Date daysAgo(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    /**
     * The transactions page lists the merchant's card operations of the last days from the host;
     * the filter narrows them by dates, method, type, this terminal only, reference and order; a
     * row opens its detail, whose receipt (from the host's receipt service) is shared as a PDF.
     */
    @Test
    public void filterNarrowsHostOperationsAndRowOpensDetail() throws IOException {
        Ledger ledger = host.ledger();
        // Four operations: two today on terminal 1 (a payment with reference REF12 and a
        // pre-authorisation), one yesterday on terminal 2, and one ten days ago whose order
        // number, returned by book, the later filter and detail checks use.
        ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("12.50"), "4000000000000002", "REF12", daysAgo(0));
        ledger.book(DemoMerchant.FUC, "1", Ledger.PREAUTORIZACION, new BigDecimal("30.00"), "4000000000000002", "", daysAgo(0));
        ledger.book(DemoMerchant.FUC, "2", Ledger.PAGO, new BigDecimal("7.00"), "5100000000000008", "", daysAgo(1));
        String old = ledger.book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal("45.00"), "4000000000000002", "REF45", daysAgo(10));
        MposActivity main = DemoMerchant.login();

        // The default search lists 3 rows: the ten-day-old payment falls outside its range, and
        // the terminal 2 row shows as T.2.
        RecyclerView list = DemoMerchant.transactions(main, 3);
        List<String> texts = AppStart.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("+12.50 €", "+30.00 €", "+7.00 €", "T.2")));

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        AppStart.screenshot(main, "filter");
        main.findViewById(R.id.buttonSelectFromDate).performClick();
        AppStart.settle();
        Calendar from = Calendar.getInstance();
        from.setTime(daysAgo(12));
        // The from date moves twelve days back, so the 45.00 payment falls inside the range.
        Dialog picker = DemoMerchant.dialogWith(R.id.date_picker);
        ((DatePicker) picker.findViewById(R.id.date_picker))
                .updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.botonaceptar).performClick();
        AppStart.settle();
        // With card, payment type and this terminal only set, the pre-authorisation and terminal
        // 2's 7.00 drop out, leaving 12.50 and 45.00.
        main.findViewById(R.id.toggleCard).performClick();
        main.findViewById(R.id.toggleTypePay).performClick();
        main.findViewById(R.id.checkOnlyThisTerminal).performClick();
        main.findViewById(R.id.button_search).performClick();
        DemoMerchant.listed(main, 2);
        texts = AppStart.texts(main);
        assertTrue(texts.toString(), texts.containsAll(List.of("+12.50 €", "+45.00 €")));

        shadowOf(main).clickMenuItem(R.id.menu_filter);
        AppStart.settle();
        ((EditText) main.findViewById(R.id.filterReference)).setText("REF45");
        ((EditText) main.findViewById(R.id.filterOrder)).setText(old);
        // Reference and order number together are expected to leave the one 45.00 payment.
        main.findViewById(R.id.button_search).performClick();
        DemoMerchant.listed(main, 1);

        DemoMerchant.open(main, list, "+45.00 €");
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frameChange) instanceof TransactionDetailFragment);
        texts = AppStart.texts(main);
        // The detail shows the order, the card number masked to its first six and last four
        // digits, the reference, and the amount written without the space the list uses.
        assertTrue(texts.toString(), texts.containsAll(List.of(old, "400000******0002", "REF45", "+45.00€")));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_refund).getVisibility());

        // FileProvider keeps the folders of the first app that used it, in this JVM another test's.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        shadowOf(main).clickMenuItem(R.id.menu_share);
        AppStart.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);
        String receipt = pdfText(main, shadowOf(main).getNextStartedActivity());
        // The receipt must hold both the amount and the order number that book returned.
        assertTrue(receipt, receipt.contains("45.00") && receipt.contains(old));
    }

    /**
     * The date query comes from the host in pages: the list gathers the pages in turn, newest
     * first, and stops at a hundred operations.
     */
    @Test
    public void searchGathersPagesUpToAHundred() {
        // 110 payments of 1 to 110 euros, payment i booked i minutes ago, so the smallest amount
        // is the newest.
        for (int i = 1; i <= 110; i++) {
            host.ledger().book(DemoMerchant.FUC, "1", Ledger.PAGO, new BigDecimal(i), "4000000000000002", "", new Date(System.currentTimeMillis() - i * 60000L));
        }
        MposActivity main = DemoMerchant.login();

        // Only 100 of the 110 are gathered, newest first: row 0 is 1.00 and row 99 is 100.00, so
        // 101.00 to 110.00 are left out.
        RecyclerView list = DemoMerchant.transactions(main, 100);
        assertTrue(DemoMerchant.rowTexts(list, 0).contains("+1.00 €"));
        // Row 99 must be scrolled into view so that its view holder exists before rowTexts reads
        // it.
        list.scrollToPosition(99);
        AppStart.settle();
        assertTrue(DemoMerchant.rowTexts(list, 99).contains("+100.00 €"));
    }
}
