package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;

import CTOS.CtPrint;

/**
 * Prints the ticket on the built-in printer of the Castles terminals through CtPrint, which reaches
 * the terminal's printer service: the ticket image is drawn on a page of its height and the page
 * is printed.
 */
public class PrinterActivityCastles extends PrinterActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bitmap ticket = getImageFromFilePath();
        if (ticket == null) {
            return;
        }
        // CtPrint waits until the printer service answers, so it is made off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CtPrint printer = new CtPrint();
                printer.initPage(ticket.getHeight());
                printer.drawImage(ticket, 0, 0);
                printer.printPage();
                printFinished(true);
            }
        }).start();
    }
}
