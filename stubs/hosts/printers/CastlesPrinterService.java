package printers;

import android.binder.aidl.IPrinterAPI;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the printer service of the Castles terminals: the binder "android.binder.printer"
 * that CtPrint looks up through ServiceManager, registered with Robolectric's service manager. It
 * keeps each page sent with printLineEx for a test to read; the other calls succeed.
 *
 * <p>A page is the head's 384 dots wide, in bands of 8 rows: one byte a column, bit k for row k
 * of the band, 1 for black (as CtPrint packs it).
 */
public class CastlesPrinterService extends IPrinterAPI.Stub {

    private static final String SERVICE_NAME = "android.binder.printer";
    private static final int HEAD_WIDTH = 384;

    private final List<Raster> pages = new CopyOnWriteArrayList<>();

    /** Registers a new service under the name CtPrint asks for. */
    public static CastlesPrinterService register() {
        CastlesPrinterService service = new CastlesPrinterService();
        ShadowServiceManager.addBinderService(SERVICE_NAME, IPrinterAPI.class, service);
        return service;
    }

    /** The pages printed so far, first first. */
    public List<Raster> pages() {
        return pages;
    }

    @Override
    public int printLineEx(byte[] data) {
        int height = data.length / HEAD_WIDTH * 8;
        Raster page = new Raster(HEAD_WIDTH, height);
        for (int band = 0; band < height / 8; band++) {
            for (int x = 0; x < HEAD_WIDTH; x++) {
                int column = data[band * HEAD_WIDTH + x];
                for (int k = 0; k < 8; k++) {
                    if ((column & (1 << k)) != 0) {
                        page.ink(x, band * 8 + k);
                    }
                }
            }
        }
        pages.add(page);
        return 0;
    }

    @Override
    public int printRoll(int length) {
        return 0;
    }

    @Override
    public int printGetTemperature(int[] temperature) {
        temperature[0] = 30;
        return 0;
    }

    @Override
    public int printStatus() {
        return 0;
    }

    @Override
    public int printSetWorkTime(int time, int timeout) {
        return 0;
    }

    @Override
    public int printSetHeatLevel(int level) {
        return 0;
    }

    @Override
    public int printSetOverheatThreshold(int threshold) {
        return 0;
    }
}
