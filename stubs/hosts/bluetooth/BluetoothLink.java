package bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Glue (shared by the PIN pad's and the printers' links) that stands in for the Bluetooth pairing
 * of a device in Robolectric: it turns Bluetooth on, bonds a device of that name and address, and
 * serves a stand-in on each socket the app opens with createRfcommSocketToServiceRecord, through
 * the shadow socket's streams.
 *
 * <p>Robolectric hands out one socket for every createRfcommSocketToServiceRecord until
 * ShadowBluetoothDevice.reset(); so the link makes that socket ahead and serves the stand-in on
 * it, and once the app has connected it, makes the next one for a later connection. Only one
 * Bluetooth device can be served this way at a time.
 */
public class BluetoothLink implements Closeable {

    /** The stand-in's side of a socket: what the app writes, and where its answers go. */
    public interface StandIn {
        void serve(InputStream fromApp, OutputStream toApp) throws IOException;
    }

    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final StandIn standIn;
    private final boolean holdConnect;
    private final BluetoothDevice device;
    private final List<Thread> threads = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    /**
     * Bonds the device and serves the stand-in on it; call it on the test's main thread, and
     * {@link #close} at the end. With holdConnect, each socket's connect is held back until the
     * next socket is made (a closed socket cannot connect again, and an app may open one only to
     * see whether the device answers).
     */
    protected BluetoothLink(String name, String address, StandIn standIn, boolean holdConnect) throws IOException {
        this.standIn = standIn;
        this.holdConnect = holdConnect;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = shadowOf(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>();
        if (adapter.getBondedDevices() != null) {
            bonded.addAll(adapter.getBondedDevices());
        }
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        BluetoothSocket first = serveNext();
        start("bluetooth-link", () -> watch(first));
    }

    /** Makes the socket the app will get next and serves the stand-in on it. */
    private BluetoothSocket serveNext() throws IOException {
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
        ShadowBluetoothSocket shadowSocket = shadowOf(socket);
        if (holdConnect) {
            shadowSocket.blockConnect();
        }
        start("bluetooth-session", () -> {
            try {
                standIn.serve(shadowSocket.getOutputStreamSink(), shadowSocket.getInputStreamFeeder());
            } catch (IOException e) {
                // the link ended
            }
        });
        return socket;
    }

    /** Once the app has connected a socket (or is connecting it), makes the next one. */
    private void watch(BluetoothSocket socket) {
        try {
            while (!closed) {
                if (socket.isConnected()) {
                    BluetoothSocket next = serveNext();
                    if (holdConnect) {
                        shadowOf(socket).unblockConnect();
                    }
                    socket = next;
                }
                Thread.sleep(holdConnect ? 20 : 50);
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
