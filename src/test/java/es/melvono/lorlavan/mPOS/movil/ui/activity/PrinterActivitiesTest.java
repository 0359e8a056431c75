package es.melvono.lorlavan.mPOS.movil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import es.lorlavan.paysys.Operative.Managers.ReceiptFixtures;
import es.melvono.lorlavan.mPOS.movil.AppStart;
import es.melvono.lorlavan.mPOS.movil.utils.LCGeneradorPDF;
import es.melvono.lorlavan.mPOS.movil.utils.PreferencesMpos;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import printers.CastlesPrinterService;
import printers.PrinterLink;
import printers.Raster;
import printers.ThermalPrinter;

/**
 * Each printer activity, started with a receipt as the app starts it, prints the ticket image on
 * its printer stand-in and finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterActivitiesTest {

    private static final String MAC = "02:50:52:00:00:01";

    @Test
    public void yelloPrintsOnMpB20() throws IOException {
        ThermalPrinter printer = new ThermalPrinter(33);
        // Closing the link removes the bonded printer after the test.
        try (PrinterLink link = PrinterLink.attach("MP-B20", MAC, printer)) {
            assertPrints(PrinterActivityYello.class, "MP-B20", printer::rasters);
        }
    }

    @Test
    public void castlesPrintsThroughPrinterService() {
        CastlesPrinterService service = CastlesPrinterService.register();
        // A null name skips the preferences; what is printed is read from the service's pages.
        assertPrints(PrinterActivityCastles.class, null, service::pages);
    }

    @Test
    public void flyposPrintsOnT10() throws IOException {
        ThermalPrinter printer = new ThermalPrinter(0);
        try (PrinterLink link = PrinterLink.attach("T10", MAC, printer)) {
            assertPrints(PrinterActivityFlypos.class, "T10", printer::rasters);
        }
    }

    @Test
    public void datecsPrintsOnDpp() throws IOException {
        ThermalPrinter printer = new ThermalPrinter(0);
        try (PrinterLink link = PrinterLink.attach("DPP-250", MAC, printer)) {
            assertPrints(PrinterActivityDatecs.class, "DPP-250", printer::rasters);
        }
    }

    @Test
    public void x990PrintsOnLocalPrintPort() throws IOException {
        ThermalPrinter printer = new ThermalPrinter(0);
        // listen keeps port 9100 open for the test; closing the returned handle stops it.
        try (Closeable port = printer.listen(9100)) {
            assertPrints(PrinterActivityX990.class, null, printer::rasters);
        }
    }

    /**
     * The fixture receipt is a page of 160 x 480 points, so its image is 384 x 1152 dots.
     */
    private static void assertPrints(Class<? extends Activity> printerActivity, String printerName, Supplier<List<Raster>> printed) {
        Context context = RuntimeEnvironment.getApplication();
        if (printerName != null) {
            new PreferencesMpos(context).setPrinterId(printerName, MAC);
        }
        // The PDF is built from fixture terminal data and an authorised card payment of 12.34,
        // with no extra options.
        File receipt = LCGeneradorPDF.createPDF(context, ReceiptFixtures.terminal(),
                ReceiptFixtures.authorisedCardPayment(12.34, "A1B2C3"), null, false);

        Activity activity = AppStart.start(new Intent(context, printerActivity).putExtra("ticketURL", receipt.getPath()));
        // Both conditions must hold, so an activity that finishes without printing anything times
        // out instead of passing.
        AppStart.idleUntil(() -> activity.isFinishing() && !printed.get().isEmpty(), 30000);

        Raster ticket = printed.get().get(0);
        assertEquals(384, ticket.width());
        // The 160-point page width maps to 384 dots, a factor of 2.4, so 480 points of height give
        // 384 × 480 / 160 = 1152 dots.
        assertEquals(384 * 480 / 160, ticket.height());
        // inked must be positive, so an all-white image of the right size still fails.
        assertTrue("blank ticket", ticket.inked() > 0);
    }
}
