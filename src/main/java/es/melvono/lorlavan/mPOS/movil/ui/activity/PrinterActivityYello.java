/*
 * Prints a ticket image on a Bluetooth thermal printer at the address held in mac, re-pairing the
 * phone with the printer when a direct connection fails. onCreate registers blueToothReceiver and
 * then either asks the user to enable Bluetooth or calls runInitialPrinterSetup at once; the
 * receiver calls that setup again when the adapter turns on. Setup probes the printer with an
 * RFCOMM socket. If the probe connects, it prints straight away; otherwise it removes the existing
 * bond or creates a new one. The receiver then follows the bond changes until executePrinting
 * connects PrinterManager, sends the ticket, disconnects and finishes, while every failure ends in
 * showError.
 */
package es.melvono.lorlavan.mPOS.movil.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.PrinterManager;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;

import es.melvono.lorlavan.mPOS.movil.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.UUID;

/**
 * Class for handling the printer through BLUETOOTH connection
 *
 * <p>
 * If the printer can not be reached directly, the device chosen for printing is
 * unpaired when it is already paired and then paired again with the phone; once the
 * bond is established the ticket is printed. If it is not paired yet it is simply
 * paired before printing.
 * </p>
 */
public class PrinterActivityYello extends PrinterActivity {

    /**
     * Service UUID for the RFCOMM socket that checkIfPrinterIsReachable opens only to test whether
     * the printer answers; printing itself connects through PrinterManager.
     */
    private static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
    /**
     * Request code for the enable-Bluetooth prompt; printing continues once the adapter reports
     * STATE_ON to blueToothReceiver.
     */
    private static final int BLUETOOTH_ENABLE_CODE = 1000;
    /**
     * Model code handed to PrinterManager.connect; it is set in onCreate.
     */
    private int printerModel;
    private PrinterManager printerManager;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice printerDevice;
    /**
     * Written by the probe thread in checkIfPrinterIsReachable and read by executePrinting to
     * decide whether to wait before each connection attempt.
     */
    private boolean isPrinterReachable;
    /**
     * Only ever set to true, so once a failure is recorded it stays recorded for the life of the
     * activity.
     */
    private boolean isThereError;
    /**
     * Probe socket shared between the worker thread and checkIfPrinterIsReachable, both of which
     * close it.
     */
    private BluetoothSocket bluetoothSocket;

    // ----------------------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The progress dialog stays up until printing succeeds or showError dismisses it.
        dialog.show();
        printerModel = 298;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth has no default adapter, so the activity shows an error and
        // finishes.
        if (bluetoothAdapter == null) {
            showError(getResources().getString(R.string.printerErrorConnectionFailed));
        } else {
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); // To keep track of bound states for pairing / unpairing .
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); // To keep track of BTAdapter State
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            filter.addAction(BluetoothDevice.ACTION_FOUND);
            // Registered before any pairing starts so the bond broadcasts that drive printing
            // reach the receiver; closeConnection unregisters it.
            registerReceiver(blueToothReceiver, filter);

            // With Bluetooth off, setup waits: the system prompt turns it on, and the resulting
            // ACTION_STATE_CHANGED broadcast with STATE_ON calls runInitialPrinterSetup.
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, BLUETOOTH_ENABLE_CODE);
            } else {
                // Bluetooth is Enabled, push right up to printer code
                runInitialPrinterSetup();
            }
        }
    }
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * Broadcast Receiver that will manage more in detail what is happening in this class
     * for bluetooth connection.
     *
     * Major events:
     * <p>
     *     1. Bluetooth ADAPTER State Change (from OFF to ON in the case of connection)
     *  <br>
     *  2. Bluetooth DEVICE BOND state change from (Paired to Unpaired to Paired -> Connected)
     * </p>
     */
    private BroadcastReceiver blueToothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only adapter state changes and bond state changes are acted on; the discovery and
            // device-found broadcasts it also receives have no effect.
            if (action != null) {
                if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // Only STATE_ON matters; every other adapter state is ignored, including the
                    // ERROR default used when the extra is missing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                    switch (state) {
                        case BluetoothAdapter.STATE_ON:
                            runInitialPrinterSetup();
                            break;
                    }
                } else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    final int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR);

                    // Bond states form a chain: a finished bond (BONDING to BONDED) starts
                    // printing, a removed bond (BONDED to NONE, caused by unpairDevice) re-pairs
                    // at once, and a failed bond attempt (BONDING to NONE) ends the activity.
                    if (bondState == BluetoothDevice.BOND_BONDED && prevState == BluetoothDevice.BOND_BONDING) {
                        // Execute PrinterManager Connection
                        executePrinting();
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDED) {
                        pairDevice(printerDevice);
                    } else if (bondState == BluetoothDevice.BOND_NONE && prevState == BluetoothDevice.BOND_BONDING) {
                        showError("Printer Is Unreachable");
                    }
                }
            }
        }
    };
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * Runs the initial bluetooth setup in order to Unpair before pairing device with the phone.
     */
    private void runInitialPrinterSetup() {
        // A successful probe prints immediately; otherwise the bond is cycled and printing waits
        // for the receiver to see it complete.
        if (checkIfPrinterIsReachable()) {
            executePrinting();
        } else {
            // Discovery runs only for the 200 ms sleep below and is cancelled before the bond is
            // touched.
            if (!bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.startDiscovery();
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Log.e("Exception", "Error pairing device", e);
                // Sets the interrupt flag again, because the interrupted sleep cleared it.
                Thread.currentThread().interrupt();
            }
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            if (mac != null) {
                // An already paired printer is unpaired first, and the BONDED to NONE broadcast
                // then re-pairs it, so both branches end in a createBond call.
                if ((printerDevice = lookupForPrinterInPairedDevices(mac)) != null) {
                    unpairDevice(printerDevice);
                } else {
                    // getRemoteDevice builds a device object from the address alone, so a printer
                    // that was never paired can still be bonded.
                    printerDevice = bluetoothAdapter.getRemoteDevice(mac);
                    pairDevice(printerDevice);
                }
            } else {
                // With no stored address there is nothing to pair, so the activity ends.
                showError("No Paired Printer Chosen");
            }
        }
    }

    /**
     * Tells whether an RFCOMM socket to the printer at mac can be opened. The attempt runs on its
     * own thread, and the socket is closed whatever the outcome, because only the yes/no answer is
     * kept in isPrinterReachable.
     */
    private boolean checkIfPrinterIsReachable() {
        // Reset first so that a true left over from an earlier probe is not returned.
        isPrinterReachable = false;
        try {
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                        bluetoothSocket = device.createRfcommSocketToServiceRecord(uuid);
                        // Discovery is stopped before connecting, because an active discovery
                        // slows Bluetooth connections.
                        bluetoothAdapter.cancelDiscovery();
                        bluetoothSocket.connect();
                        isPrinterReachable = true;
                    } catch (Exception e) {
                        isPrinterReachable = false;
                    } finally {
                        try {
                            if (bluetoothSocket != null) {
                                bluetoothSocket.close();
                            }
                        } catch (IOException e) {
                            Log.w("BTSocket", "Closing BT Socket Failed: " + e);
                        }
                    }
                }
            });

            thread.start();
            Thread.currentThread().join(3000);
            bluetoothSocket.close();
            return isPrinterReachable;

        } catch (Exception e) {
            // Any exception while starting, waiting or closing is logged and reported as
            // unreachable.
            Log.w("PrinterActivityYello", "Cannot Connect to the printer: " + e);
        }
        return false;
    }
    // ----------------------------------------------------------------------------------------------------------------
    private void executePrinting() {
        printerManager = getLocalPrinterManager();
        boolean isPrinterConnected;
        dialog.show();
        int trialCounter = 0;
        // Makes up to three connection attempts. When the probe failed, each attempt waits 4500 ms
        // first, so in the worst case 3 × 4500 = 13500 ms pass in waits alone before the method
        // gives up.
        for (trialCounter = 0; trialCounter < 3; trialCounter++) {
            if (!isPrinterReachable) {
                try {
                    Log.d("EXECUTE", "Waiting...");
                    Thread.sleep(4500);
                } catch (InterruptedException e) {
                    Log.e("PrinterActivityYello", "InterruptedException waiting printer", e);
                    Thread.currentThread().interrupt();
                }
            }
            try {
                Log.d("PrinterActivityYello", "Connecting Printer Retiral #: " + (trialCounter + 1) + " ..." );
                // A manager that is already connected counts as a success without reconnecting.
                if (!printerManager.isConnect()) {
                    printerManager.connect(printerModel, mac);
                }
                isPrinterConnected = true;
            } catch (PrinterException e) {
                isPrinterConnected = false;
                Log.e("PrinterActivityYello", "Connection Failed", e);
            }

            if (isPrinterConnected) {
                break;
            }
        }

        String errorMessage = null;
        // Reads the connection state from the manager itself rather than from the loop flag; on
        // success it prints, pauses 3000 ms, disconnects and finishes.
        if (printerManager.isConnect()) {
            try {
                String filePath = saveTicketToBitmap();
                // A null path means no ticket image was made: nothing is sent, but the run still
                // ends as a success.
                if (filePath != null) {
                    printerManager.sendDataFile(filePath, PrintAlignment.ALIGNMENT_CENTER);
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Log.e("InterrupterException", "trying to executePrinting", e);
                    Thread.currentThread().interrupt();
                }
                printerManager.disconnect();
                finish();
            } catch (PrinterException e) {
                // The PrinterException text becomes the toast message shown by showError.
                isThereError = true;
                errorMessage = e.toString();
            }
        } else {
            isThereError = true;
            errorMessage = getString(R.string.printerErrorConnectionFailed);
        }
        if (isThereError) {
            showError(errorMessage);
        }
    }
    // ----------------------------------------------------------------------------------------------------------------
    private BluetoothDevice lookupForPrinterInPairedDevices(String macToFind) {
        // Compares addresses as exact strings, so letter case must match the stored mac; returns
        // null when the printer is not bonded.
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bluetoothDevice : pairedDevices) {
            if (bluetoothDevice.getAddress().equals(macToFind)) {
                return bluetoothDevice;
            }
        }
        return null;
    }
    // ----------------------------------------------------------------------------------------------------------------
    private PrinterManager getLocalPrinterManager() {
        // Configured only when first created; later calls return the same instance with the same
        // timeouts.
        if (printerManager == null) {
            printerManager = new PrinterManager(this);
            printerManager.setSendTimeout(10000);
            printerManager.setReceiveTimeout(10000);
            printerManager.setSocketKeepingTime(300000);
        }
        return printerManager;
    }
    // ----------------------------------------------------------------------------------------------------------------
    private void pairDevice(BluetoothDevice device) {
        try {
            // createBond is asynchronous; its result arrives as ACTION_BOND_STATE_CHANGED
            // broadcasts handled by blueToothReceiver.
            device.createBond();
        } catch (Exception e) {
            Log.e("Exception", "Error pairing device", e);
        }
    }
    // ----------------------------------------------------------------------------------------------------------------
    private void unpairDevice(BluetoothDevice device) {
        try {
            // removeBond is not part of the public BluetoothDevice API, so it is reached through
            // reflection. A failure is only logged, and no BONDED to NONE broadcast then arrives
            // to re-pair the printer.
            Method method = device.getClass().getMethod("removeBond");
            method.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("Exception", "Error unpairing device", e);
        }
    }
    // ----------------------------------------------------------------------------------------------------------------
    private void showError(String errorMessage) {
        // Every error path ends the activity after the toast; the dialog is dismissed first so it
        // is not left attached to a finishing activity.
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        finish();
    }
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onBackPressed() {
        // Releases the receiver and the printer connection before the normal back handling
        // finishes the activity.
        closeConnection();
        super.onBackPressed();
    }
    // ----------------------------------------------------------------------------------------------------------------
    @Override
    public void onDestroy() {
        closeConnection();
        super.onDestroy();
    }
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * This method will proceed with the closing of the connection between the phone
     * and the printer if it is needed. This also disconnects and unregister the bluetooth receiver.
     */
    private void closeConnection() {
        if (blueToothReceiver != null) {
            unregisterReceiver(blueToothReceiver);
            // Nulled so that a second closeConnection, such as onBackPressed followed by
            // onDestroy, does not unregister again, which would throw IllegalArgumentException.
            blueToothReceiver = null;
        }

        try {
            // Disconnect errors are only logged, because the activity is closing anyway.
            if (printerManager != null && printerManager.isConnect()) {
                printerManager.disconnect();
            }
        } catch (Exception e) {
            Log.e("Exception", "Error disconecting device", e);
        }
    }
}
