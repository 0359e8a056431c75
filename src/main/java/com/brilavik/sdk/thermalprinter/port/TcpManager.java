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
public class TcpManager extends StreamPortManager {

    private static final String CLASS_NAME = "TcpManager";
    private static final int DEFAULT_PORT = 9100;
    private static final int CONNECT_TIMEOUT = 10000;

    private final int mSocketKeepingTime;
    private String mHost;
    private int mPort;
    private volatile Socket mSocket;
    private volatile long mLastAccessTime;

    public TcpManager(int socketKeepingTime) {
        super(SEND_TCP_BUFFER_SIZE);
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
        reserveAddress(address);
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
        startReceiving();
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

    @Override
    protected void receiveLoop() {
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

    /** A connection closed for being unused is opened again, unless reconnection was turned off. */
    @Override
    protected void write(byte[] data, int offset, int size, int timeout) throws IOException, PrinterException {
        if (mSocket == null) {
            if (mNoReconnection) {
                throw new IOException("closed");
            }
            reopen();
        }
        mSocket.setSoTimeout(timeout);
        mSocket.getOutputStream().write(data, offset, size);
        mLastAccessTime = new Date().getTime();
    }

    @Override
    protected void reopen() throws PrinterException {
        openSocket();
    }

    @Override
    protected void closeSocket() {
        closeQuietly(mSocket);
        mSocket = null;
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
