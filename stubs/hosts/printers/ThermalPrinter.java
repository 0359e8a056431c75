package printers;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ESC/POS thermal printers the app prints on: the MP-B20 of the Yello terminals
 * (model ID 33, through the brilavik SDK), the Datecs DPP and the T10/T12 Bluetooth printers (over
 * {@link PrinterLink}), and the X990's built-in printer (TCP, see {@link #listen}).
 *
 * <p>It reads the commands it is sent and keeps each raster image (GS v 0) for a test to read.
 * It answers the model ID request (GS I 1) with its model ID; ESC @, ESC a, ESC R, ESC t, ESC d,
 * ESC J and GS V are taken with their parameters; any other byte is text or an unknown command and
 * is passed over.
 */
public class ThermalPrinter {

    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;

    private final int modelId;
    private final List<Raster> rasters = new CopyOnWriteArrayList<>();

    public ThermalPrinter(int modelId) {
        this.modelId = modelId;
    }

    /** The images printed so far, first first. */
    public List<Raster> rasters() {
        return rasters;
    }

    /** Reads commands from the app until its stream ends, answering on the other stream. */
    public void serve(InputStream fromApp, OutputStream toApp) throws IOException {
        DataInputStream in = new DataInputStream(fromApp);
        int b;
        while ((b = in.read()) >= 0) {
            if (b == ESC) {
                int command = in.readUnsignedByte();
                if ("aRtdJ".indexOf(command) >= 0) {
                    in.readUnsignedByte();
                }
            } else if (b == GS) {
                int command = in.readUnsignedByte();
                if (command == 'I') {
                    toApp.write(in.readUnsignedByte() == 1 ? modelId : 0);
                    toApp.flush();
                } else if (command == 'v' && in.readUnsignedByte() == '0') {
                    in.readUnsignedByte(); // m: normal, double width or height; printed as sent
                    rasters.add(readRaster(in));
                } else if (command == 'V' && in.readUnsignedByte() >= 65) {
                    in.readUnsignedByte();
                }
            }
        }
    }

    /** xL xH yL yH, then rows of x bytes, the high bit leftmost, 1 for black. */
    private static Raster readRaster(DataInputStream in) throws IOException {
        int rowBytes = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        int height = in.readUnsignedByte() | in.readUnsignedByte() << 8;
        byte[] data = new byte[rowBytes * height];
        in.readFully(data);
        Raster raster = new Raster(rowBytes * 8, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < rowBytes * 8; x++) {
                if ((data[y * rowBytes + x / 8] & (0x80 >> (x % 8))) != 0) {
                    raster.ink(x, y);
                }
            }
        }
        return raster;
    }

    /**
     * Serves the printer on 127.0.0.1 at the port, one connection after another, until the
     * returned handle is closed.
     */
    public Closeable listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try (Socket socket = server.accept()) {
                        serve(socket.getInputStream(), socket.getOutputStream());
                    } catch (IOException e) {
                        // the connection or the server ended
                    }
                }
            }
        }, "thermal-printer");
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
