package com.brilavik.sdk.thermalprinter.port;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.io.IOException;
import java.util.Date;

/**
 * What the Bluetooth and network ports share: one address open at a time, a reader thread that
 * fills the ring buffer, sends in pieces with one reconnection after a failed write (unless
 * reconnection was turned off), and the ESC/POS offline status on connect and close.
 */
abstract class StreamPortManager extends ManagerBase {

    private final String mClassName = getClass().getSimpleName();
    private final int mSendBufferSize;
    protected String mAddress;
    protected boolean mEscPos = true;
    private Thread mReceiveThread;

    StreamPortManager(int sendBufferSize) {
        mSendBufferSize = sendBufferSize;
    }

    /** Reads what the printer sends into the ring buffer while mIsThreadActive. */
    protected abstract void receiveLoop();

    /** Writes one piece to the open connection. */
    protected abstract void write(byte[] data, int offset, int size, int timeout) throws IOException, PrinterException;

    /** Closes the connection, if one is open. */
    protected abstract void closeSocket();

    /** Opens the connection again after a failed write. */
    protected abstract void reopen() throws PrinterException;

    protected void reserveAddress(String address) throws PrinterException {
        synchronized (mPortAccessSync) {
            if (mListOpenAddress.contains(address)) {
                throw new PrinterException(-11, "Port already open.");
            }
            mListOpenAddress.add(address);
        }
        mAddress = address;
    }

    protected void releaseAddress() {
        synchronized (mPortAccessSync) {
            mListOpenAddress.remove(mAddress);
        }
    }

    /** Once the connection is open: the reader thread starts and the port is connected. */
    protected void startReceiving() {
        mRingBuffer = new RingBuffer();
        mIsThreadActive = true;
        mLastSendSize = 0;
        mReceiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                receiveLoop();
            }
        }, mClassName);
        mReceiveThread.start();
        setConnectState(STATE_CONNECTED);
        if (mEscPos) {
            setAndCallbackStatusOffline(false);
        }
    }

    protected void connectionLost() {
        LogCatUtil.debug(mClassName, "connectionLost", 2, mAddress);
        mIsThreadActive = false;
        releaseAddress();
        setConnectState(STATE_NONE);
        if (mEscPos) {
            setAndCallbackStatusOffline(true);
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

    /** Writes length bytes from offset, in pieces of the port's send buffer size. */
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
                int size = Math.min(mSendBufferSize, length - mLastSendSize);
                try {
                    write(sendData, offset + mLastSendSize, size, timeout);
                    mLastSendSize += size;
                } catch (IOException e) {
                    closeSocket();
                    if (retried || mNoReconnection) {
                        connectionLost();
                        throw new PrinterException(-12, "Port closed.");
                    }
                    retried = true;
                    reopen();
                }
            }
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
            closeSocket();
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
            LogCatUtil.debug(mClassName, "setThreadInactive", 2, e.getMessage());
        }
        mRingBuffer = null;
        mListener = null;
    }
}
