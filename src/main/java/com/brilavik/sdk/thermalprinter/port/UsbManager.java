/*
 * Drives a USB thermal printer through Android's USB host API. connect finds a device by vendor id
 * and product id, opens it, claims interface 0 and keeps its bulk IN and OUT endpoints, and adds
 * the device name to the shared open-address list. Writes go through a long-lived SendThread that
 * splits data into 1024-byte bulk transfers while send polls it against a deadline. A
 * UsbMonitoringThread is enabled by connect and disabled by close; it reads the IN endpoint on a
 * 500 ms cycle, copies the bytes into the ring buffer and turns them into status values for the
 * callback listener. A broadcast receiver closes the link on device detach, and setThreadInactive
 * stops both threads and drops every handle.
 */
package com.brilavik.sdk.thermalprinter.port;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.brilavik.sdk.thermalprinter.CallbackFunctionListener;
import com.brilavik.sdk.thermalprinter.PrinterEvent;
import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterInfo;
import com.brilavik.sdk.thermalprinter.PrinterListener;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * UsbManager class
 */
public class UsbManager extends ManagerBase {

    /**
     * Looked up afresh by both connect and startDiscoveryPrinter, each from the Context it is
     * given.
     */
    private android.hardware.usb.UsbManager mUsbManager;
    /**
     * These hold interface 0 of the connected device and its bulk endpoints.
     * closeUsbDeviceConnection nulls them together with mConnection, and send, reset and
     * deleteReceiveData treat a null connection or endpoint as a closed port.
     */
    private UsbInterface mInterface;
    private UsbEndpoint mInputEndpoint;
    private UsbEndpoint mOutputEndpoint;
    private UsbDeviceConnection mConnection;
    private PendingIntent mPermissionIntent;
    /**
     * A null value before connect means the first matching device is taken. The same name is the
     * key added to and removed from mListOpenAddress.
     */
    private String mUsbDeviceName;

    private static final String CLASS_NAME = "UsbManager";
    /**
     * Reset uses its own lock, so a control transfer is not held behind a send that owns
     * mOutputSync.
     */
    private final Object mResetOutputSync = new Object();
    /**
     * This is the USB product id the connected printer must report; close puts it back to 0.
     */
    private int mPrinterModel = 0;
    /**
     * connect and discovery consider only devices with this vendor id.
     */
    private static final int VENDOR_ID = 0x0619;

    /**
     * Period in milliseconds of each monitoring pass; sleepPollingCycle sleeps only what is left
     * of it.
     */
    private final int POLLING_CYCLE = 500;
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private boolean mEscPos = true;                 // True:EscPosモデル, False:CPP

    /**
     * Both worker threads start at construction, so they exist before any connect. The monitoring
     * thread begins disabled and waits until connect enables it.
     */
    public UsbManager(Context context){

        super();

        // A PrinterException from setContext, such as for a null context, is dropped here. This
        // leaves mContext unset, so a later connect fails with -9999.
        try {
            setContext(context);
        }catch (PrinterException e){
        }

        mSendThread = new SendThread();
        mSendThread.start();

        mUsbMonitoringThread = new UsbMonitoringThread();
        mUsbMonitoringThread.start();

        mIsDiscoveryPrinter = false;
    }

    /**
     * The object's string form is read as a decimal product id; for example "1234" selects product
     * id 1234. It then connects with no device name, so the first matching device is used.
     * Non-numeric text makes the Integer constructor throw NumberFormatException.
     */
    @Override
    public void connect(Object object, boolean escPos) throws PrinterException{

        if(mContext == null){
            throw new PrinterException(-9999, "Context is not set.");
        }

        int printerSettingModel = new Integer(object.toString());
        connect(null, printerSettingModel, escPos);
    }

    @Override
    public void connect(Object object, boolean escPos, boolean newModel) throws PrinterException{
        throw new PrinterException(-1, "Failed to get handle.");
    }

    /**
     * Opens the first device with VENDOR_ID and product id type whose path equals the object's
     * string, or the first with matching ids when object is null. Errors are -9999 with no
     * context, -1 when the USB service or permission intent is missing or openDevice throws
     * SecurityException, -11 when the name is already in mListOpenAddress, and -21 when openDevice
     * returns null or nothing matched.
     */
    @Override
    public void connect(Object object, int type, boolean escPos) throws PrinterException{

        if(mContext == null){
            throw new PrinterException(-9999, "Context is not set.");
        }

        boolean connected = false;

        mEscPos = escPos;
        mPrinterModel = type;

        if (object == null) {
            mUsbDeviceName = null;
        } else {
            mUsbDeviceName = object.toString();
        }

        mUsbManager = (android.hardware.usb.UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) {
            throw new PrinterException(-1, "Failed to get handle.");  // 取得に失敗
        }

        Intent intent = new Intent(ACTION_USB_PERMISSION);
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, intent,0);
        if (mPermissionIntent == null) {
            throw new PrinterException(-1, "Failed to get handle.");  // 取得に失敗
        }

        LogCatUtil.debug(CLASS_NAME, "connect", 0, String.format("%08X", mPrinterModel));

        sleepBeforeConnect();

        // A new RingBuffer is created before the search, so even a connect that finds no device
        // replaces the buffer the monitoring thread writes into.
        mRingBuffer = new RingBuffer();

        //Get usb device
        Collection<UsbDevice> usbDeviceCollection = mUsbManager.getDeviceList().values();
        for (UsbDevice device : usbDeviceCollection)
        {
            String deviceName;
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == mPrinterModel)
            {
                deviceName = device.getDeviceName();

                // With no name given, the first matching device's path becomes the name, so any
                // later matching devices are compared against it and skipped.
                if (mUsbDeviceName == null) {
                    mUsbDeviceName = deviceName;
                }

                if (mUsbDeviceName.equals(deviceName)) {

                    // requestPermission only posts the request and returns. The code goes on to
                    // open the device at once, and a SecurityException from openDevice is mapped
                    // to -1 below.
                    mUsbManager.requestPermission(device, mPermissionIntent);

                    // Only interface 0 is used. Each bulk endpoint is kept by its direction, so if
                    // several share a direction the last one found wins; other transfer types are
                    // ignored.
                    mInterface = device.getInterface(0);
                    int endpointCount = mInterface.getEndpointCount();
                    //Get Input/Output Endpoint
                    for (int i = 0; i < endpointCount; i++) {
                        if (mInterface.getEndpoint(i).getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                            if (mInterface.getEndpoint(i).getDirection() == UsbConstants.USB_DIR_IN) {
                                mInputEndpoint = mInterface.getEndpoint(i);
                            }
                            else {
                                mOutputEndpoint = mInterface.getEndpoint(i);
                            }
                        }
                    }

                    try{
                        // The duplicate check, the open and the add to mListOpenAddress run under
                        // mPortAccessSync. closeUsbDeviceConnection takes the same lock to remove
                        // the name, so the check and the add act as one step against concurrent
                        // opens and closes.
                        synchronized (mPortAccessSync){
                            for (String address : mListOpenAddress) {
                                if (address.equals(mUsbDeviceName)) {
                                    throw new PrinterException(-11, "Port already open.");  // ポートオープン済み
                                }
                            }

                            mConnection = mUsbManager.openDevice(device);
                            if (mConnection == null) {
                                throw new PrinterException(-21, "Failed to connect.");    // コネクトに失敗した
                            }
                            mListOpenAddress.add(mUsbDeviceName);
                        }
                    }
                    catch (SecurityException e){
                        throw new PrinterException(-1, "Failed to get handle.");  // 取得に失敗
                    }

                    // Setting force to true asks Android to detach any kernel driver bound to the
                    // interface before claiming it.
                    mConnection.claimInterface(mInterface, true);

                    connected = true;
                    break;
                }
            }
        }

        if (!connected) {
            throw new PrinterException(-21, "Failed to connect.");  // コネクトに失敗した
        }

        // The monitoring thread is woken only after the connection and endpoints are set, because
        // its read loop tests mConnection and mInputEndpoint.
        mUsbMonitoringThread.setmEnabled(true);

        // State 3 marks a completed connect; close and connectionLost set 0.
        setConnectState(3);
        mLastSendSize = 0;

        LogCatUtil.debug(CLASS_NAME, "connect", 1);
    }

    /**
     * Monitoring is disabled first, which can block up to 5 seconds until the reader ends its
     * pass, so no read runs on a connection being closed. The close itself takes mOutputSync, so
     * it waits for a running send to return. mCloseTime records when the close finished.
     */
    @Override
    public void close(boolean b) throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "close", 0);

        mCallbackFunctionListener = null;
        mUsbMonitoringThread.setmEnabled(false);
        mPrinterModel = 0;

        synchronized (mOutputSync) {
            closeUsbDeviceConnection(mConnection, mInterface);
        }

        setConnectState(0);

        mCloseTime = new Date().getTime();

        LogCatUtil.debug(CLASS_NAME, "close", 1);
    }

    /**
     * Null or empty data is rejected with -101; otherwise the whole array is sent.
     */
    @Override
    public void send(int port, byte[] sendData, int timeout) throws PrinterException{

        mLastSendSize = 0;

        if (sendData == null || sendData.length == 0)
        {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        send(port, sendData, 0, sendData.length, timeout);
    }

    /**
     * Hands the range to mSendThread, then polls every 10 ms until the thread finishes or the
     * deadline passes. The checks run in this order: empty data gives -101, no connection or OUT
     * endpoint gives -12, and a timeout of 0 or less gives -201. mOutputSync lets only one send,
     * or close, run at a time.
     */
    @Override
    public void send(int port, byte[] sendData, int offset, int length, int timeout) throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "send", 0);

        mLastSendSize = 0;

        if (sendData == null || sendData.length == 0)
        {
            throw new PrinterException(-101, "The data whose data size is 0 byte was specified.");
        }

        if (mConnection == null
                || mOutputEndpoint == null) {
            throw new PrinterException(-12, "Port closed.");  // ポート未オープン
        }

        if (timeout <= 0) {
            throw new PrinterException(-201, "Send timeout.");  // タイムアウト
        }

        synchronized (mOutputSync) {

            // Absolute deadline in milliseconds; for example, timeout 3000 started at time t gives
            // t+3000. The send thread also reads this deadline to size each transfer's timeout.
            long time = new Date().getTime() + timeout;

            mSendThread.setmTimeoutTime(time);
            mSendThread.startSend(sendData, offset, length);

            try {
                while (!mSendThread.isComplete()) {

                    if (time > new Date().getTime()) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {
                        }
                    }
                    else
                    {
                        // タイムアウト時処理
                        // 送信中の処理を終了させる為スレッドを作り替えしてから例外を投げる。
                        mSendThread.setmTimeoutThrown(true);
                        mSendThread.setmComplete(true);
                        // A fresh SendThread replaces the old one, which stays alive but idle
                        // because it was marked complete. The timeout flag is set first so that
                        // the old thread's failing transfer does not call connectionLost.
                        mSendThread = new SendThread();
                        mSendThread.start();

                        LogCatUtil.debug(CLASS_NAME, "send", 2, "Send timeout.");
                        throw new PrinterException(-201, "Send timeout.");     // タイムアウト
                    }
                }

                // A failure recorded by the send thread is always -12, and the connection is
                // already torn down by then; it is rethrown to the caller.
                PrinterException ex = mSendThread.getException();

                if (ex != null) {
                    throw ex;
                }
            } finally {
                // The size is recorded even when an exception escapes. After a timeout,
                // mSendThread is already the new thread, so this reads its count of 0.
                mLastSendSize = mSendThread.getSendSize();
            }
        }

        LogCatUtil.debug(CLASS_NAME, "send", 1);

    }

    @Override
    public byte[] receive(int timeout, int port) throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "receive", 0);
        byte[] result = null;		    /* リターン用 */

        LogCatUtil.debug(CLASS_NAME, "receive", 1);
        return result;
    }

    /**
     * Discards pending input with one read of up to 256 bytes and a 10 ms timeout, so bytes beyond
     * 256 stay queued. Returns quietly when not connected.
     */
    @Override
    public void deleteReceiveData(int port) throws PrinterException{

        if (mConnection == null || mInputEndpoint == null) {
            return;
        }

        synchronized (mInputSync) {
            byte[] receiveData = new byte[256];
            int interval = 10;
            mConnection.bulkTransfer(mInputEndpoint, receiveData, 256, interval);
        }
    }

    /**
     * Issues a class-specific control request to interface 0 with no data stage.
     * setAndCallbackStatusOffline is called before the result is checked. A negative result tears
     * the connection down and throws -12. A timeout of 0 or less throws -201 before anything is
     * sent.
     */
    @Override
    public void reset(int timeout) throws PrinterException{

        LogCatUtil.debug(CLASS_NAME, "reset", 0);

        if (mConnection == null
                || mOutputEndpoint == null) {
            throw new PrinterException(-12, "Port closed.");  // ポート未オープン
        }

        if (timeout <= 0) {
            throw new PrinterException(-201, "Send timeout.");  // タイムアウト
        }

        synchronized (mResetOutputSync) {
            final int requestType = UsbConstants.USB_TYPE_CLASS | 0x01; // CLASS | RECIPIENT_INTERFACE
            final int request = 2;
            final int value = 0;
            final int index = 0;
            final byte[] buffer = null;
            final int length = 0;

            int controlTransfer = mConnection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
            setAndCallbackStatusOffline(mEscPos);
            if (controlTransfer < 0) {
                connectionLost();
                throw new PrinterException(-12, "Port closed.");  // ポート未オープン
            }
        }

        LogCatUtil.debug(CLASS_NAME, "reset", 1);
    }

    /**
     * Shared teardown after failed transfers in reset and the send thread. It closes the device,
     * drops the listener, disables monitoring and sets state 0. Unlike close it does not take
     * mOutputSync, so it can run while a send holds that lock.
     */
    private void connectionLost() {
        closeUsbDeviceConnection(mConnection, mInterface);
        mCallbackFunctionListener = null;
        mUsbMonitoringThread.setmEnabled(false);
        setConnectState(0);
    }

    /**
     * Synchronized on the manager and on mPortAccessSync. The device name is removed from
     * mListOpenAddress even when connection is null. The handles are nulled in finally only when a
     * connection existed, and exceptions from release or close are swallowed.
     */
    private synchronized void closeUsbDeviceConnection(UsbDeviceConnection connection, UsbInterface usbInterface)  {

        synchronized (mPortAccessSync) {
            if (mUsbDeviceName != null) {
                mListOpenAddress.remove(mUsbDeviceName);
            }

            if (connection != null) {
                try {
                    if (usbInterface != null) {
                        connection.releaseInterface(usbInterface);
                    }
                    connection.close();
                } catch (Exception e) {
                } finally {
                    mConnection = null;
                    mInterface = null;
                    mInputEndpoint = null;
                    mOutputEndpoint = null;
                }
            }
        }

    }

    /**
     * Sets a Context for USB. <br>
     * Registers a receiver for the USB permission and USB device attach/detach broadcasts.
     *
     * @param context The Context for USB
     * @throws PrinterException
     */
    @Override
    public void setContext(Context context) throws PrinterException{

        if(context == null){
            throw new PrinterException(-9999, "Context is not set.");
        }

        // The receivers are registered on the new context before it is stored, so a failed
        // registration leaves mContext unchanged.
        registerReceiverUsbDevice(context);
        mContext = context;
    }

    /**
     * UsbDeviceの接続・切断の感知用Receiverのregister処理
     * @param context 登録先のコンテクスト
     * @throws PrinterException
     */
    private void registerReceiverUsbDevice(Context context) throws PrinterException {

        if(context == null){
            throw new PrinterException(-9999, "Context is not set.");
        }

        try {
            // The same receiver is registered once per action, with three separate filters; any
            // exception becomes -9999.
            context.registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_USB_PERMISSION));
            context.registerReceiver(mBroadcastReceiver, new IntentFilter(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED));
            context.registerReceiver(mBroadcastReceiver, new IntentFilter(android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED));
        }catch (Exception e){
            throw new PrinterException(-9999, "Context is invaled. Failed to register UsbDevice.");
        }

    }

    /**
     * Attach is only logged. Detach calls setAndCallbackStatusOffline and then closes. The
     * intent's device is not read, so any detach broadcast delivered here closes the current
     * connection. Exceptions are swallowed.
     */
    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            try{
                if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                    LogCatUtil.debug(CLASS_NAME, "onReceive", 2, "Online detected.");

                }
                else if (android.hardware.usb.UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                    LogCatUtil.debug(CLASS_NAME, "onReceive", 2, "Offline detected.");

                    // This runs before close(false), which clears mCallbackFunctionListener.
                    setAndCallbackStatusOffline(mEscPos);
                    close(false);
                }

            }catch (Exception e){

            }
        }
    };

    /**
     * close時には通知されない
     * @param listener
     * @throws PrinterException
     */
    @Override
    public void setCallbackFunctionListener(CallbackFunctionListener listener) throws PrinterException{
        super.setCallbackFunctionListener(listener);
    }

    @Override
    public void cancelDiscoveryPrinter(){
        return;
    }

    /**
     * Acquires the USB device. <br/><br/>
     *
     * @param listener
     * @param context
     * @throws PrinterException
     */
    @Override
    public void startDiscoveryPrinter(final PrinterListener listener, Context context) throws PrinterException {

        // Serialised on mDiscoveryPrinterSync. Each vendor-matching device goes into mPrinterList
        // if its product id is in PRINTER_MODEL_LIST, otherwise into mDeviceList if the id is in
        // DEVICE_MODEL_LIST. Devices with a null name, product id 0 or a path already listed are
        // skipped. The lists are created on first use and never cleared here, so repeated
        // discovery adds only new paths.
        synchronized (mDiscoveryPrinterSync){

            if (context == null) {
                throw new PrinterException(-9999, "Context is not set.");
            }

            mUsbManager = (android.hardware.usb.UsbManager) context.getSystemService(Context.USB_SERVICE);
            if (mUsbManager == null) {
                throw new PrinterException(-1, "Failed to get handle.");  // 取得に失敗
            }

            Intent intent = new Intent(ACTION_USB_PERMISSION);
            mPermissionIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            if (mPermissionIntent == null) {
                throw new PrinterException(-1, "Failed to get handle.");  // 取得に失敗
            }

            try {
                if (!mIsDiscoveryPrinter) {
                    mIsDiscoveryPrinter = true;
                    Collection<UsbDevice> deviceCollection = mUsbManager.getDeviceList().values();
                    for (UsbDevice device : deviceCollection) {
                        // VENDOR_IDのデバイスのみ検出する
                        if (device.getVendorId() == VENDOR_ID) {
                            boolean isSelectType = false;
                            boolean isSpecificDevice = false;

                            // A product id found in both lists is treated as a printer, because
                            // the device list is searched only when the printer list had no match.
                            for (int i = 0; i < PrinterManager.PRINTER_MODEL_LIST.length; i++) {
                                if (device.getProductId() == PrinterManager.PRINTER_MODEL_LIST[i]) {
                                    isSelectType = true;
                                    break;
                                }
                            }

                            if (!isSelectType) {
                                for (int i = 0; i < PrinterManager.DEVICE_MODEL_LIST.length; i++) {
                                    if (device.getProductId() == PrinterManager.DEVICE_MODEL_LIST[i]) {
                                        isSpecificDevice = true;
                                        break;
                                    }
                                }
                            }
                            if (isSelectType || isSpecificDevice) {
                                String deviceName = device.getDeviceName();
                                int productId = device.getProductId();
                                if ((deviceName != null) && (productId != 0)) {
                                    if (isSelectType) {
                                        if (mPrinterList == null) {
                                            mPrinterList = new ArrayList<>();
                                        }
                                    } else {
                                        if (mDeviceList == null) {
                                            mDeviceList = new ArrayList<>();
                                        }
                                    }

                                    if (!isUsbDeviceDuplicated(deviceName, isSelectType)) {
                                        PrinterInfo printerInfo = new PrinterInfo(deviceName, productId);
                                        (isSelectType ? mPrinterList : mDeviceList).add(printerInfo);
                                    }
                                }
                            }
                        }
                    }

                    // The finish event and the stored context both depend on a non-null listener.
                    // Without a listener the results are still gathered, but mContext is not set.
                    if (listener != null) {
                        listener.finishEvent(new PrinterEvent(this, 1));
                        mContext = context;
                    }
                }
            }
            finally {
                // The flag is cleared in finally, so an exception during the scan does not leave
                // discovery marked as running.
                mIsDiscoveryPrinter = false;
            }
        }
    }

    /**
     * A null name returns true so the caller skips it; otherwise the name is compared with each
     * stored device path. The chosen list must be non-null, which the caller ensures by creating
     * it just before.
     */
    private boolean isUsbDeviceDuplicated(String deviceName, boolean isSelectType) {

        if (deviceName == null) {
            return true;
        }

        ArrayList<PrinterInfo> infoList = isSelectType ? mPrinterList : mDeviceList;

        int count = infoList.size();
        for(int i = 0; i < count; i++) {
            String path = infoList.get(i).getDevicePath();

            if (deviceName.equals(path)) {
                return true;
            }
        }

        return false;

    }

    @Override
    public boolean isSendProcessComplete(){
        return true;
    }

    /**
     * Clearing mIsThreadActive ends both worker loops. Each thread is then joined with a bound, 5
     * s for the sender and 10 s for the monitor, before the receiver is unregistered and the
     * remaining references are dropped.
     */
    @Override
    public void setThreadInactive(){

        mIsThreadActive = false;

        mUsbManager = null;
        mInterface = null;
        mInputEndpoint = null;
        mOutputEndpoint = null;
        mConnection = null;
        mPermissionIntent = null;

        try {
            if (mSendThread != null) {
                mSendThread.join(5000);
            }
        } catch (Exception e) {
            // ignore
        }
        mSendThread = null;

        try {
            // A disabled monitor is parked in mLockmEnabled.wait(), so it is enabled here to wake
            // it. It then finishes one pass, with mConnection already null, and leaves at the loop
            // check.
            if ((mUsbMonitoringThread != null) && (!mUsbMonitoringThread.mEnabled)) {
                mUsbMonitoringThread.setmEnabled(true);
            }
            mUsbMonitoringThread.join(10000);
        } catch (Exception e) {
            // ignore
        }
        mUsbMonitoringThread = null;

        try {
            if (mContext != null && mBroadcastReceiver != null)
            {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        }
        catch (Exception e) {
            // ignore
        }

        mContext = null;
        mRingBuffer = null;
        mPrinterList = null;
        mCallbackFunctionListener = null;
        mListener = null;
        mUsbDeviceName = null;
    }

    /**
     * The thread which sends a data.
     */
    private SendThread mSendThread;

    /**
     * Created in the constructor and kept for the manager's whole life; close and connectionLost
     * only toggle it through setmEnabled.
     */
    private UsbMonitoringThread mUsbMonitoringThread;

    /**
     * The thread which sends a data.
     */
    public class SendThread extends Thread {

        /**
         * The fields describe the current job: data mBuffer from mOffset for mSize bytes, progress
         * in mSendTotalSize, and mComplete. mComplete starts true so the thread idles until
         * startSend, and it is guarded by the outer mSendCompleteSync.
         */
        private static final String CLASS_NAME = "SendThread";
        private byte[] mBuffer;
        private int mOffset;
        private int mSize;
        private PrinterException mException = null;
        private boolean mComplete = true;
        private int mSendTotalSize = 0;
        private long mTimeoutTime;
        private final Object mTimeoutTimeSync = new Object();
        private boolean mTimeoutThrown = false;
        private final Object mTimeoutThrownSync = new Object();

        /**
         * The thread idles at minimum priority; startSend raises it to normal and
         * setmComplete(true) lowers it again.
         */
        public SendThread() {
            setPriority(Thread.MIN_PRIORITY);
        }

        /**
         * Start the send data.
         * @param buffer
         * @param offset
         * @param length
         */
        public void startSend(byte[] buffer, int offset, int length) {
            // The job is reset under mSendCompleteSync with mComplete cleared last, so the run
            // loop, which checks isComplete under the same lock, never starts on a half-set job.
            // The array reference is kept rather than copied, so the caller must not change it
            // until send returns.
            synchronized (mSendCompleteSync) {
                LogCatUtil.debug(CLASS_NAME, "startSend", 2, "size=" + length);

                setPriority(Thread.NORM_PRIORITY);

                mBuffer = buffer;
                mOffset = offset;
                mSize = length;

                mException = null;
                mSendTotalSize = 0;
                mComplete = false;
            }
        }

        /**
         * While idle the loop sleeps 1 ms per turn. Each working turn sends at most 1024 bytes
         * from the next unsent offset; for example, 2500 bytes go as 1024, 1024 and 452, and the
         * following turn marks the job complete. The loop runs until mIsThreadActive is cleared.
         */
        @Override
        public void run() {

            LogCatUtil.debug(CLASS_NAME, "run", 0);

            byte[] buffer = new byte[1024];

            while(mIsThreadActive) {

                if (isComplete()) {

                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException tie) {
                    }
                    continue;
                }

                if (mSendTotalSize < mSize) {

                    int sendSize = mSize - mSendTotalSize;
                    int maxSendSize = 1024;

                    if (sendSize > maxSendSize) {
                        sendSize = maxSendSize;
                    }

                    try {

                        // An offset or length outside mBuffer makes arraycopy throw, and the catch
                        // below handles that as a lost connection with -12.
                        System.arraycopy(mBuffer, mOffset + mSendTotalSize, buffer, 0, sendSize);

                        int sendResult;

                        LogCatUtil.debug(CLASS_NAME, "run", 2, "bulkTransfer output");
                        // The transfer timeout is the time left to the send deadline plus 50 ms;
                        // for example, 300 ms left gives 350. Once the deadline has passed it
                        // becomes 1 ms rather than 0, which bulkTransfer treats as no timeout.
                        int timeout = 50;
                        int tempTimeout = (int)(getmTimeoutTime() - new Date().getTime());
                        if ( tempTimeout < 0 ){
                            tempTimeout = 1;
                            timeout = 0;
                        }
                        tempTimeout = tempTimeout + timeout;
                        sendResult = mConnection.bulkTransfer(mOutputEndpoint, buffer, sendSize, tempTimeout);

                        // A negative result is an error. Unless send has already given up on this
                        // thread, the connection is torn down and the job ends with -12.
                        if (sendResult < 0) {
                            if(!ismTimeoutThrown()) {
                                LogCatUtil.debug(CLASS_NAME, "sendResult < 0", 2);
                                connectionLost();
                                mException = new PrinterException(-12, "Port closed.");  // ポート未オープン
                                setmComplete(true);
                            }
                        }
                        else {
                            LogCatUtil.debug(CLASS_NAME, "run", 2, "bulkTransfer sendSize=" + sendSize);
                            mSendTotalSize += sendSize;
                        }
                    } catch (Exception e) {
                        LogCatUtil.debug(CLASS_NAME, "run", 2, "Send data failed.\n" + e.getMessage());
                        connectionLost();
                        mException = new PrinterException(-12, "Port closed.");  // ポート未オープン
                        setmComplete(true);
                    } finally {
                        // The timeout flag is cleared after each chunk, so it shields only the one
                        // transfer that was in flight when send timed out.
                        if(ismTimeoutThrown())
                        {
                            setmTimeoutThrown(false);
                        }
                    }
                }
                else {
                    setmComplete(true);
                }
            }
        }

        public boolean isComplete() {
            synchronized (mSendCompleteSync) {
                return mComplete;
            }
        }
        /**
         * send reads this after isComplete returns true; it holds the -12 set when a transfer
         * failed, or null.
         */
        public PrinterException getException() {
            return mException;
        }
        public int getSendSize() {
            return mSendTotalSize;
        }

        /**
         * Private, but the outer class calls it on timeout. Setting complete also drops the thread
         * to minimum priority.
         */
        private void setmComplete(boolean complete) {
            synchronized (mSendCompleteSync) {
                if (complete) {
                    setPriority(Thread.MIN_PRIORITY);
                }
                mComplete = complete;
                LogCatUtil.debug(CLASS_NAME, "SendThread::setmComplete", 2, "mComplete = " + mComplete);
            }
        }

        public long getmTimeoutTime() {
            synchronized (mTimeoutTimeSync) {
                return mTimeoutTime;
            }
        }

        public void setmTimeoutTime(long timeoutTime) {
            synchronized (mTimeoutTimeSync) {
                mTimeoutTime = timeoutTime;
            }
        }
        private void setmTimeoutThrown(boolean timeout) {
            synchronized (mTimeoutThrownSync) {
                mTimeoutThrown = timeout;
            }
        }

        public boolean ismTimeoutThrown() {
            synchronized (mTimeoutThrownSync) {
                return mTimeoutThrown;
            }
        }
    }

    /**
     * While disabled this thread waits on mLockmEnabled. When enabled it runs a pass each
     * POLLING_CYCLE ms, reading the IN endpoint until two reads in a row return nothing.
     * setmEnabled(false) hands off with it through mLockToWaitFormWaitForRemainingTaskEnd so the
     * caller can wait for the current pass to end.
     */
    private class UsbMonitoringThread extends Thread{

        private final Object mLockmEnabled = new Object();
        private final Object mLockmReceiveData = new Object();
        private byte[] mReceiveData = null;
        private PrinterException mException = null;
        private long mStartTime;
        private boolean mEnabled = false;
        private boolean mWaitForRemainingTaskEnd = false;
        private final Object mLockToWaitFormWaitForRemainingTaskEnd = new Object();
        /**
         * Number of consecutive empty reads that ends a pass.
         */
        private final static int SENDNONERETRYNUM = 2;

        @Override
        public void run(){

            Integer readableDataNoneCount = 0;

            // The parser state lives outside the pass, so a status word split across two reads is
            // still assembled.
            int parseMode = 0;
            int status = 0;
            int digit = 0;

            while (mIsThreadActive) {

                // While a disable is pending, the thread notifies the waiting setmEnabled caller
                // on each turn, until that caller clears the flag after its wait returns.
                while (mWaitForRemainingTaskEnd) {
                    try {
                        synchronized (mLockToWaitFormWaitForRemainingTaskEnd) {
                            LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 0);
                            LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd.notify", 2);
                            mLockToWaitFormWaitForRemainingTaskEnd.notify();
                            LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 1);
                        }
                    }catch (Exception e) {
                        if (mIsThreadActive == false) {
                            return;
                        }
                        try{
                            sleep(100);
                        }catch (InterruptedException ie){
                            ie.printStackTrace();
                        }
                    }
                }

                synchronized (mLockmEnabled) {

                    // While disabled, each wake-up first notifies any pending disable and then
                    // waits again on mLockmEnabled; setmEnabled(true) ends that wait.
                    while (!mEnabled) {
                        try {
                            synchronized (mLockToWaitFormWaitForRemainingTaskEnd) {
                                LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 0);
                                try {
                                    LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd.notify", 2);
                                    mLockToWaitFormWaitForRemainingTaskEnd.notify(); 
                                } catch (Exception e) {
                                    LogCatUtil.debug(CLASS_NAME, "run", 2, "mLockToWaitFormWaitForRemainingTaskEnd.notify failed. " + e.getMessage());
                                }
                                LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 1);
                            }
                            LogCatUtil.debug(CLASS_NAME, "mLockmEnabled.wait()", 2);
                            mLockmEnabled.wait();
                        } catch (InterruptedException e) {
                            mException = new PrinterException(-14, "Failed to wait.");  // 待機に失敗
                        }
                    }
                }

                // Start of the pass, from which sleepPollingCycle measures the time already used.
                mStartTime = new Date().getTime();

                try {
                    int interval = 100;

                    if (mConnection != null && mInputEndpoint != null) {

                        LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("readableDataNoneCount:%d", readableDataNoneCount));
                        int convNone = 0;
                        // Each read takes up to 4096 bytes with a 100 ms timeout. Any data resets
                        // the empty-read count, so a pass lasts as long as data keeps coming.
                        while (convNone < SENDNONERETRYNUM) {
                            byte[] receiveData = new byte[4096];
                            int result = mConnection.bulkTransfer(mInputEndpoint, receiveData, 4096, interval);
                            LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("bulkTransfer done at inputEndpoint.%d", result));

                            if (result > 0) {
                                LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("readableDataNoneCount:%d", readableDataNoneCount));

                                synchronized (mLockmReceiveData) {

                                    LogCatUtil.debug(CLASS_NAME, "run", 0, "mLockmReceiveData");

                                    // A copy trimmed to the bytes actually read is written to the
                                    // ring buffer and then parsed byte by byte.
                                    mReceiveData = new byte[result];
                                    System.arraycopy(receiveData, 0, mReceiveData, 0, result);
                                    mRingBuffer.write(mReceiveData);

                                    if (mReceiveData != null){

                                        for (int i = 0; i < mReceiveData.length; i++) {

                                            if (mEscPos) {

                                                // A byte whose high nibble is 0xC starts a word,
                                                // with its low nibble as bits 0-3. Each following
                                                // byte with high nibble 0xD adds its low nibble one
                                                // nibble higher. After the seventh such byte the
                                                // word is complete; for example, C1 D2 D0 D0 D0 D0
                                                // D0 D0 gives 0x21. Any other byte mid-word drops
                                                // the word and is not itself taken as a new start.
                                                if (parseMode == 0) {
                                                    // parse mode is 0.
                                                    if ((mReceiveData[i] & 0xF0) == 0xC0) {
                                                        // bits 0-3 are status bits.
                                                        status = (mReceiveData[i] & 0x0F);
                                                        // next parse mode is 1.
                                                        parseMode = 1;
                                                        digit = 0;
                                                    }
                                                }
                                                else {
                                                    // parse mode is 1.
                                                    if ((mReceiveData[i] & 0xF0) == 0xD0) {
                                                        // bits 0-3 are status bits.
                                                        digit++;
                                                        // digit runs from 1 to 7, so the shifts go from 4 to
                                                        // 28 bits and the word fills all 32 bits of the int.
                                                        status += ((mReceiveData[i] & 0x0F) << (digit * 4));
                                                        if (digit == 7) {
                                                            // next parse mode is 0.
                                                            parseMode = 0;
                                                            synchronized (mLockCurrentStatus) {
                                                                // The listener is called only when the assembled
                                                                // status differs from mCurrentStatus. The call is
                                                                // made under mLockCurrentStatus on this reader
                                                                // thread.
                                                                if (mCurrentStatus != status) {
                                                                    mCurrentStatus = status;
                                                                    if (mCallbackFunctionListener != null) {
                                                                        LogCatUtil.debug(CLASS_NAME, "onStatusChanged", 0, String.format("CurrentStatus:0x%08X", mCurrentStatus));
                                                                        mCallbackFunctionListener.onStatusChanged(mCurrentStatus);
                                                                        LogCatUtil.debug(CLASS_NAME, "onStatusChanged", 1);
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else {
                                                        // retry from paser mode is 0.
                                                        parseMode = 0;
                                                    }
                                                }
                                            }
                                            else {
                                                // Any byte with the top bit set is the whole status,
                                                // 0x80 to 0xFF; other bytes are ignored.
                                                if ((mReceiveData[i] & 0x80) == 0x80) {
                                                // C-PP status response.
                                                    status = (mReceiveData[i] & 0xFF);

                                                    synchronized (mLockCurrentStatus) {
                                                        if (mCurrentStatus != status) {
                                                            mCurrentStatus = status;
                                                            if (mCallbackFunctionListener != null) {
                                                                LogCatUtil.debug(CLASS_NAME, "onStatusChanged", 0, String.format("CurrentStatus:0x%08X", mCurrentStatus));
                                                                mCallbackFunctionListener.onStatusChanged(mCurrentStatus);
                                                                LogCatUtil.debug(CLASS_NAME, "onStatusChanged", 1);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    LogCatUtil.debug(CLASS_NAME, "run", 1, "mLockmReceiveData");
                                }
                                // 受信データがある間は読み続ける
                                convNone = 0;
                            } else if (result == 0) {
                                convNone++;
                                LogCatUtil.debug(CLASS_NAME, "run", 2, String.format("readableDataNoneCount:%d", convNone));
                            }
                        }

                    } else {
                        // With no connection the pass just waits out the cycle. The second
                        // sleepPollingCycle below then finds the cycle already used up and returns
                        // at once.
                        sleepPollingCycle(POLLING_CYCLE);
                    }
                }
                catch (Exception e) {
                    LogCatUtil.debug(CLASS_NAME, "run", 2, "Receive data failed.\n" + e.getMessage());
                    mException = new PrinterException(-12, "Port closed.");  // ポート未オープン
                }

                sleepPollingCycle(POLLING_CYCLE);
            }
        }

        /**
         * Enabling notifies the parked thread and returns at once. Disabling sets
         * mWaitForRemainingTaskEnd and then waits up to 5 seconds for the reader to signal that
         * its pass is over, so close and connectionLost can block that long. A call that repeats
         * the current state returns at once.
         */
        private void setmEnabled(boolean enabled) {
            LogCatUtil.debug(CLASS_NAME, "setmEnabled", 0);
            synchronized (mLockmEnabled){
                LogCatUtil.debug(CLASS_NAME, "mLockmEnabled", 0);
                if (mEnabled == enabled) {
                    return;
                }

                mEnabled = enabled;

                if (mEnabled) {
                    try {
                        LogCatUtil.debug(CLASS_NAME, "mLockmEnabled.notify()", 2);
                        mLockmEnabled.notify();
                    } catch (Exception e) {
                    }
                    LogCatUtil.debug(CLASS_NAME, "mLockmEnabled", 1);
                    return;
                } else {
                    mWaitForRemainingTaskEnd = true;
                }
                LogCatUtil.debug(CLASS_NAME, "mLockmEnabled", 1);
            }

            synchronized (mLockToWaitFormWaitForRemainingTaskEnd) {
                LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 0);
                try{
                    LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd.wait()", 2);
                    mLockToWaitFormWaitForRemainingTaskEnd.wait(5000);
                    // The flag is cleared only after the wait, whether that wait ended by notify
                    // or by the 5 s timeout.
                    mWaitForRemainingTaskEnd = false;
                }catch (InterruptedException e){
                    LogCatUtil.debug(CLASS_NAME, "run", 2, "Failed to wait. " + e.getMessage());
                }
                LogCatUtil.debug(CLASS_NAME, "mLockToWaitFormWaitForRemainingTaskEnd", 1);
            }

            LogCatUtil.debug(CLASS_NAME, "setmEnabled", 1);
        }

        private PrinterException getmException(){
            return mException;
        }

        /**
         * Sleeps the rest of interval, measured from mStartTime; for example, a pass that took 120
         * ms sleeps 380 ms of a 500 ms cycle. A pass that used the whole interval or more, or one
         * measured as 0 ms, does not sleep.
         */
        private void sleepPollingCycle(int interval) {

            LogCatUtil.debug(CLASS_NAME, "run", 0, "sleepPollingCycle()");

            long remainTime = new Date().getTime() - mStartTime;

            if (0 < remainTime && remainTime < interval)
            {
                try {
                    sleep(interval - (int) remainTime);
                }catch (InterruptedException e) {
                    LogCatUtil.debug(CLASS_NAME, "run", 2, "Failed to wait. " + e.getMessage());
                }
            }

            LogCatUtil.debug(CLASS_NAME, "run", 1, "sleepPollingCycle()");
        }
    }



}
