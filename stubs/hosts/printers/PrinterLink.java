package printers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Glue that stands in for the Bluetooth pairing of a printer in Robolectric: it turns Bluetooth
 * on, bonds a device with the printer's name and address (as Configuration lists it), and serves a
 * {@link ThermalPrinter} on each socket the app opens with createRfcommSocketToServiceRecord,
 * through the shadow socket's streams.
 *
 * <p>Robolectric hands out one socket for every createRfcommSocketToServiceRecord until
 * ShadowBluetoothDevice.reset(), and a closed socket cannot connect again. So the link makes the
 * socket ahead with its connect held back; once the app is connecting it, the link makes the next
 * one for a later connection (the Yello activity first opens one to see whether the printer
 * answers) and then lets the connect go through. Only one Bluetooth device can be served this way
 * at a time.
 */
public final class PrinterLink implements Closeable {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private final ThermalPrinter printer;
    private final BluetoothDevice device;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private PrinterLink(ThermalPrinter printer, BluetoothDevice device) {
        this.printer = printer;
        this.device = device;
    }

    /**
     * Bonds the printer as a Bluetooth device and serves it; call it on the test's main thread,
     * and {@link #close} at the end.
     */
    public static PrinterLink attach(String name, String address, ThermalPrinter printer) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        final PrinterLink link = new PrinterLink(printer, device);
        final BluetoothSocket first = link.serveNext();
        link.start("printer-link", new Runnable() {
            @Override
            public void run() {
                link.watch(first);
            }
        });
        return link;
    }

    /** Makes the socket the app will get next, holds its connect back and serves the printer on it. */
    private BluetoothSocket serveNext() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        final ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        shadowSocket.blockConnect();
        start("printer-session", new Runnable() {
            @Override
            public void run() {
                try {
                    printer.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
                } catch (IOException e) {
                    // the link ended
                }
            }
        });
        return socket;
    }

    /** When the app is connecting a socket, makes the next one and lets the connect finish. */
    private void watch(BluetoothSocket socket) {
        try {
            while (!closed) {
                if (socket.isConnected()) {
                    BluetoothSocket next = serveNext();
                    shadowOf(socket).unblockConnect();
                    socket = next;
                }
                Thread.sleep(20);
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    private void start(String name, Runnable work) {
        Thread thread = new Thread(work, name);
        thread.setDaemon(true);
        threads.add(thread);
        thread.start();
    }

    /** Stops serving: ends the link's threads. */
    @Override
    public void close() {
        closed = true;
        for (Thread thread : threads) {
            thread.interrupt();
        }
    }
}
