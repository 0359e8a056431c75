/*
 * Connects to one printer over an RFCOMM socket, writes raw command bytes to it and closes it
 * again. PrinterInstance only forwards openConnection, sendByteData and closeConnection to a
 * private BluetoothPort, which keeps the socket and a state value starting at closed. Each real
 * change of that state (connected, failed, closed) is posted to the caller's Handler as a message
 * whose what is the state, so open must come before writes, and a failed write closes the link.
 */
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.android.print.sdk.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * A printer reached over Bluetooth's serial port profile. Each change of the link state is
 * posted to the handler as a message whose "what" is the new state (see IPrinterPort).
 */
public class PrinterInstance {

    private static final String TAG = "PrinterInstance";

    private final IPrinterPort mPort;

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
        // No socket exists until openConnection, so writes before it return -1.
        mPort = new BluetoothPort(device, handler);
    }

    /** Opens the link; true when the printer answered. */
    public boolean openConnection() {
        mPort.open();
        // open reports failure through the state rather than an exception, so success is read back
        // from it.
        return mPort.getState() == BluetoothPort.STATE_CONNECTED;
    }

    /** Writes the bytes (printer commands) to the printer; true when all of them went out. */
    public boolean sendByteData(byte[] data) {
        // The port returns -1 on any failure and the full length on success, so equality means
        // everything was sent.
        return mPort.write(data) == data.length;
    }

    /** Closes the link. */
    public void closeConnection() {
        mPort.close();
    }

    /** RFCOMM link to the printer. */
    private static class BluetoothPort implements IPrinterPort {

        static final int STATE_CONNECTED = 101;
        static final int STATE_FAILED = 102;
        static final int STATE_CLOSED = 103;

        private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

        private final BluetoothDevice mDevice;
        private final Handler mHandler;
        private BluetoothSocket mSocket;
        /**
         * Starting closed means closing a never-opened port posts no message, because setState
         * ignores a state that is already set.
         */
        private int mState = STATE_CLOSED;

        BluetoothPort(BluetoothDevice device, Handler handler) {
            mDevice = device;
            mHandler = handler;
        }

        @Override
        public void open() {
            // Opening again while connected first closes the old socket, so the handler sees
            // closed and then connected.
            if (mState == STATE_CONNECTED) {
                close();
            }
            try {
                mSocket = mDevice.createRfcommSocketToServiceRecord(SPP_UUID);
                mSocket.connect();
                setState(STATE_CONNECTED);
            } catch (IOException | SecurityException e) {
                Utils.Log(TAG, "open: " + e);
                // Releases the socket created before connect failed, so write and read then see no
                // link.
                closeSocket();
                setState(STATE_FAILED);
            }
        }

        @Override
        public void close() {
            closeSocket();
            setState(STATE_CLOSED);
        }

        private void closeSocket() {
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (IOException e) {
                    Utils.Log(TAG, "close: " + e);
                }
                mSocket = null;
            }
        }

        /** The number of bytes written, or -1 when the link is down. */
        @Override
        public int write(byte[] data) {
            if (mSocket == null) {
                return -1;
            }
            try {
                OutputStream out = mSocket.getOutputStream();
                out.write(data);
                out.flush();
                // OutputStream.write either writes every byte or throws, so the full length is
                // reported.
                return data.length;
            } catch (IOException e) {
                Utils.Log(TAG, "write: " + e);
                // A failed write drops the link and posts the closed state.
                close();
                return -1;
            }
        }

        @Override
        public int getState() {
            return mState;
        }

        @Override
        public byte[] read() {
            if (mSocket == null) {
                return null;
            }
            try {
                InputStream in = mSocket.getInputStream();
                // Reading only what is already available keeps read from blocking when the printer
                // is silent.
                int available = in.available();
                if (available > 0) {
                    byte[] buffer = new byte[available];
                    // read may return fewer bytes than were available, so the copy is trimmed to
                    // the count actually read.
                    return Arrays.copyOf(buffer, in.read(buffer));
                }
            } catch (IOException e) {
                Utils.Log(TAG, "read: " + e);
            }
            return null;
        }

        private void setState(int state) {
            // Messages go out only on a change: two failed opens in a row post the failed state
            // once.
            if (mState != state) {
                mState = state;
                if (mHandler != null) {
                    mHandler.obtainMessage(state).sendToTarget();
                }
            }
        }
    }
}
