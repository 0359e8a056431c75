package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import com.android.print.sdk.PrinterInstance;

/**
 * Prints the ticket on the T10/T12 Bluetooth printer chosen in Configuration through the print
 * SDK's PrinterInstance (serial port profile), as an ESC/POS raster image.
 */
public class PrinterActivityFlypos extends PrinterActivity {

    /**
     * Time left to the printer to take in the data before the link is closed.
     */
    private static final long DRAIN_MILLIS = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bitmap ticket = getImageFromFilePath();
        if (ticket == null) {
            return;
        }
        if (mac == null) {
            printFinished(false);
            return;
        }
        final PrinterInstance printer = new PrinterInstance(this, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac), null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean printed = printer.openConnection() && printer.sendByteData(getEscPosTicket(ticket));
                if (printed) {
                    try {
                        Thread.sleep(DRAIN_MILLIS);
                    } catch (InterruptedException e) {
                        Log.e("PrinterActivityFlypos", "interrupted before closing", e);
                        Thread.currentThread().interrupt();
                    }
                }
                printer.closeConnection();
                printFinished(printed);
            }
        }).start();
    }
}
