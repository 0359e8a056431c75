package com.brilavik.sdk.thermalprinter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The calls the app makes to print a ticket on an MP-B20, with a printer on the other end of
 * Robolectric's Bluetooth socket that answers the model ID request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterManagerTest {

    private static final String MAC = "00:11:22:33:AA:BB";

    @Test
    public void connectPrintCentredImageAndDisconnect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"));
        final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        final OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
        final ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread printer = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        if (fromApp.available() == 0) {
                            Thread.sleep(5);
                            continue;
                        }
                        int b = fromApp.read();
                        synchronized (received) {
                            received.write(b);
                            byte[] all = received.toByteArray();
                            if (all.length >= 3 && Arrays.equals(Arrays.copyOfRange(all, all.length - 3, all.length),
                                    new byte[]{0x1D, 0x49, 0x01})) {
                                toApp.write(33); // MP-B20's model ID
                                toApp.flush();
                            }
                        }
                    }
                } catch (Exception e) {
                    // the test ends
                }
            }
        });
        printer.setDaemon(true);
        printer.start();

        // 16 x 2 dots: the left 8 black.
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int x = 0; x < 8; x++) {
            bitmap.setPixel(x, 0, Color.BLACK);
            bitmap.setPixel(x, 1, Color.BLACK);
        }
        File image = new File(app.getCacheDir(), "ticket.png");
        try (OutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        PrinterManager manager = new PrinterManager(app);
        manager.setSendTimeout(10000);
        manager.setReceiveTimeout(10000);
        manager.connect(PrinterManager.PRINTER_MODEL_MP_B20, MAC);
        assertTrue(manager.isConnect());
        manager.sendDataFile(image.getAbsolutePath(), PrintAlignment.ALIGNMENT_CENTER);
        manager.disconnect();
        assertFalse(manager.isConnect());

        byte[] expected = {
                0x1B, 0x40, 0x1B, 0x52, 0x00, 0x1B, 0x74, 0x10, // initialize, USA, WPC1252
                0x1D, 0x49, 0x01,                               // model ID request
                0x1B, 0x61, 0x01,                               // centred
                0x1D, 0x76, 0x30, 0x00, 0x02, 0x00, 0x02, 0x00, // raster image, 2 bytes x 2 rows
                (byte) 0xFF, 0x00, (byte) 0xFF, 0x00};
        for (int i = 0; i < 500 && received.size() < expected.length; i++) {
            Thread.sleep(10);
        }
        printer.interrupt();
        synchronized (received) {
            assertArrayEquals(expected, received.toByteArray());
        }
    }
}
