/*
 * Exercises the share action on a cash sale with no payment host: the app is launched, the
 * environment is chosen from the first dialog and a transaction is written straight into the local
 * database. The test then lists it on the transactions page, opens its detail, shares it, and
 * reads the PDF back through the content resolver to find the amount in the text of its first
 * page.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.model.Transaction;
import es.melvono.lorlavan.mPOS.movil.model.database.TransactionDAO;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = AppStart.SCREEN)
public class TransactionDetailShareTest {

    /**
     * Share on a listed cash sale hands the receipt PDF to other apps through the app's
     * FileProvider, and the shared content is that receipt.
     */
    @Test
    public void shareSendsReceiptPdfThroughFileProvider() throws IOException {
        MposActivity main = (MposActivity) AppStart.launch();
        // Choosing the environment answers the startup dialog; the transaction is then inserted
        // with the activity as context.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        new TransactionDAO(main).insert(new Transaction(new Date(), "", "12.50", Transaction.TYPE_CASH, "REF1",
                null, null, null, null, null, null));
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        RecyclerView list = main.findViewById(R.id.transactionList);
        // Unlike DemoMerchant.listed, this does not wait for progress dialogs to close, only for
        // the single row to appear.
        AppStart.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 20000);
        AppStart.settle();
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppStart.idle();

        shadowOf(main).clickMenuItem(R.id.menu_share);
        AppStart.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 20000);

        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri receipt = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI's authority is the package name plus .provider, so the receipt is served
        // as content by the app's FileProvider.
        assertEquals(main.getPackageName() + ".provider", receipt.getAuthority());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (InputStream in = main.getContentResolver().openInputStream(receipt)) {
            in.transferTo(pdf);
        }
        PdfReader reader = new PdfReader(pdf.toByteArray());
        // Only page 1 is read; the receipt's amount is expected there.
        String text = PdfTextExtractor.getTextFromPage(reader, 1);
        reader.close();
        assertTrue(text, text.contains("12.50"));
    }
}
