/*
 * Printer connection handling built around a PrinterInstance from the print SDK. Implementors open
 * the printer from an Intent, connect automatically by one of two routes, and close it. getPrinter
 * exposes the instance used for printing.
 */
package es.melvono.lorlavan.mPOS.movil.task.callback;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Handler;

import com.android.print.sdk.PrinterInstance;

public interface IPrinterOpertionCallback {
    void open(Intent intent);

    void close();

    void chooseDevice();

    void usbAutoConn(UsbManager usbManager);

    void btAutoConn(Context context, Handler handler);

    PrinterInstance getPrinter();


}
