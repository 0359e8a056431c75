/*
 * Connects to a printer over Bluetooth LE through a shared BLE service. It offers the port
 * operations open, close, write, read and state reporting. The service and the target address are
 * static, so an instance built with the service and one built with a device share them. The
 * address must be set through setmDeviceAddress or btAutoConn before open can connect. open first
 * closes any earlier link unless the state is 103, then asks the service to connect. State changes
 * are posted to the handler, and read pulls bytes from a static field found by reflection.
 */
package com.android.print.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.print.sdk.IPrinterPort;
import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.util.Utils;
import com.jinoux.android.jobluetooth.BluetoothLeService;

import java.lang.reflect.Field;
import java.util.UUID;

public class BlePort implements IPrinterPort {
    private final UUID PRINTER_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    private BluetoothAdapter mAdapter;

    private BluetoothDevice mDevice;

    private Handler mHandler;

    private PrinterInstance mPrinter;

    private static final String TAG = "BlePort";

    private int mState; // connection state

    /**
     * Static, so it is set once by the service constructor and then used by every instance.
     * Connect, disconnect and write all go through it.
     */
    public static BluetoothLeService bleService;

    private static String mDeviceName;

    /**
     * Static and shared by all instances; startConnect tries to connect only when this is
     * non-null.
     */
    private static String mDeviceAddress;

    private Context mContext;
    
    private static int readLen=0;
    /**
     * 
     * @param device
     *            the printer need to connect
     */
    public BlePort(Context mContext,BluetoothDevice device, Handler handler) {
        this.mHandler = handler;
        this.mDevice = device;
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();
        // 103 is the starting state, and open skips its close step only while the state is still
        // 103.
        mState = 103;
        this.mContext = mContext;

    }

    public BlePort(Context mContext,String device, Handler handler) {
        this.mHandler = handler;
        this.mAdapter = BluetoothAdapter.getDefaultAdapter();

        this.mDevice = mAdapter.getRemoteDevice(device);
        mState = 103;
        this.mContext = mContext;

    }

    /**
     * Only stores the shared service. The state stays 0 and the handler stays null, so state
     * changes on this instance post no messages.
     */
    public BlePort(BluetoothLeService service) {
        bleService = service;
    }

    @Override
    public void open() {
        Utils.Log(TAG, "connect to: " + mDevice.getName());

        // Close any existing connection first
        if (mState != 103) {
            close();
        }
            startConnect();
    }

    private void startConnect() {
        if (mDeviceAddress != null) {
            Log.i(TAG, "开始连接");
            // Connect takes the address and 10. The boolean result decides whether the port falls
            // back to state 102.
            Boolean b = bleService.connect(mDeviceAddress, 10);
            if (b) {
                Log.i(TAG, "connected success!!!");
            } else {
                Log.i(TAG, "connected false!!!");

            }
            // The state goes to 102 first, so the close that follows keeps 102 instead of
            // resetting to 103.
            if (!b) {
                setState(102);
                close();
            }
        } else {
            Log.i(TAG, "mDeviceAddress为空"); // 打印信息
        }
    }

    @Override
    public void close() {
        Utils.Log(TAG, "close()");
        mDevice = null;

        // Disconnects through the shared service with argument 2, whether or not a link was up.
        bleService.disconnect(2);
        // A 102 state is kept, so after a failed connect the handler is not told 103.
        if (mState != 102)
            setState(103);

    }

    /**
     * 
     * @param buffer
     *            data
     */
    @Override
    public int write(byte[] buffer) { // 向蓝牙发送信息
        // The whole buffer goes to the service in one call. The return value is 0 in every case,
        // not a byte count.
        bleService.wirte(buffer);

        return 0;
    }

    /**
     * 
     * @param state
     *            the connection state
     */
    private synchronized void setState(int state) {
        Utils.Log(TAG, "setState() " + mState + " -> " + state);
        // Posting only on a real change keeps repeated calls with the same state from sending
        // duplicate messages.
        if (mState != state) {
            mState = state;

            // Give the new state to the Handler so the UI Activity can update
            if (mHandler != null) {
                // The message's what field is the raw state code, for example 102 after a failed
                // connect.
                mHandler.obtainMessage(state).sendToTarget();
            }
        }
    }

    /**
     * 
     * @return the current connection state
     */
    @Override
    public int getState() {
        return mState;
    }


    public PrinterInstance btAutoConn(Context context,
            BluetoothAdapter mBluetoothAdapter, Handler mHandler) {

        mContext=context;
        // Takes the saved address from the mac property of the stored connection info and makes it
        // the shared address for later connects.
        String mac = Utils.getBtConnInfo(context).getProperty("mac");
        mDeviceAddress = mac;
        mDevice = mBluetoothAdapter.getRemoteDevice(mac);
        // A null or empty saved address returns null without creating a printer.
        if (mDeviceAddress != null && !mDeviceAddress.equals("")) {
            Log.v("mac", mDeviceAddress);
            mDeviceName = mDevice.getName();
            // The handler passed in goes to the printer, and this port's own handler field is left
            // unchanged.
            mPrinter = new PrinterInstance(context, mDevice, mHandler);
            mPrinter.openConnection();
            Log.v("btport", "open-success!");
            return mPrinter;
        }
        return null;
    }

    public PrinterInstance btConnnect(Context context, String btAddress,
            BluetoothAdapter mBluetoothAdapter, Handler mHandler) {
        // Unlike btAutoConn, this stores the handler and leaves the shared address unchanged.
        this.mHandler = mHandler;
        mContext=context;
        mDevice = mBluetoothAdapter.getRemoteDevice(btAddress);
        mPrinter = new PrinterInstance(context, mDevice, this.mHandler);
        mPrinter.openConnection();
        Log.v("btport", "open-success!");
        return mPrinter;

    }

    public static String getmDeviceName() {
        return mDeviceName;
    }

    public static void setmDeviceName(String mDeviceName) {
        BlePort.mDeviceName = mDeviceName;
    }

    public static String getmDeviceAddress() {
        return mDeviceAddress;
    }

    public static void setmDeviceAddress(String mDeviceAddress) {
        BlePort.mDeviceAddress = mDeviceAddress;
    }

    @Override
    public byte[] read() {
        // Stays null and is returned as is when the class or field cannot be found or read.
        byte[] buffer = null;
        try {
            // 获取目标类
            Class<?> c = Class.forName("com.sprinter.demo.MainActivity");
            // 提取目标类的属性
            Field field;
            try {
                // recv must be public and static, since it is found with getField and read with a
                // null target.
                field = c.getField("recv");
                try {
                    buffer = (byte[]) field.get(null);
                    Log.i(TAG, "recvm:" + buffer);
                    // Each byte is logged as a signed value, so 0xFF shows as -1.
                    for(int i=0;i<buffer.length;i++){
                    	Log.i(TAG, "ble:"+buffer[i]);
                    	}
                    return buffer;
                } catch (IllegalAccessException iae) {
                    Log.i("PrinterInstance", "IllegalAccessException");
                    iae.printStackTrace();
                }
            } catch (IllegalArgumentException id) {
                Log.i("PrinterInstance", "IllegalArgumentException");
                id.printStackTrace();
            }

        } catch (NoSuchFieldException nsf) {
            Log.i("PrinterInstance", "NoSuchFieldException");
            nsf.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return buffer;
    }
}
