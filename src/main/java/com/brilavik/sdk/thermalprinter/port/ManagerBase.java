/*
 * Provides the shared base for printer port managers: connection-state bookkeeping, a receive ring
 * buffer, printer status callbacks, and blocking request-response helpers built on the abstract
 * send. Received bytes are expected in mRingBuffer, which keeps two independent read cursors.
 * startSyncRead moves the synchronous cursor to the current write position, so read(true) and
 * getReadableSize(true) see only bytes that arrive afterwards. The writeAndWaitResponse overloads
 * and getAsbSync each call startSyncRead, then send, then poll the synchronous cursor until a
 * pattern appears or the receive timeout passes. Status changes go through
 * setAndCallbackStatusOffline to the registered CallbackFunctionListener, and the static locks and
 * close time are shared by every instance.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.content.Context;

import com.brilavik.sdk.thermalprinter.CallbackFunctionListener;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Subclasses supply connect, send, receive, reset, close and the thread flag for a transport. The
 * discovery, pre/post-processing and checkConnectState defaults here either throw or do nothing,
 * so a subclass overrides only what its transport supports.
 */
abstract public class ManagerBase {

    private static final String CLASS_NAME = "ManagerBase";

    /* 接続状態 */
    /** 何もしていない状態 */
    public static final int STATE_NONE = 0;

    /** 接続の受信中の状態 */
    public static final int STATE_LISTEN = 1;

    /** 接続中の状態 */
    public static final int STATE_CONNECTING = 2;

    /** 接続確立した状態 */
    public static final int STATE_CONNECTED = 3;

    /** 受信バッファサイズ */
    protected static final int RING_BUFFER_SIZE = 4096;

    /** BT送信バッファサイズ */
    protected static final int SEND_BT_BUFFER_SIZE = 1320;
    /** TCP送信バッファサイズ */
    protected static final int SEND_TCP_BUFFER_SIZE = 1460;
    /** USB送信バッファサイズ */
    protected static final int SEND_USB_BUFFER_SIZE = 1024;

    /** 入力データ同期オブジェクト */
    protected final Object mInputSync = new Object();

    /** 出力データ同期オブジェクト */
    protected final Object mOutputSync = new Object();

    /** 接続状態同期オブジェクト */
    protected final Object mStateSync = new Object();

    /** 送信完了待ち同期オブジェクト */
    protected final Object mSendCompleteSync = new Object();

    /** 受信完了待ち同期オブジェクト */
    protected final Object mReceiveCompleteSync = new Object();

    /** プリンター検索同期オブジェクト  */
    protected final Object mDiscoveryPrinterSync = new Object();

    /** リセット中判定オブジェクト  */
    protected boolean mIsResetting = false;

    /** リセット中判定同期オブジェクト  */
    protected final Object mIsResettingSync = new Object();

    /** 前回の状態を格納する */
    protected int mCurrentStatus = 0x80000000;
    /**
     * mCurrentStatus uses 0x80000000 as the offline value and 0 as the online value, as
     * setAndCallbackStatusOffline shows. This lock is static, so one monitor serializes status
     * reads, status changes and listener callbacks across all instances.
     */
    protected static final Object mLockCurrentStatus = new Object();

    /** 最後にクローズした時刻  */
    protected static volatile long mCloseTime = new Date().getTime();

    /** 現在開いているデバイスのアドレスを格納する　配列 */
    protected static List<String> mListOpenAddress = new ArrayList<String>();

    /**
     * May be null: read then returns null, getReadableSize returns 0 and startSyncRead does
     * nothing, so callers need not check it themselves.
     */
    protected RingBuffer mRingBuffer;
    protected int mLastSendSize;
    protected Context mContext;

    /**
     * Holds one of the STATE_ constants and starts at 0 (STATE_NONE). It is read and written only
     * under mStateSync, through getConnectState and setConnectState.
     */
    private int mNetworkState;

    protected boolean mIsThreadActive = true;

    /**
     * Stored by setNoReconnection; this class only keeps the value.
     */
    protected boolean mNoReconnection = false;

    protected PrinterListener mListener;

    /**
     * Discovery results. These may stay null, in which case getFoundPrinter and getFoundDevice
     * return a new empty list instead.
     */
    protected ArrayList<PrinterInfo> mPrinterList;
    protected ArrayList<PrinterInfo> mDeviceList;


    protected boolean mIsDiscoveryPrinter;
    protected CallbackFunctionListener mCallbackFunctionListener;

    /**
     * Static, so one monitor is shared by every manager instance, whatever its transport.
     */
    protected static final Object mPortAccessSync = new Object();

    // ダミーアドレス
    protected static final String mDummyBluetoothAddress = String.valueOf(0);

    /**
     * Static and private: every writeAndWaitResponse overload on any instance runs one at a time.
     * This keeps two exchanges from both resetting the synchronous read cursor and consuming each
     * other's replies.
     */
    private static final Object mLockWriteAndWaitResponse = new Object();

    public ManagerBase() {

    }

    abstract public void connect(Object target, int port, boolean forWrite)
            throws PrinterException;

    abstract public void connect(Object device, boolean forWrite)
            throws PrinterException;

    abstract public void connect(Object device, boolean forWrite, boolean cancelDiscovery)
            throws PrinterException ;

    /**
     * Default for managers without discovery: it always throws code -1. A transport that supports
     * discovery overrides it.
     */
    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /**
     * Same default as the context-based overload, here for discovery with a timeout and a device
     * type.
     */
    public void startDiscoveryPrinter(PrinterListener listener,int timeout, int deviceType) throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    public void cancelDiscoveryPrinter() {

    }

    /**
     * Never returns null. When discovery has not filled mPrinterList, a fresh empty list comes
     * back; a filled list is returned itself, not a copy.
     */
    public ArrayList<PrinterInfo> getFoundPrinter() {
        return this.mPrinterList != null ? this.mPrinterList : new ArrayList<PrinterInfo>();
    }

    public ArrayList<PrinterInfo> getFoundDevice() {
        return this.mDeviceList != null ? this.mDeviceList : new ArrayList<PrinterInfo>();
    }

    abstract public void reset(int deviceType) throws PrinterException;

    abstract public void close( boolean forErrorEnding) throws PrinterException;

    /**
     * Hook that getConnectState runs before it reads the state. It is empty here, so an override
     * can refresh mNetworkState through setConnectState first.
     */
    protected void checkConnectState(){

    }

    public void closeConnection() throws PrinterException {

    }

    abstract public void send(int deviceType, byte[] sendData,
                              int timeout) throws PrinterException;

    abstract public void send(int deviceType, byte[] sendData,
                              int interval, int sendLength, int timeout) throws PrinterException;

    abstract public void deleteReceiveData(int deleteSize) throws PrinterException;

    /**
     * 受信データを読み出す。
     *
     * @param isSyncRead 同期範囲指定フラグ true:同期実行時からの位置から末尾までを返す。
     *                   false:非同期読み込み位置から末尾までを返す。
     * @return 受信したデータの配列
     */
    public byte[] read(boolean isSyncRead) {
        // Returns null when there is no buffer or the chosen cursor has nothing unread. Otherwise
        // RingBuffer.read moves that cursor past the bytes, so each byte is handed out once per
        // cursor, and the full-length copy gives the caller a separate array.
        byte[] result = null;
        if (mRingBuffer != null) {
            if (mRingBuffer.getReadableSize(isSyncRead) > 0) {
                byte[] work_read = mRingBuffer.read(isSyncRead);
                result = Arrays.copyOfRange(work_read, 0, work_read.length);
            }
        }
        return result;
    }

    /**
     * 状態を取得する。
     *
     * @return 状態を返す。
     */
    public int getStatus() {
        // Takes the same static monitor that setAndCallbackStatusOffline holds while it changes
        // the value and calls the listener.
        synchronized (mLockCurrentStatus) {
            return mCurrentStatus;
        }
    }

    /**
     * 接続状態を取得する
     *
     * @return 状態を表す定数
     */
    public int getConnectState() {
        // The hook runs first, so any state it sets is what this call returns.
        checkConnectState();
        synchronized (mStateSync) {
            return this.mNetworkState;
        }
    }

    /**
     * 接続状態を表す定数を設定する。
     *
     * @param state
     *            状態
     */
    protected void setConnectState(int state) {
        synchronized (mStateSync) {
            LogCatUtil.debug(CLASS_NAME, "setConnectState", 2 , mNetworkState + " -> " + state );
            this.mNetworkState = state;
        }
    }

    /**
     * 最後の送信したサイズを返す。
     *
     * @return 最後の送信したサイズ
     */
    public int getLastSendSize() {
        return this.mLastSendSize;
    }

    /**
     * 送信が終わっているか確認する。
     *
     * @return true:送信完了 false:送信中
     * @throws PrinterException 送信エラー
     */
    abstract public boolean isSendProcessComplete() throws PrinterException;

    abstract public byte[] receive(int sizeToReceive, int timeout) throws PrinterException;

    /**
     * 同期実行時からの位置を有効なデータ位置と同じ位置に更新する。
     */
    public void startSyncRead() {
        if (mRingBuffer != null) {
            mRingBuffer.setPointToSyncReadStart();
        }
    }

    /**
     * 受信データサイズを取得する。
     *
     * @param isSyncRead 同期範囲指定フラグ true:同期実行時からの位置から末尾までのデータ数を返す。
     *                   false:非同期読み込み位置から末尾までのデータ数を返す。
     * @return 受信したデータの長さ
     */
    public int getReadableSize(boolean isSyncRead) {
        int result = 0;
        if (mRingBuffer == null) {
            result = 0;
        } else {
            result = mRingBuffer.getReadableSize(isSyncRead);
        }
        return result;
    }


    /**
     * 指定コマンドを指定ポートに送信後、パターンデータを受信するまでブロックして待機する。
     * タイムアウトした場合は例外を返す。
     * 同期呼び出しを行う。
     *
     * @param deviceType 接続タイプ
     * @param data 送信コマンド
     * @param startByte パターン範囲の開始バイト
     * @param endByte パターン範囲の終了バイト
     * @param sendTimeout 送信コマンド用送信タイムアウト値(ms)
     * @param receiveTimeout データ受信待ちタイムアウト(ms)
     *
     * @return 受信したコマンドデータ
     * @throws PrinterException Timeout
     *                               ポートエラー
     */
    public byte[] writeAndWaitResponse(int deviceType, byte[] data, byte startByte, byte endByte, int sendTimeout, int receiveTimeout)
            throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 0);

        // The start time is taken before waiting for the lock, so time spent queued behind another
        // exchange counts against sendTimeout.
        long timeoutStartTime = new Date().getTime();

        synchronized (mLockWriteAndWaitResponse) {
            // Elapsed lock wait. For example, with sendTimeout 1000 and 300 ms spent waiting, send
            // gets 700 ms; a wait over 1000 ms throws -201 without sending anything.
            long timeout = new Date().getTime() - timeoutStartTime;
            if (timeout > sendTimeout){
                throw new PrinterException(-201, "During execution of writeAndWaitResponse.");
            }
            try {
                // Moving the synchronous cursor to the write position before sending keeps bytes
                // that were already buffered from being taken as the reply. The asynchronous
                // cursor is left alone.
                this.startSyncRead();
                this.send(deviceType, data, (int)(sendTimeout - timeout));
                Thread.sleep(100);
            }
            catch (PrinterException pe){
                // A PrinterException from send passes through unchanged. Any other exception,
                // including an interrupted sleep, becomes code -299.
                throw pe;
            }
            catch (Exception e) {
                throw new PrinterException(-299, "Unknown exception.");
            }

            byte[] receiveBuffer = new byte[RING_BUFFER_SIZE];
            // isStart and isEnd live outside the polling loop, so a reply split over several reads
            // is stitched together in receiveBuffer.
            boolean isStart =  false;
            boolean isEnd = false;
            int receivedDataLength = 0;
            byte[] receivedData;
            long receiveStartTime = new Date().getTime();
            // The receive timeout counts from after the send and the 100 ms pause, separately from
            // sendTimeout. When nothing is readable, the loop sleeps 10 ms and checks again.
            while ((int) (new Date().getTime() - receiveStartTime) < receiveTimeout) {
                if (this.getReadableSize(true) <= 0) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // read(true) consumes everything new on the synchronous cursor, so each pass sees
                // only bytes it has not seen before.
                receivedData = this.read(true);
                // Reset on each pass. When startByte arrived in an earlier chunk, isStart is
                // already true and copying begins at index 0 of this chunk.
                int sendStartPos = 0;
                int sendEndPos = 0;

                for (int i = 0, size = receivedData.length; i < size; i++) {
                    // Only the first startByte opens the frame. The end test below also checks
                    // that same byte, so when startByte equals endByte a one-byte result is
                    // returned.
                    if (!isStart && receivedData[i] == startByte) {
                        sendStartPos = i;
                        isStart = true;
                    }

                    if (isStart && receivedData[i] == endByte) {
                        sendEndPos = i;
                        isEnd = true;
                        break;
                    }

                }
                if (isStart) {
                    if (isEnd) {
                        // Inclusive length: a start at 2 and an end at 5 copy 4 bytes, appended
                        // after whatever earlier chunks added.
                        int copyLength = sendEndPos - sendStartPos + 1;
                        System.arraycopy(receivedData, sendStartPos, receiveBuffer, receivedDataLength, copyLength);
                        receivedDataLength += copyLength;

                        byte[] returnValue = new byte[receivedDataLength];
                        System.arraycopy(receiveBuffer, 0, returnValue, 0, receivedDataLength);

                        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 1);

                        return returnValue;
                    } else {
                        // No end yet. The rest of this chunk from the start position is kept and
                        // polling continues; bytes before startByte are dropped.
                        System.arraycopy(receivedData, sendStartPos, receiveBuffer, receivedDataLength, receivedData.length - sendStartPos);
                        receivedDataLength += receivedData.length - sendStartPos;
                    }
                }
            }

            // Reached only when receiveTimeout elapses without endByte following startByte. Any
            // partial data gathered is discarded.
            throw new PrinterException(-201, "Receive timeout.");
        }
    }

    /**
     * 指定コマンドを指定ポートに送信後、パターンデータを指定サイズ受信するまでブロックして待機する。
     * タイムアウトした場合は例外を返す。
     * 同期呼び出しを行う。
     *
     * @param deviceType 接続タイプ
     * @param data 送信コマンド
     * @param mask パターンマスク（0x00-0xff）
     * @param pattern パターンマッチする受信データ
     * @param length パターンマッチする受信データのサイズ
     * @param sendTimeout 送信コマンド用送信タイムアウト値(ms)
     * @param receiveTimeout データ受信待ちタイムアウト(ms)
     *
     * @return 受信したコマンドデータ
     * @throws PrinterException Timeout
     *                               ポートエラー
     */
    public byte[] writeAndWaitResponse(int deviceType, byte[] data, byte mask, byte pattern, int length, int sendTimeout, int receiveTimeout)
            throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 0);

        long timeoutStartTime = new Date().getTime();

        synchronized (mLockWriteAndWaitResponse) {
            // Same lock-wait accounting as the other overloads: the wait is subtracted from
            // sendTimeout, and exceeding it throws -201 before sending.
            long timeout = new Date().getTime() - timeoutStartTime;
            if (timeout > sendTimeout){
                throw new PrinterException(-201, "During execution of writeAndWaitResponse.");
            }
            try {
                this.startSyncRead();
                this.send(deviceType, data, (int)(sendTimeout - timeout));
                // Pauses only 10 ms after sending, and the loop below polls every 1 ms when
                // nothing is readable.
                Thread.sleep(10);
            }
            catch (PrinterException pe){
                throw pe;
            }
            catch (Exception e) {
                throw new PrinterException(-299, "Unknown exception.");
            }

            byte[] receiveBuffer = new byte[RING_BUFFER_SIZE];
            int receivedDataLength = 0;
            boolean isStart = false;
            boolean isEnd = false;
            byte[] receivedData;

            long receiveStartTime = new Date().getTime();

            while ((int) (new Date().getTime() - receiveStartTime) < receiveTimeout) {
                if (this.getReadableSize(true) <= 0) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                receivedData = this.read(true);
                int sendStartPos = 0;
                int sendEndPos = 0;
                for (int i = 0, size = receivedData.length; i < size; i++) {
                    // A byte matches when its masked value equals pattern. Both bytes are widened
                    // to int, so mask 0xF0 with pattern 0x30 accepts 0x30 through 0x3F.
                    if (!isStart && (receivedData[i] & mask) == pattern) {
                        sendStartPos = i;
                        isStart = true;
                    }
                    // Once a run has started, every byte must keep matching. A non-matching byte
                    // drops the run, and a later match starts a new one.
                    if (isStart) {
                        if ((receivedData[i] & mask) == pattern) {
                            // 受信済みのデータ長と現在位置から指定サイズに達したか判定する
                            if (i + 1 + receivedDataLength == length) {
                                // The count is i plus the bytes kept from earlier chunks. Example:
                                // length 3 with chunk 0x31 0x35 0x3A and nothing kept gives 1, 2,
                                // then 3 at i=2, so all three bytes are returned.
                                sendEndPos = i;
                                isEnd = true;
                                break;
                            }
                        } else {
                            isStart = false;
                            sendStartPos = 0;
                        }
                    }
                }
                if (isStart) {
                    if (isEnd) {
                        int copyLength = sendEndPos - sendStartPos + 1;
                        System.arraycopy(receivedData, sendStartPos, receiveBuffer, receivedDataLength, copyLength);
                        receivedDataLength += copyLength;

                        byte[] returnValue = new byte[receivedDataLength];
                        System.arraycopy(receiveBuffer, 0, returnValue, 0, receivedDataLength);

                        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 1);

                        return returnValue;
                    } else {
                        // The run is open but not long enough yet. This chunk's tail from
                        // sendStartPos is kept, and receivedDataLength carries the count into the
                        // next pass.
                        System.arraycopy(receivedData, sendStartPos, receiveBuffer, receivedDataLength, receivedData.length - sendStartPos);
                        receivedDataLength += receivedData.length - sendStartPos;
                    }
                }
            }

            // Thrown when receiveTimeout passes before the end condition is met. Collected bytes
            // are discarded.
            throw new PrinterException(-201, "Receive timeout.");
        }
    }

    /**
     * 指定コマンドを指定ポートに送信後、パターンデータを受信するまでブロックして待機する。
     * タイムアウトした場合は例外を返す。
     * 同期呼び出しを行う。
     *
     * @param deviceType 接続タイプ
     * @param data 送信コマンド
     * @param pattern パターンマッチに使用する開始-最終バイトのデータ
     * @param sendTimeout 送信コマンド用送信タイムアウト
     * @param receiveTimeout データ受信待ちタイムアウト
     *
     * @return 受信したコマンドデータ
     * @throws PrinterException Timeout
     *                               ポートエラー
     */
    public byte[] writeAndWaitResponse(int deviceType, byte[] data, byte[] pattern, int sendTimeout, int receiveTimeout)
            throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "writeAndWaitResponse", 0);

        // A null or empty pattern is rejected with code -9999 before the lock is taken or anything
        // is sent.
        if (pattern == null || pattern.length < 1) {
            throw new PrinterException(-9999, "Parameter is invalid.");
        }

        // These match variables sit outside the polling loop, so progress through pattern carries
        // over from one chunk to the next.
        boolean isStart =  false;
        boolean isEnd = false;
        int matchIndex = 0;
        long timeoutStartTime = new Date().getTime();

        synchronized (mLockWriteAndWaitResponse) {
            long timeout = new Date().getTime() - timeoutStartTime;
            if (timeout > sendTimeout) {
                throw new PrinterException(-201, "During execution of writeAndWaitResponse.");
            }
            try {
                this.startSyncRead();
                this.send(deviceType, data, (int) (sendTimeout - timeout));
                Thread.sleep(100);
            } catch (PrinterException pe) {
                throw pe;
            } catch (Exception e) {
                throw new PrinterException(-299, "Unknown exception.");
            }

            byte[] receiveBuffer = new byte[RING_BUFFER_SIZE];
            int receivedDataLength = 0;
            int sendStartPos = 0;
            int sendEndPos = 0;
            byte[] receivedData;
            long receiveStartTime = new Date().getTime();
            while ((int) (new Date().getTime() - receiveStartTime) < receiveTimeout) {
                if (this.getReadableSize(true) > 0) {
                    receivedData = this.read(true);

                    for (int i = 0, size = receivedData.length; i < size; i++) {
                        // Each byte equal to the next expected pattern element advances
                        // matchIndex. Other bytes are skipped without resetting progress, so the
                        // pattern elements need not be adjacent in the reply.
                        if (receivedData[i] == pattern[matchIndex]) {
                            matchIndex++;
                            if (isStart) {
                                // The end check applies only once isStart was set by an earlier
                                // match. Example: with pattern 0x02 0x03 and chunk 0x00 0x02 0x41
                                // 0x03, index 1 starts the frame and index 3 ends it, returning
                                // 0x02 0x41 0x03.
                                if (matchIndex == pattern.length) {
                                    sendEndPos = i;
                                    isEnd = true;
                                    break;
                                }
                            } else {
                                sendStartPos = i;
                                isStart = true;
                            }
                        }
                    }
                    // Bytes before the first match are dropped. The bytes from the start to the
                    // end, or to the end of the chunk while the pattern is incomplete, are
                    // appended to receiveBuffer.
                    if (isStart) {
                        int copyLength;
                        if (isEnd) {
                            copyLength = sendEndPos - sendStartPos + 1;
                        } else {
                            copyLength = receivedData.length - sendStartPos;
                        }
                        System.arraycopy(receivedData, sendStartPos, receiveBuffer, receivedDataLength, copyLength);
                        receivedDataLength += copyLength;
                        if (isEnd) {
                            byte[] returnValue = new byte[receivedDataLength];
                            System.arraycopy(receiveBuffer, 0, returnValue, 0, receivedDataLength);
                            LogCatUtil.debug(CLASS_NAME,
                                    String.format("writeAndWaitResponse return %d bytes", receivedDataLength), 1);
                            return returnValue;
                        }
                    }
                } else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                // Cleared after every pass, so a frame started in an earlier chunk is copied from
                // index 0 of the next chunk.
                sendStartPos = 0;
            }
            // Reached when receiveTimeout elapses before matchIndex reaches the pattern length.
            throw new PrinterException(-201, "Receive timeout.");
        }
    }

    /**
     * ASBを取得する。
     * isGetStatusがfalseの場合は、受信した最初の1バイトを返す。
     *
     * @param deviceType 接続タイプ
     * @param sendTimeout 送信コマンド用送信タイムアウト
     * @param receiveTimeout データ受信待ちタイムアウト
     * @param isGetStatus ASBのステータスを取得する場合true
     * @return ステータス
     *
     * @throws PrinterException
     */
    public int getAsbSync(int deviceType, int sendTimeout, int receiveTimeout, boolean isGetStatus)
            throws PrinterException{

        int statusOffsetPos = 0;
        try {
            // Resets the synchronous cursor and sends a fixed three-byte request. Each new chunk
            // is then scanned for a status frame.
            this.startSyncRead();
            this.send(deviceType, new byte[]{0x1D, 0x6D, (byte) 0xFF}, sendTimeout);
        }
        catch (PrinterException pe){
            throw pe;
        }

        byte[] receivedData = null;
         long receiveStartTime = new Date().getTime();
         while ((int) (new Date().getTime() - receiveStartTime) < receiveTimeout) {
            if (this.getReadableSize(true) <= 0) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
                continue;
            }

            receivedData = this.read(true);
            // isRtAsb and asbCnt are declared on each pass, so a status frame must arrive within a
            // single chunk to be detected.
            boolean isRtAsb = false;
            int asbCnt = 0;

            for( int i=0; i<receivedData.length; i++ ){
                // With isGetStatus false, the first byte of the first chunk is returned as a
                // sign-extended int, so 0xFF comes back as -1.
                if(!isGetStatus) {
                    // ステータス以外の時は取得した1バイトだけでよい。
                    return receivedData[i];
                }

                // A frame is one byte with high nibble 0xC followed by seven bytes with high
                // nibble 0xD. A byte that breaks the 0xD run only clears isRtAsb and is not itself
                // tested as a new 0xC start.
                if( isRtAsb ){
                    // 上位4bitが0xDのデータを数える
                    if( (byte)(0xF0 & receivedData[i]) == (byte)0xD0 ){
                        asbCnt++;
                    }
                    else{
                        isRtAsb = false;
                    }
                }
                else {
                    if( (byte)(0xF0 & receivedData[i]) == (byte)0xC0 ){ // Asb受信開始のMask
                        isRtAsb = true;
                    }
                    asbCnt = 0;
                }
                // At the seventh 0xD byte, index i - 7 holds the 0xC byte that opened the frame.
                if (asbCnt == 7 ) {
                    int st = 0;
                    for( statusOffsetPos=0; statusOffsetPos<8; statusOffsetPos++){
                        // The eight low nibbles are packed from least significant upward. Example:
                        // C1 D2 D0 D0 D0 D0 D0 D8 gives 1, plus 0x20, plus 8 shifted 28 bits,
                        // which is 0x80000021.
                        st += (receivedData[i - 7 + statusOffsetPos] & 0xF) << (statusOffsetPos*4);

                    }
                    return st;
                }

            }
        }

        // Thrown when receiveTimeout passes without a complete frame or, with isGetStatus false,
        // without any byte at all.
        throw new PrinterException(-201, "Receive timeout.");
    }

    /**
     * 接続先のコンテキストを設定する。
     * @param context コンテキスト
     * @throws PrinterException
     */
    public void setContext(Context context) throws PrinterException {
        mContext = context;
    }

    /**
     * connectメソッド群呼び出しより前に行う処理をこのメソッドで定義する。
     *
     * @param deviceType 接続タイプ
     * @return 処理結果
     * @throws PrinterException 受信エラー
     */
    public boolean preprocessor(int deviceType) throws PrinterException{
        // The default does nothing and reports false. Overrides define the work done before
        // connecting.
        return false;
    }

    /**
     * connectメソッド群呼び出しより前に行う処理をこのメソッドで定義する。
     *
     * @param deviceType 接続タイプ
     * @param flag 処理指定フラグ
     * @return 処理結果
     * @throws PrinterException 受信エラー
     */
    public boolean preprocessor(int deviceType, boolean flag) throws PrinterException{
        return false;
    }

    /**
     * closeメソッド呼び出しより後に行う処理をこのメソッドで定義する。
     *
     * @param deviceType 接続タイプ
     * @throws PrinterException 受信エラー
     */
    public void postprocessor(int deviceType) throws PrinterException{
    }

    /**
     * 前回のクローズから40ms経過するまで待機する。
     */
    protected void sleepBeforeConnect(){
        // mCloseTime is static and starts at class load, so the 40 ms gap applies between any
        // close and any connect across instances. Example: a close 15 ms ago makes this sleep 25
        // ms; 40 ms or more means no wait.
        long elapsedTime = new Date().getTime() - mCloseTime;
        if(elapsedTime < 40) {
            long sleepTime = 40 - elapsedTime;
            try {
                // An interrupt cuts the wait short and is swallowed, so the call can return before
                // 40 ms have passed.
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
            LogCatUtil.debug("ManagerBase", "sleepBeforeConnect", 2,
                    "sleepTime=" + sleepTime );
        }
    }

    /**
     * 動作しているスレッドを停止するフラグを設定する。
     */
    abstract public void setThreadInactive();

    /**
     * 再接続を許可しないフラグを設定する。
     */
    public void setNoReconnection(boolean noReconnection){
        // Enabling it blocks the calling thread for 500 ms; disabling it returns at once.
        mNoReconnection = noReconnection;

        if(noReconnection){
            // 再接続を許可しない場合は500msだけ待機する。
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * プリンターのリセット中判定値を取得する。
     */
    public boolean isResetting(){
        synchronized (mIsResettingSync){
            return mIsResetting;
        }
    }

    /**
     * プリンターのリセット中判定値を設定する。
     */
    public void setmIsResetting(boolean mIsResetting){
        synchronized (mIsResettingSync){
            this.mIsResetting = mIsResetting;
        }
    }

    /**
     * CallbackFunctionListenerインターフェースを実装しているクラスをセットする。
     * @param listener： CallbackFunctionListenerインターフェースを実装しているクラス
     */
    public void setCallbackFunctionListener(CallbackFunctionListener listener) throws PrinterException {
        // The new listener is told the current status immediately, so it starts from a known value
        // before any change is reported. Passing null only clears the listener.
        mCallbackFunctionListener = listener;
        if (mCallbackFunctionListener != null) {
            mCallbackFunctionListener.onStatusChanged(this.getStatus());
        }
    }

    /**
     * オフライン時の処理を設定する。
     * @param isOffline : オフラインの場合true。オンラインの場合false。
     * @return true:状態が変更された false:前回の状態から変更されなかった。
     */
    protected boolean setAndCallbackStatusOffline(boolean isOffline){
        // Each direction returns false and calls nothing when the value is already there, so
        // repeated offline reports trigger one callback. Going online replaces any nonzero value,
        // not just the offline one.
        synchronized (mLockCurrentStatus) {
            // ステータスが前回と変化した場合のみに行う
            if (isOffline) {
                if (mCurrentStatus == 0x80000000) {
                    return false;
                }
                mCurrentStatus = 0x80000000;
                if (mCallbackFunctionListener != null) {
                    LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("onStatusChanged called. CurrentStatus:0x%08X", mCurrentStatus));
                    // The listener runs while the static status lock is held, so a getStatus call
                    // from another thread waits until it returns.
                    mCallbackFunctionListener.onStatusChanged(mCurrentStatus);
                }
            } else {
                if (mCurrentStatus == 0x0) {
                    return false;
                }
                // ステータスを退避してコールバック
                mCurrentStatus = 0x0;
                if( mCallbackFunctionListener != null ) {
                    LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("onStatusChanged called. CurrentStatus:0x%08X", mCurrentStatus));
                    mCallbackFunctionListener.onStatusChanged(mCurrentStatus);
                }
            }
            return true;
        }
    }

    /**
     * 受信バッファクラス
     */
    public class RingBuffer {
        /**
         * Guards every field below during write, read and getReadableSize.
         */
        private final Object lockAccess = new Object(); //アクセス制御用
        private byte[] ringBuffer = new byte[RING_BUFFER_SIZE]; //リングバッファ
        /**
         * The write position and both read cursors are indexes in 0..4095.
         */
        private int pointToWriteNext = 0; //　次に書き込む位置
        private int pointToAsyncReadStart = 0;// 非同期読み込みの開始位置
        private int pointToSyncReadStart = 0;// 同期読み込みの開始位置
        /**
         * Set when a write passes the end of the array and cleared when that cursor reads across
         * the wrap. While set, the unread size is pointToWriteNext + 4096 - cursor.
         */
        private boolean isRotateAsync = false;	// バッファがリングしたか
        private boolean isRotateSync = false;	// バッファがリングしたか

        public RingBuffer() {

        }

        /**
         * リングバッファに書き込む。
         *
         * @param writeData 書き込むデータ
         */
        public void write(byte[] writeData) {
            // Empty writes change nothing. Writes longer than the buffer keep only their last 4096
            // bytes; for example, 5000 bytes keep bytes 904 to 4999.
            synchronized (this.lockAccess) {
                try {
                    if (writeData.length > 0) {
                        if (writeData.length > this.ringBuffer.length) {
                            //リングバッファのサイズより大きい場合は後尾分だけを残す
                            byte[] temp = new byte[this.ringBuffer.length];
                            System.arraycopy(writeData, writeData.length - this.ringBuffer.length, temp, 0, this.ringBuffer.length);
                            writeData = temp;
                        }
                        copyToRingBuffer(writeData);
                        // Advanced only after the copy, because copyToRingBuffer writes at the old
                        // position.
                        this.pointToWriteNext = pointAdded(this.pointToWriteNext, writeData.length);
                    }
                } catch (Exception e) {
                }
            }
        }

        /**
         * データを読み込む。
         *
         * @param isSyncRead 同期範囲指定フラグ　true:同期実行時点からの位置から末尾までを返す。
         * 						false:非同期読み込み位置から末尾までを返す。(リングしている場合は繋げて返す。繋げ部分の判別はしない)
         * @return 読み込みデータの配列を返す。 nullの場合はデータなし。
         */
        public byte[] read(boolean isSyncRead) {
            synchronized (this.lockAccess) {
                // 読み込み開始位置
                int pointToReadStart;
                // バッファがリングしているか
                boolean isRotateStart;
                byte[] resultData = null;

                // 同期または同期してない場合の位置の切り替え
                if (isSyncRead) {
                    pointToReadStart =this.pointToSyncReadStart;
                    isRotateStart = this.isRotateSync;
                }
                else {
                    pointToReadStart =this.pointToAsyncReadStart;
                    isRotateStart = this.isRotateAsync;
                }

                // Nothing is unread when the cursor equals the write position and the wrap flag is
                // clear; resultData then stays null.
                if( !(this.pointToWriteNext == pointToReadStart && !isRotateStart)  ) {
                    // Example: cursor 4000, write position 104 and wrap flag set give 104 + 4096 -
                    // 4000 = 200 bytes, copied as 96 from the end and then 104 from the front.
                    int size = isRotateStart ? this.pointToWriteNext + this.ringBuffer.length - pointToReadStart :
                            this.pointToWriteNext - pointToReadStart;
                    resultData = new byte[size];
                    if (!isRotateStart) {
                        System.arraycopy(this.ringBuffer, pointToReadStart, resultData, 0, this.pointToWriteNext - pointToReadStart);
                    } else {
                        System.arraycopy(this.ringBuffer, pointToReadStart, resultData, 0, this.ringBuffer.length - pointToReadStart);
                        System.arraycopy(this.ringBuffer, 0, resultData, this.ringBuffer.length - pointToReadStart, this.pointToWriteNext);

                        // リング読み込み完了後に、リング状態を解除する。
                        if(isSyncRead) {
                            this.isRotateSync = false;
                        }
                        else{
                            this.isRotateAsync = false;
                        }
                    }
                    // The cursor moves by exactly the bytes returned, so it lands on the write
                    // position; 4000 + 200 wraps to 104.
                    if(isSyncRead) {
                        this.pointToSyncReadStart = pointAdded(this.pointToSyncReadStart, size);
                    }
                    else {
                        this.pointToAsyncReadStart = pointAdded(this.pointToAsyncReadStart, size);
                    }
                }
                return resultData;
            }
        }

        /**
         * 現在バッファに蓄えられている未読のデータ量を返す。
         *
         * @param isSyncRead 同期範囲指定フラグ true:同期実行した位置から末尾までの長さを返す。
         * 								    false:非同期読み込み位置から末尾までの長さを返す。
         * @return 現在バッファに蓄えられている未読のデータ量(バイト)
         */
        public int getReadableSize(boolean isSyncRead) {
            synchronized (this.lockAccess) {
                // 読み込み開始位置
                int pointToReadStart =isSyncRead ? this.pointToSyncReadStart : this.pointToAsyncReadStart;
                // バッファがリングしているか
                int resultSize = 0;
                boolean isRotateStart = isSyncRead ?  isRotateSync : isRotateAsync;

                // Same formula as read, but the cursor does not move and the flag is not cleared.
                resultSize = isRotateStart ?
                        this.pointToWriteNext + this.ringBuffer.length - pointToReadStart :
                        this.pointToWriteNext - pointToReadStart;
                LogCatUtil.debug("RingBuffer", "getreadable size " + resultSize + " bytes", 2);
                return resultSize;
            }
        }

        /**
         * リングバッファにデータを書き込む。
         * *
         * @param data 書き込むデータ
         */
        private void copyToRingBuffer(byte[] data) {
            // Strict less-than: a write ending exactly at the array end takes the wrap branch. It
            // copies nothing to the front, still sets both wrap flags, and the write position then
            // becomes 0.
            if ((this.pointToWriteNext + data.length) < this.ringBuffer.length) {
                //リングバッファの末尾まで到達しない場合
                System.arraycopy(data, 0, this.ringBuffer, this.pointToWriteNext, data.length);
            }else{
                // リングバッファの末尾まで書き込む
                System.arraycopy(data, 0, this.ringBuffer, this.pointToWriteNext, this.ringBuffer.length - this.pointToWriteNext);
                // 残りを先頭から書き込む（上書き注意）
                System.arraycopy(data, this.ringBuffer.length - this.pointToWriteNext, this.ringBuffer,0, data.length - (this.ringBuffer.length - this.pointToWriteNext));
                // Both cursors are marked as wrapped. Each flag is cleared by its own cursor's
                // wrapped read, and the synchronous one also by setPointToSyncReadStart.
                this.isRotateAsync = true;	// リングした状態を初期化するまで保留させる
                this.isRotateSync = true;	// リングした状態を初期化するまで保留させる
            }
            LogCatUtil.debug("RingBuffer", "copyToRingBuffer size " + data.length + " bytes", 1);
        }

        /**
         * 同期実行した時点を設定する。
         */
        private void setPointToSyncReadStart() {
            // Anything unread on the synchronous cursor is skipped. The asynchronous cursor keeps
            // its position.
            this.pointToSyncReadStart = this.pointToWriteNext;
            this.isRotateSync = false;
        }

        /**
         * 位置を足す。
         * *
         * @param position 位置
         * @param addValue 足す値
         * @return 足した値
         */
        private int pointAdded(int position, int addValue) {
            // Only one wrap is subtracted; for example, 4000 + 200 becomes 104.
            int addedPosition = position + addValue;
            if (addedPosition >= RING_BUFFER_SIZE) {
                addedPosition -= RING_BUFFER_SIZE;
            }
            return addedPosition;
        }
    }
}
