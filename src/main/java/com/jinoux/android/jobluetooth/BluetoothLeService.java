/*
 * Sends print data to a Bluetooth Low Energy printer from a bound local service. connect blocks on
 * the mReady latch until the GATT callback has picked a writable characteristic, the link drops or
 * the timeout passes. wirte then sends packets while the one-permit semaphore mWriteDone, returned
 * by onCharacteristicWrite, keeps a single packet in flight. closeGatt resets the shared fields
 * and that permit.
 */
package com.jinoux.android.jobluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Bluetooth Low Energy link to a printer: the first characteristic of the printer that takes
 * writes receives the print data, 20 bytes (one default packet) at a time, each write waiting
 * for the previous one to be confirmed.
 */
public class BluetoothLeService extends Service {

    private static final String TAG = "BluetoothLeService";
    private static final int PACKET_SIZE = 20;
    private static final long WRITE_TIMEOUT_MS = 2000;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds one permit when no packet awaits confirmation; it is taken before each write and given
     * back by the callback, by a write that failed to queue, or by a disconnect.
     */
    private final Semaphore mWriteDone = new Semaphore(1);
    private volatile BluetoothGatt mGatt;
    private volatile BluetoothGattCharacteristic mWriteCharacteristic;
    private volatile CountDownLatch mReady;

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final BluetoothGattCallback mCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Releasing the permit wakes a writer blocked in tryAcquire, and counting down the
                // latch lets connect return at once; connect then fails on the null
                // characteristic.
                mWriteCharacteristic = null;
                mWriteDone.release();
                CountDownLatch ready = mReady;
                if (ready != null) {
                    ready.countDown();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            for (BluetoothGattService service : gatt.getServices()) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    int properties = characteristic.getProperties();
                    // The null check keeps the first writable characteristic found across all
                    // services, in discovery order.
                    if (mWriteCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        mWriteCharacteristic = characteristic;
                    }
                }
            }
            // Counted down even when no writable characteristic was found, so connect stops
            // waiting and reports failure.
            CountDownLatch ready = mReady;
            if (ready != null) {
                ready.countDown();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Returns the token whatever the status, so a rejected packet does not stall the next
            // one.
            mWriteDone.release();
        }
    };

    /** Connects and finds the characteristic to write to, waiting up to timeoutSeconds. */
    public Boolean connect(String address, int timeoutSeconds) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return false;
        }
        // Drops any earlier link and resets the write token before the new latch and connection
        // are set up.
        closeGatt();
        try {
            mReady = new CountDownLatch(1);
            mGatt = adapter.getRemoteDevice(address).connectGatt(this, false, mCallback);
            if (mGatt != null && mReady.await(timeoutSeconds, TimeUnit.SECONDS) && mWriteCharacteristic != null) {
                return true;
            }
        } catch (IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "connect: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        closeGatt();
        return false;
    }

    /** Lets the last write finish for up to waitSeconds, then closes the link. */
    public void disconnect(int waitSeconds) {
        try {
            // Getting the permit means the last packet was confirmed; it is handed straight back
            // before the link closes.
            if (mWriteDone.tryAcquire(waitSeconds, TimeUnit.SECONDS)) {
                mWriteDone.release();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        closeGatt();
    }

    /**
     * Sends data in 20-byte slices, one per confirmed write: 45 bytes go from offsets 0, 20 and 40
     * as slices of 20, 20 and 5. Empty data sends nothing. The rest is dropped when the link is
     * gone, a confirmation times out or the thread is interrupted.
     */
    public void wirte(byte[] data) {
        for (int offset = 0; offset < data.length; offset += PACKET_SIZE) {
            // Read again for each slice so a disconnect or closeGatt partway through stops the
            // loop.
            BluetoothGatt gatt = mGatt;
            BluetoothGattCharacteristic characteristic = mWriteCharacteristic;
            if (gatt == null || characteristic == null) {
                Log.w(TAG, "wirte: not connected");
                return;
            }
            try {
                if (!mWriteDone.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
                    Log.w(TAG, "wirte: no confirmation from the printer");
                    return;
                }
                characteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + PACKET_SIZE)));
                // A write that was never queued brings no callback, so the token is returned here.
                if (!gatt.writeCharacteristic(characteristic)) {
                    mWriteDone.release();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (SecurityException e) {
                Log.w(TAG, "wirte: " + e);
                mWriteDone.release();
                return;
            }
        }
    }

    private void closeGatt() {
        BluetoothGatt gatt = mGatt;
        mGatt = null;
        mWriteCharacteristic = null;
        if (gatt != null) {
            try {
                gatt.disconnect();
                gatt.close();
            } catch (SecurityException e) {
                Log.w(TAG, "close: " + e);
            }
        }
        // Draining then releasing leaves exactly one permit, however many releases came from
        // callbacks.
        mWriteDone.drainPermits();
        mWriteDone.release();
    }

    @Override
    public void onDestroy() {
        closeGatt();
        super.onDestroy();
    }
}
