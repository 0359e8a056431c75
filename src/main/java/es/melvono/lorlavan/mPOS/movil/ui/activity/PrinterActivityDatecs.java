package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints the ticket on the Datecs DPP Bluetooth printer chosen in Configuration. There is no
 * Datecs SDK, so the printer's serial port profile is used directly: an RFCOMM socket to its
 * address, the ticket as an ESC/POS raster image, then the socket is closed.
 */
public class PrinterActivityDatecs extends PrinterActivity {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    /**
     * Time left to the printer to take in the data before the socket is closed.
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean printed = false;
                BluetoothSocket socket = null;
                try {
                    socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    out.write(getEscPosTicket(ticket));
                    out.flush();
                    Thread.sleep(DRAIN_MILLIS);
                    printed = true;
                } catch (IOException | SecurityException e) {
                    Log.e("PrinterActivityDatecs", "printing failed", e);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException e) {
                            Log.w("PrinterActivityDatecs", "closing the socket failed", e);
                        }
                    }
                }
                printFinished(printed);
            }
        }).start();
    }
}
