/*
 * Opens an RFCOMM socket to a printer's serial port profile by Bluetooth address and plugs it into
 * StreamPortManager, which does the chunked sending, reconnection and ESC/POS status. connect
 * checks the address, reserves it, stops any running search, opens the socket and starts the
 * reader thread; a failed open releases the address and returns the state to none. Socket and
 * streams are kept as a trio guarded by mStateSync, and receiveLoop polls the input stream, so
 * closing the socket ends the thread. Printer search lists paired devices, then adds what a
 * discovery broadcast receiver reports until the search finishes.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

/**
 * Bluetooth port: an RFCOMM socket to the printer's serial port profile. A reader thread puts
 * what the printer sends into the ring buffer. When a write fails the link is opened again
 * once, unless reconnection was turned off.
 */
public class BluetoothManager extends StreamPortManager {

    private static final String CLASS_NAME = "BluetoothManager";

    /** Serial port profile, the only mode. */
    public static final int SPP = 0;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private volatile BluetoothSocket mSocket;
    private volatile InputStream mInputStream;
    private volatile OutputStream mOutputStream;
    private BroadcastReceiver mDiscoveryReceiver;
    private Context mDiscoveryContext;

    /** The mode is SPP, the only one there is. */
    public BluetoothManager(int mode) {
        // The mode is not stored; each piece sent is at most SEND_BT_BUFFER_SIZE bytes.
        super(SEND_BT_BUFFER_SIZE);
    }

    @Override
    public void connect(Object target, int printerModel, boolean escPos) throws PrinterException {
        // The printer model is not used, and no pairing check is made on this path.
        connect(target, escPos, false);
    }

    @Override
    public void connect(Object device, boolean escPos) throws PrinterException {
        connect(device, escPos, false);
    }

    /**
     * @param device       Bluetooth address
     * @param escPos       whether the printer reports ESC/POS status (offline is then told)
     * @param pairingCheck only a printer already paired with this device is accepted
     */
    @Override
    public void connect(Object device, boolean escPos, boolean pairingCheck) throws PrinterException {
        // Rejects null and any non-String target with -9999.
        if (!(device instanceof String)) {
            throw new PrinterException(-9999, "Parameter is invalid.:address is not String class.");
        }
        String address = (String) device;
        BluetoothDevice bluetoothDevice;
        try {
            BluetoothAdapter adapter = getAdapter();
            // getRemoteDevice throws IllegalArgumentException for a malformed address, which
            // becomes the -9999 error below.
            bluetoothDevice = adapter.getRemoteDevice(address);
            if (pairingCheck && bluetoothDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                throw new PrinterException(-21, "Device is not connected to printer.");
            }
        } catch (IllegalArgumentException e) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "address") + address);
        } catch (SecurityException e) {
            throw new PrinterException(-1, "Failed to get handle.");
        }
        // Reserving before the socket opens makes a second connect to the same address fail with
        // -11; each later failure must release it.
        reserveAddress(address);
        mEscPos = escPos;
        try {
            // A running search slows the connection down; without the permission to stop it, go on.
            getAdapter().cancelDiscovery();
        } catch (SecurityException e) {
            LogCatUtil.debug(CLASS_NAME, "connect", 2, e.getMessage());
        }
        sleepBeforeConnect();
        // The connecting state is reported before openSocket blocks in connect.
        setConnectState(STATE_CONNECTING);
        try {
            openSocket(bluetoothDevice);
        } catch (PrinterException e) {
            releaseAddress();
            setConnectState(STATE_NONE);
            throw e;
        }
        // startReceiving sets the connected state and, for ESC/POS printers, reports the printer
        // online.
        startReceiving();
        LogCatUtil.debug(CLASS_NAME, "connect", 2, address);
    }

    private static BluetoothAdapter getAdapter() throws PrinterException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new PrinterException(-1, "Failed to get handle.");
        }
        return adapter;
    }

    private void openSocket(BluetoothDevice device) throws PrinterException {
        // The socket stays local until connect succeeds, so a failed attempt never replaces the
        // fields of a live link.
        BluetoothSocket socket = null;
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            // Socket and both streams are published together under mStateSync, the same lock
            // closeQuietly clears them under.
            synchronized (mStateSync) {
                mSocket = socket;
                mInputStream = socket.getInputStream();
                mOutputStream = socket.getOutputStream();
            }
        } catch (IOException | SecurityException e) {
            closeQuietly(socket);
            throw new PrinterException(-21, "Failed to connect.");
        }
    }

    /** Polls the socket, so that closing it ends the thread on every Android version. */
    @Override
    protected void receiveLoop() {
        // One buffer is reused across reads; each chunk is copied out before the ring buffer gets
        // it.
        byte[] buffer = new byte[RING_BUFFER_SIZE];
        while (mIsThreadActive) {
            try {
                // A local copy is taken because closeQuietly may null the field between the check
                // and the read.
                InputStream in = mInputStream;
                if (in != null && in.available() > 0) {
                    // Never asking for more than is available keeps read from blocking; with a
                    // 1024-byte buffer and 3000 bytes waiting, 1024 are taken now and the rest on
                    // later rounds.
                    int n = in.read(buffer, 0, Math.min(buffer.length, in.available()));
                    if (n > 0 && mRingBuffer != null) {
                        mRingBuffer.write(Arrays.copyOf(buffer, n));
                    }
                } else {
                    // Sleeps 10 ms when nothing is waiting, so the loop polls rather than spins.
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                // An IOException after close has cleared mIsThreadActive is expected and is not
                // treated as a lost link.
                if (mIsThreadActive) {
                    connectionLost();
                }
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    protected void connectionLost() {
        // The socket is closed before the base class releases the address and clears the state.
        closeSocket();
        super.connectionLost();
    }

    @Override
    protected void write(byte[] data, int offset, int size, int timeout) throws IOException {
        // The timeout is not applied here; send checks its limit between pieces.
        mOutputStream.write(data, offset, size);
        mOutputStream.flush();
    }

    @Override
    protected void reopen() throws PrinterException {
        // Uses the address still reserved from connect, so reconnecting needs no new reservation.
        openSocket(getAdapter().getRemoteDevice(mAddress));
    }

    @Override
    protected void closeSocket() {
        // Passing the current socket clears the shared fields, so the reader finds no stream, and
        // any read still blocked on the closed socket throws.
        closeQuietly(mSocket);
    }

    @Override
    public void setThreadInactive() {
        // A running search is cancelled and its receiver unregistered before the port is closed.
        cancelDiscoveryPrinter();
        super.setThreadInactive();
    }

    private void closeQuietly(BluetoothSocket socket) {
        synchronized (mStateSync) {
            // Fields are cleared only when the given socket is the current one, so closing a stale
            // or failed socket leaves a live link intact.
            if (socket == mSocket) {
                mSocket = null;
                mInputStream = null;
                mOutputStream = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogCatUtil.debug(CLASS_NAME, "close", 2, e.getMessage());
            }
        }
    }

    /**
     * Lists the paired devices, then those a Bluetooth search finds; the listener is told when
     * the search ends.
     */
    @Override
    public void startDiscoveryPrinter(final PrinterListener listener, Context context) throws PrinterException {
        // Any earlier search's receiver is removed first, so at most one receiver is registered.
        cancelDiscoveryPrinter();
        final BluetoothAdapter adapter = getAdapter();
        mListener = listener;
        // Each search starts a new list; paired devices come first and are marked paired.
        mPrinterList = new ArrayList<PrinterInfo>();
        try {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                mPrinterList.add(new PrinterInfo(device.getName(), device.getAddress(), true));
            }
            mDiscoveryContext = context;
            mDiscoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Devices are matched by address, so a paired device reported again by the
                        // search is not listed twice.
                        if (device != null && !isListed(device.getAddress())) {
                            mPrinterList.add(new PrinterInfo(device.getName(), device.getAddress(),
                                    device.getBondState() == BluetoothDevice.BOND_BONDED));
                        }
                    } else {
                        // The filter lets in only found and finished broadcasts, so this branch is
                        // the end of the search: the receiver is removed before the listener gets
                        // event type 1.
                        cancelDiscoveryPrinter();
                        if (listener != null) {
                            listener.finishEvent(new PrinterEvent(BluetoothManager.this, 1));
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(mDiscoveryReceiver, filter);
            // The flag records whether this manager started a search, so cancelDiscoveryPrinter
            // only cancels one it began.
            mIsDiscoveryPrinter = adapter.startDiscovery();
        } catch (SecurityException e) {
            // On a permission failure the receiver registered above is removed before the error is
            // thrown.
            cancelDiscoveryPrinter();
            throw new PrinterException(-1, "Failed to get handle.");
        }
    }

    private boolean isListed(String address) {
        for (PrinterInfo info : mPrinterList) {
            if (info.getBluetoothAddress().equals(address)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void cancelDiscoveryPrinter() {
        // With no receiver registered there is nothing to undo, so repeated calls are harmless.
        if (mDiscoveryReceiver != null) {
            try {
                mDiscoveryContext.unregisterReceiver(mDiscoveryReceiver);
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null && mIsDiscoveryPrinter) {
                    adapter.cancelDiscovery();
                }
            } catch (RuntimeException e) {
                LogCatUtil.debug(CLASS_NAME, "cancelDiscoveryPrinter", 2, e.getMessage());
            }
            mDiscoveryReceiver = null;
        }
        // The flag is cleared on every call, whether or not a search was running.
        mIsDiscoveryPrinter = false;
    }
}
