package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Date;

/**
 * Network port: a TCP connection to the printer's raw print port ("host" or "host:port", 9100
 * by default). A reader thread puts what the printer sends into the ring buffer. A connection
 * left unused for the socket keeping time is closed and opened again by the next send, unless
 * reconnection was turned off.
 */
public class TcpManager extends ManagerBase {

    private static final String CLASS_NAME = "TcpManager";
    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 10000;

    private final int mSocketKeepingTime;
    private String mAddress;
    private String mHost;
    private int mPort;
    private boolean mEscPos = true;
    private volatile Socket mSocket;
    private volatile long mLastAccessTime;
    private Thread mReceiveThread;

    public TcpManager(int socketKeepingTime) {
        mSocketKeepingTime = socketKeepingTime;
    }

    @Override
    public void connect(Object target, int printerModel, boolean escPos) throws PrinterException {
        if (!(target instanceof String)) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s is null.", "address"));
        }
        String address = (String) target;
        int colon = address.lastIndexOf(':');
        try {
            mHost = colon < 0 ? address : address.substring(0, colon);
            mPort = colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
        } catch (NumberFormatException e) {
            throw new PrinterException(-9999, String.format("Parameter is invalid.:%s = ", "address") + address);
        }
        synchronized (mPortAccessSync) {
            if (mListOpenAddress.contains(address)) {
                throw new PrinterException(-11, "Port already open.");
            }
            mListOpenAddress.add(address);
        }
        mAddress = address;
        mEscPos = escPos;
        sleepBeforeConnect();
        setConnectState(STATE_CONNECTING);
        try {
            openSocket();
        } catch (PrinterException e) {
            releaseAddress();
            setConnectState(STATE_NONE);
            throw e;
        }
        mRingBuffer = new RingBuffer();
        mIsThreadActive = true;
        mLastSendSize = 0;
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        }, CLASS_NAME);
        mReceiveThread.start();
        setConnectState(STATE_CONNECTED);
        if (mEscPos) {
            setAndCallbackStatusOffline(false);
        }
    }

    @Override
    public void connect(Object device, boolean escPos) throws PrinterException {
        connect(device, 0, escPos);
    }

    /** There is no pairing on a network. */
    @Override
    public void connect(Object device, boolean escPos, boolean pairingCheck) throws PrinterException {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    private void openSocket() throws PrinterException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(mHost, mPort), CONNECT_TIMEOUT);
            socket.setTcpNoDelay(true);
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(socket);
            throw new PrinterException(-21, "Failed to connect.");
        }
        mSocket = socket;
        mLastAccessTime = new Date().getTime();
    }

    private void receiveLoop() {
        byte[] buffer = new byte[RING_BUFFER_SIZE];
        while (mIsThreadActive) {
            Socket socket = mSocket;
            try {
                InputStream in = socket == null ? null : socket.getInputStream();
                if (in != null && in.available() > 0) {
                    int n = in.read(buffer, 0, Math.min(buffer.length, in.available()));
                    if (n > 0 && mRingBuffer != null) {
                        mRingBuffer.write(Arrays.copyOf(buffer, n));
                        mLastAccessTime = new Date().getTime();
                    }
                } else {
                    if (socket != null && new Date().getTime() - mLastAccessTime > mSocketKeepingTime) {
                        synchronized (mOutputSync) {
                            if (mSocket == socket) {
                                closeQuietly(socket);
                                mSocket = null;
                            }
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (IOException e) {
                LogCatUtil.debug(CLASS_NAME, "receive", 2, e.getMessage());
                synchronized (mOutputSync) {
                    // The next send opens a new connection.
                    closeQuietly(socket);
                    if (mSocket == socket) {
                        mSocket = null;
                    }
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void send(int deviceType, byte[] sendData, int timeout) throws PrinterException {
        mLastSendSize = 0;
        if (sendData == null || sendData.length == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        send(deviceType, sendData, 0, sendData.length, timeout);
    }

    /** Writes length bytes from offset, in pieces of SEND_TCP_BUFFER_SIZE. */
    @Override
    public void send(int deviceType, byte[] sendData, int offset, int length, int timeout) throws PrinterException {
        mLastSendSize = 0;
        if (sendData == null || sendData.length == 0) {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }
        if (getConnectState() != STATE_CONNECTED) {
            throw new PrinterException(-12, "Port closed.");
        }
        if (timeout <= 0) {
            throw new PrinterException(-201, "Send timeout.");
        }
        long limit = new Date().getTime() + timeout;
        synchronized (mOutputSync) {
            boolean retried = false;
            while (mLastSendSize < length) {
                if (new Date().getTime() > limit) {
                    throw new PrinterException(-201, "Send timeout.");
                }
                int size = Math.min(SEND_TCP_BUFFER_SIZE, length - mLastSendSize);
                try {
                    if (mSocket == null) {
                        if (mNoReconnection) {
                            throw new IOException("closed");
                        }
                        openSocket();
                    }
                    mSocket.setSoTimeout(timeout);
                    mSocket.getOutputStream().write(sendData, offset + mLastSendSize, size);
                    mLastSendSize += size;
                    mLastAccessTime = new Date().getTime();
                } catch (IOException e) {
                    closeQuietly(mSocket);
                    mSocket = null;
                    if (retried || mNoReconnection) {
                        connectionLost();
                        throw new PrinterException(-12, "Port closed.");
                    }
                    retried = true;
                }
            }
        }
    }

    private void connectionLost() {
        mIsThreadActive = false;
        releaseAddress();
        setConnectState(STATE_NONE);
        if (mEscPos) {
            setAndCallbackStatusOffline(true);
        }
    }

    @Override
    public void deleteReceiveData(int deleteSize) {
        if (mRingBuffer != null) {
            mRingBuffer.read(true);
            mRingBuffer.read(false);
        }
    }

    @Override
    public boolean isSendProcessComplete() {
        // send returns only once everything is written.
        return true;
    }

    /** Unread bytes, waiting up to timeout ms for some; null when none came. */
    @Override
    public byte[] receive(int sizeToReceive, int timeout) throws PrinterException {
        long limit = new Date().getTime() + timeout;
        while (getReadableSize(false) <= 0 && new Date().getTime() < limit && getConnectState() == STATE_CONNECTED) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return read(false);
    }

    /** Initializes the printer (ESC @). */
    @Override
    public void reset(int timeout) throws PrinterException {
        send(1, new byte[]{0x1B, 0x40}, timeout);
        if (mEscPos) {
            setAndCallbackStatusOffline(true);
        }
    }

    @Override
    public void close(boolean forErrorEnding) throws PrinterException {
        mCallbackFunctionListener = null;
        mIsThreadActive = false;
        synchronized (mOutputSync) {
            closeQuietly(mSocket);
            mSocket = null;
        }
        Thread thread = mReceiveThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mReceiveThread = null;
        releaseAddress();
        setConnectState(STATE_NONE);
        mCloseTime = new Date().getTime();
    }

    @Override
    public void setThreadInactive() {
        try {
            close(false);
        } catch (PrinterException e) {
            LogCatUtil.debug(CLASS_NAME, "setThreadInactive", 2, e.getMessage());
        }
        mRingBuffer = null;
        mListener = null;
    }

    private void releaseAddress() {
        synchronized (mPortAccessSync) {
            mListOpenAddress.remove(mAddress);
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                LogCatUtil.debug(CLASS_NAME, "close", 2, e.getMessage());
            }
        }
    }
}
