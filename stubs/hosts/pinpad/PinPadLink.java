package pinpad;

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
 * Glue (shared by the start command and the tests) that stands in for the Bluetooth pairing of the
 * PIN pad in Robolectric: it turns Bluetooth on, bonds a device named as the PIN pad's serial
 * number (the name the app is configured with in Configuration), and serves the {@link PinPad}
 * stand-in on the socket the app opens with createRfcommSocketToServiceRecord, through the shadow
 * socket's streams.
 *
 * <p>Robolectric hands out one socket for every createRfcommSocketToServiceRecord until
 * ShadowBluetoothDevice.reset(); so the link makes that socket ahead and serves the PIN pad on it,
 * and once the app has connected it, makes the next one for a later reconnection. Only one
 * Bluetooth device can be served this way at a time.
 */
public final class PinPadLink implements Closeable {

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final PinPad pinPad;
    private final BluetoothDevice device;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private PinPadLink(PinPad pinPad, BluetoothDevice device) {
        this.pinPad = pinPad;
        this.device = device;
    }

    /**
     * Starts a PIN pad stand-in with these settings and bonds it as a Bluetooth device; call it on
     * the test's main thread, and {@link #close} at the end.
     */
    public static PinPadLink attach(PinPad.Settings settings) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("02:50:50:00:00:01");
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(settings.serial);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        PinPadLink link = new PinPadLink(new PinPad(settings), device);
        BluetoothSocket first = link.serveNext();
        link.start("pinpad-link", () -> link.watch(first));
        return link;
    }

    public PinPad pinPad() {
        return pinPad;
    }

    public BluetoothDevice device() {
        return device;
    }

    /** Makes the socket the app will get next and serves the PIN pad on it. */
    private BluetoothSocket serveNext() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        start("pinpad-session", () -> {
            try {
                pinPad.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
            } catch (IOException e) {
                // the link ended
            }
        });
        return socket;
    }

    /** Once the app has connected the socket, makes the next one. */
    private void watch(BluetoothSocket socket) {
        try {
            while (!closed) {
                if (socket.isConnected()) {
                    socket = serveNext();
                }
                Thread.sleep(50);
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
