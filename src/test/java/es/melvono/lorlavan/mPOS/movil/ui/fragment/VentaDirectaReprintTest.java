/*
 * Checks under Robolectric that on a Castles terminal the print menu item reprints the last saved
 * receipt PDF and then clears it. The test stores a receipt's path as the last invoice, picks the
 * menu item, and checks that the next started activity is the Castles printer activity, carrying
 * that path as "ticketURL". It then starts that activity, waits for one printed page, and checks
 * that the stored path is now empty.
 */
package es.melvono.lorlavan.mPOS.movil.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import es.lorlavan.paysys.Operative.Managers.ReceiptFixtures;
import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.R;
import es.melvono.lorlavan.mPOS.movil.ui.activity.MposActivity;
import es.melvono.lorlavan.mPOS.movil.ui.activity.PrinterActivityCastles;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import printers.CastlesPrinterService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = AppStart.SCREEN)
public class VentaDirectaReprintTest {

    /**
     * On a Castles terminal the keypad menu's print entry prints the last receipt on the built-in
     * printer, and then forgets it.
     */
    @Test
    public void printEntryReprintsLastReceiptOnce() {
        // Set before the app launches, since the test expects the Castles printer activity to be
        // chosen.
        ShadowBuild.setManufacturer("Castles");
        CastlesPrinterService printer = CastlesPrinterService.register();
        MposActivity main = (MposActivity) AppStart.launch();
        // The launch leaves a dialog open, and its button_desa is clicked before the menu is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_desa).performClick();
        File receipt = LCGeneradorPDF.createPDF(main, ReceiptFixtures.terminal(),
                ReceiptFixtures.authorisedCardPayment(12.34, "A1B2C3"), null, true);
        PreferencesMpos preferences = new PreferencesMpos(main);
        preferences.setLstinvoice(receipt.getPath());

        shadowOf(main).clickMenuItem(R.id.menuPrintItem);

        Intent print = shadowOf(main).getNextStartedActivity();
        assertEquals(PrinterActivityCastles.class.getName(), print.getComponent().getClassName());
        assertEquals(receipt.getPath(), print.getStringExtra("ticketURL"));
        AppStart.start(print);
        // Waits up to 20000 ms until the printer service holds exactly one page.
        AppStart.idleUntil(() -> printer.pages().size() == 1, 20000);
        AppStart.settle();
        // Printing alone does not show that the receipt was forgotten; the stored path must also
        // be empty once the app has settled.
        assertEquals("", preferences.getLastinvoice());
    }
}
