package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Prints the ticket on the built-in printer of the X990. There is no printer SDK for it (its
 * device service interfaces have no printer), and the terminal's built-in parts are reached over
 * TCP on localhost, as ConnectWithPinPad reaches its PIN pad; so the ticket goes as an ESC/POS
 * raster image to the raw print port (9100) on localhost.
 */
public class PrinterActivityX990 extends PrinterActivity {

    private static final String PRINTER_HOST = "localhost";
    private static final int PRINTER_PORT = 9100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bitmap ticket = getImageFromFilePath();
        if (ticket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean printed = false;
                try (Socket socket = new Socket(PRINTER_HOST, PRINTER_PORT)) {
                    OutputStream out = socket.getOutputStream();
                    out.write(getEscPosTicket(ticket));
                    out.flush();
                    printed = true;
                } catch (IOException e) {
                    Log.e("PrinterActivityX990", "printing failed", e);
                }
                printFinished(printed);
            }
        }).start();
    }
}
