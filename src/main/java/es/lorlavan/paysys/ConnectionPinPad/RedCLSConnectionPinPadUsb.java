/*
 * Connects to a payment pin pad over Android USB host mode and moves message bytes to and from it
 * through bulk endpoints. connectWithDevice picks an attached device and either opens it at once
 * through openDeviceInterface or asks the user for permission. The answer to that request arrives
 * at permissionReceiver, which follows the same open-and-report path. The result is reported
 * through the RedCLSPinPadInterface callbacks. The shared usbConnection, inEndpoint and
 * outEndpoint fields are set by openDeviceInterface and must be in place before sendMessage or
 * readStreamTimeOut run. Messages larger than the configured pin pad buffer are split into blocks,
 * and the device must confirm each block before the next one is sent.
 */
package es.lorlavan.paysys.ConnectionPinPad;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.HandlerThread;

import es.lorlavan.paysys.Exceptions.RedCLSProcesoErroneoException;
import es.lorlavan.paysys.Operative.DTO.RedCLSConfigurationPinPadData;
import es.lorlavan.paysys.Operative.RedCLSPinPadInterface;
import es.lorlavan.paysys.PUP.RedCLSPupGenerationManager;
import es.lorlavan.paysys.PUP.RedCLSPupProcessingManager;
import es.lorlavan.paysys.PUP.RedCLSPupUtils;
import es.lorlavan.paysys.Utils.Log;
import es.lorlavan.paysys.Utils.RedCLSErrorCodes;
import es.lorlavan.paysys.Utils.TpvLibUtils;
import es.lorlavan.paysys.logger.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeoutException;

public class RedCLSConnectionPinPadUsb implements RedCLSConnectionPinPad {

    /**
     * A null value means no open link, and isDeviceConnected relies on that. Only
     * openDeviceInterface sets it to an open connection, while closeConnection and failed opens
     * set it back to null.
     */
    private UsbDeviceConnection usbConnection = null;
    /**
     * Both endpoints are cleared at the start of every interface scanned in openDeviceInterface.
     * After a scan they hold whatever was found on the last interface looked at, even if opening
     * failed.
     */
    private UsbEndpoint inEndpoint = null;
    private UsbEndpoint outEndpoint = null;
    private BroadcastReceiver permissionReceiver = null;
    private BroadcastReceiver detachReceiver = null;
    private RedCLSConfigurationPinPadData configuration;
    private RedCLSPinPadInterface pinPadInterface;

    /**
     * Both receivers are only built here, not registered. requestUsbPermission registers
     * permissionReceiver each time it asks, and that receiver unregisters itself after handling
     * one answer.
     */
    public RedCLSConnectionPinPadUsb(RedCLSPinPadInterface pinPadInterface, RedCLSConfigurationPinPadData configuration) {
        this.pinPadInterface = pinPadInterface;
        this.configuration = configuration;
        permissionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The lock is taken on the anonymous receiver, not on the enclosing connection. It
                // therefore serializes only calls of this receiver.
                if ("es.lorlavan.paysys.USB_PERMISSION".equals(intent.getAction())) {
                    synchronized (this) {
                        Log.d("mPOSLOG_permissionUsbReceiver", "Permiso autorizado para la comunicaci\u00f3n USB");
                        Log.d("mPOSLOG_permissionUsbReceiver", "Permiso autorizado para la comunicaci\u00f3n USB");
                        UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                        if (intent.getBooleanExtra("permission", false)) {
                            if (device != null) {
                                UsbManager manager = (UsbManager) RedCLSConnectionPinPadUsb.this.pinPadInterface.getContext().getSystemService("usb");
                                // This mirrors connectWithUsbDevice: openDeviceInterface returns
                                // false once it has opened and claimed an interface, so the
                                // connection is kept. On a true result it is closed if still
                                // present, and isDeviceConnected then decides which callback
                                // fires.
                                if (RedCLSConnectionPinPadUsb.this.openDeviceInterface(manager, device) && RedCLSConnectionPinPadUsb.this.usbConnection != null) {
                                    RedCLSConnectionPinPadUsb.this.usbConnection.close();
                                }
                                if (RedCLSConnectionPinPadUsb.this.isDeviceConnected()) {
                                    Log.d("mPOSLOG_isDeviceConnected()", "conexion pinpad realizada");
                                    RedCLSConnectionPinPadUsb.this.pinPadInterface.conexionPinPadRealizada();
                                } else {
                                    Log.d("mPOSLOG_isDeviceConnected()", "pinpadNoEncontrado");
                                    RedCLSConnectionPinPadUsb.this.pinPadInterface.pinPadNoEncontrado();
                                }
                            }
                        } else {
                            try {
                                // If permission is denied, the device's toString text is checked
                                // against the expected UsbDevice format before it is logged. Any
                                // exception lands in the catch and only logs, including the
                                // NullPointerException from a missing device extra.
                                TpvLibUtils.validate(device.toString(), "UsbDevice\\[mName=(\\S)*,mVendorID=(\\S)*,mProductID=(\\S)*,mClass=(\\S)*,mSubclass=(\\S)*,mProtocol=(\\S)*,mManufacturerName=(\\S)*,mProductName=(\\S)*,mVersion=(\\S)*,mSerialNumber=(\\S)*,mConfigurations=\\[([^\\t\\x0B\\f\\r\\]])*]{1}");
                                Log.d("mPOSLOG_TpvLibUtils.validate", "Permiso denegado para la comunicaci\u00f3n USB" + device);
                            } catch (Exception exception) {
                                Log.d("mPOSLOG_TpvLibUtils.validate", "No se ha podido validar el dispositivo");
                            }
                        }
                        // The receiver unregisters itself after every answer, granted or not, so
                        // each new permission request needs a fresh registration.
                        RedCLSConnectionPinPadUsb.this.pinPadInterface.getContext().unregisterReceiver(RedCLSConnectionPinPadUsb.this.permissionReceiver);
                    }
                }
            }
        };
        detachReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The device extra is read before the action is checked. A null device makes
                // toString throw, which the catch turns into a warning only.
                UsbDevice device = (UsbDevice) intent.getParcelableExtra("device");
                try {
                    TpvLibUtils.validate(device.toString(), "UsbDevice\\[mName=(\\S)*,mVendorID=(\\S)*,mProductID=(\\S)*,mClass=(\\S)*,mSubclass=(\\S)*,mProtocol=(\\S)*,mManufacturerName=(\\S)*,mProductName=(\\S)*,mVersion=(\\S)*,mSerialNumber=(\\S)*,mConfigurations=\\[([^\\t\\x0B\\f\\r\\]])*]{1}");
                } catch (Exception e) {
                    Log.w("RedCLSConnectionPinPadUsb", "No se ha podido validar el dispositivo");
                }
                if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(intent.getAction())) {
                    synchronized (this) {
                        if (intent.getAction().equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
                            Log.i("RedCLSConnectionPinPadUsb", "Device disconnected");
                            // Closes the link first, so isDeviceConnected reports false, and then
                            // stops listening for further detach events.
                            RedCLSConnectionPinPadUsb.this.closeConnection();
                            RedCLSConnectionPinPadUsb.this.pinPadInterface.getContext().unregisterReceiver(RedCLSConnectionPinPadUsb.this.detachReceiver);
                        }
                    }
                }
            }
        };
    }

    /**
     * Opens the device and reports through the callbacks. openDeviceInterface returns false when
     * it succeeds, so only the true (failed) case closes any connection left behind. The callback
     * then follows isDeviceConnected.
     */
    private void connectWithUsbDevice(UsbManager manager, UsbDevice device) {
        if (openDeviceInterface(manager, device)) {
            UsbDeviceConnection usbDeviceConnection = this.usbConnection;
            if (usbDeviceConnection != null) {
                usbDeviceConnection.close();
            }
        }
        if (isDeviceConnected()) {
            Log.d("mPOSLOG_connectWithUsbDevice", device.getDeviceId() + " : conexionPinPadRealizada");
            this.pinPadInterface.conexionPinPadRealizada();
            return;
        }
        Log.d("mPOSLOG_connectWithUsbDevice", device.getDeviceId() + " : pinPadNoEncontrado");
        this.pinPadInterface.pinPadNoEncontrado();
    }

    /**
     * Gives the configured name only while a connection is open and null otherwise. It is used
     * only to build log lines.
     */
    private String getPinPadName() {
        if (isDeviceConnected()) {
            return this.configuration.getName();
        }
        return null;
    }

    // Returns false when a bulk in/out interface was opened and claimed, true otherwise
    private boolean openDeviceInterface(UsbManager manager, UsbDevice device) {
        // Cleared before the scan so that, if no interface yields a claimed bulk pair, the method
        // leaves no connection behind.
        this.usbConnection = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            this.inEndpoint = null;
            this.outEndpoint = null;
            Log.d("mPOSLOG_detectUsbEndPointFromPinPad", "busqueda de dispositivo, interfaz: " + intf.getInterfaceClass());
            for (int j = 0; j < intf.getEndpointCount(); j++) {
                // These follow Android UsbConstants: type 2 is a bulk endpoint, direction 0 is
                // host-to-device (out) and 128 is device-to-host (in). If an interface has several
                // bulk endpoints in one direction, the last one wins.
                if (intf.getEndpoint(j).getType() == 2) {
                    if (intf.getEndpoint(j).getDirection() == 0) {
                        this.outEndpoint = intf.getEndpoint(j);
                    } else if (intf.getEndpoint(j).getDirection() == 128) {
                        this.inEndpoint = intf.getEndpoint(j);
                    }
                }
            }
            if (this.inEndpoint != null && this.outEndpoint != null) {
                // Opening happens only after an interface with both bulk directions is found.
                // claimInterface with force set to true detaches any kernel driver holding that
                // interface.
                this.usbConnection = manager.openDevice(device);
                UsbDeviceConnection usbDeviceConnection = this.usbConnection;
                if (usbDeviceConnection != null && usbDeviceConnection.claimInterface(intf, true)) {
                    return false;
                }
                if (this.usbConnection == null) {
                    Log.d("mPOSLOG_connectioNull", "No se ha podido abrir el dispositivo a pesar de tener epIn y epOut");
                } else {
                    Log.d("mPOSLOG_claimInterface", "No se ha podido realizar el acceso exclusivo al dispositivo");
                    this.usbConnection.close();
                    this.usbConnection = null;
                }
                // The scan stops at the first interface that has both endpoints, whether or not
                // opening and claiming worked. Later interfaces are not tried.
                return true;
            }
        }
        return true;
    }

    private void requestUsbPermission(UsbManager manager, UsbDevice device) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("es.lorlavan.paysys.USB_PERMISSION");
        // A dedicated HandlerThread is started, so permissionReceiver's onReceive runs on that
        // thread's looper instead of the main thread.
        HandlerThread thread = new HandlerThread("Handler");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        try {
            // Only broadcasts from senders holding "permission.ALLOW_BROADCAST" reach the
            // receiver. The PendingIntent sends the matching custom action when the user answers
            // the system dialog.
            this.pinPadInterface.getContext().registerReceiver(this.permissionReceiver, filter, "permission.ALLOW_BROADCAST", handler);
            manager.requestPermission(device, PendingIntent.getBroadcast(this.pinPadInterface.getContext(), 0, new Intent("es.lorlavan.paysys.USB_PERMISSION"), 0));
        } catch (Exception e) {
            Log.w("InterruptedException", "" + e.getMessage());
        }
    }

    /**
     * Reads the next block from the device and lets RedCLSPupProcessingManager.isConfirmation
     * decide whether it is a positive acknowledgement. A read timeout propagates as
     * TimeoutException to sendMessage.
     */
    private boolean readConfirmation() throws RedCLSProcesoErroneoException, TimeoutException {
        byte[] reciboInfoPup = readStreamTimeOut();
        RedCLSPupUtils.recuperaStringPosiciones(reciboInfoPup, 0, 5);
        return RedCLSPupProcessingManager.isConfirmation(reciboInfoPup);
    }

    @Override
    public void cleanQueue() {
        Log.d("CreanQueue", "cleanqueue");
    }

    @Override
    public int closeConnection() {
        // Returns -1 when there was no open connection, and also when unregistering
        // permissionReceiver throws IllegalArgumentException because that receiver is not
        // registered at that moment. It returns 0 only when both closing and unregistering
        // succeed.
        if (this.usbConnection == null) {
            return -1;
        }
        this.usbConnection.close();
        this.usbConnection = null;
        try {
            this.pinPadInterface.getContext().unregisterReceiver(this.permissionReceiver);
            return 0;
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    @Override
    public void connectWithDevice() {
        try {
            UsbManager manager = (UsbManager) this.pinPadInterface.getContext().getSystemService("usb");
            HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
            Log.d("mPOSLOG_connectWithDevice", "num dispositivos disponibles: " + deviceList.size());
            // With no attached USB devices, only the log line runs, and the method then falls
            // through to pinPadNoEncontrado.
            if (deviceList.size() >= 1) {
                UsbDevice device = null;
                Iterator<UsbDevice> iterator = deviceList.values().iterator();
                while (iterator.hasNext()) {
                    device = iterator.next();
                    // Stops at the first device of class 2 (communications) or of class 0 with
                    // vendor id 4554. If none matches, device is left as the last device iterated
                    // and goes on to the permission check anyway.
                    if (device.getDeviceClass() == 2 || (device.getDeviceClass() == 0 && device.getVendorId() == 4554)) {
                        Log.d("mPOSLOG_dispositivoCfwriteToFileonnect", getPinPadName() + " - " + device.getDeviceClass());
                        break;
                    }
                }
                if (manager.hasPermission(device)) {
                    if (device != null && device.getDeviceClass() == 2) {
                        connectWithUsbDevice(manager, device);
                        return;
                    } else if (device != null && device.getDeviceClass() == 0) {
                        // A class 0 device declares its class per interface. connectWithUsbDevice
                        // runs once for every interface of class 2, so a device with two such
                        // interfaces is opened and reported twice.
                        for (int interfaceIndex = 0; interfaceIndex < device.getInterfaceCount(); interfaceIndex++) {
                            if (device.getInterface(interfaceIndex).getInterfaceClass() == 2) {
                                connectWithUsbDevice(manager, device);
                            }
                        }
                        return;
                    }
                } else {
                    // Once permission is requested, control still reaches the pinPadNoEncontrado
                    // call below. The real outcome is reported later by permissionReceiver.
                    requestUsbPermission(manager, device);
                }
            } else {
                Log.d("mPOSLOG_pinpadNoEncontrado", "No PinPad detected for connection");
            }
            // This is reached for a matched device of another class, after a permission request,
            // or when no device is attached.
            this.pinPadInterface.pinPadNoEncontrado();
        } catch (NoClassDefFoundError e) {
            Log.d("mPOSLOG_CannotConnectUSB", "ENABLE BLUETOOTH");
        }
    }

    @Override
    public RedCLSConfigurationPinPadData getConfigurationPinPad() {
        return this.configuration;
    }

    @Override
    public boolean isDeviceConnected() {
        // A file descriptor of -1 is treated the same as having no connection at all.
        if (this.usbConnection == null || this.usbConnection.getFileDescriptor() == -1) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isUsbConnected() {
        // Unlike connectWithDevice, only class 2 devices are looked for here. When such a device
        // is found and permission is held, openDeviceInterface runs and can replace usbConnection
        // and both endpoints as a side effect.
        UsbManager manager = (UsbManager) this.pinPadInterface.getContext().getSystemService("usb");
        HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
        Log.d("mPOSLOG_isUsbConnected", "num ispositivos conectados: " + deviceList.size());
        Logger.writeToFile("Dispositivos usb conectados: " + deviceList.size());
        if (deviceList.size() < 1) {
            return false;
        }
        UsbDevice device = null;
        Iterator<UsbDevice> iterator = deviceList.values().iterator();
        while (iterator.hasNext()) {
            device = iterator.next();
            Log.d("mPOSLOG_dispositivo detectado", getPinPadName() + " - " + device.getDeviceClass());
            if (device.getDeviceClass() == 2) {
                Log.d("mPOSLOG_dispositivo tipoUSB", "" + getPinPadName());
                break;
            }
        }
        // True when no class 2 device is attached (the loop ended on another class). False is
        // returned only for an empty device list or when the open-and-claim in openDeviceInterface
        // succeeds.
        if (device == null || device.getDeviceClass() != 2) {
            return true;
        }
        if (!manager.hasPermission(device) || !openDeviceInterface(manager, device)) {
            return true;
        }
        return false;
    }

    @Override
    public byte[] readStreamTimeOut() throws TimeoutException {
        // A single bulk read of up to 9999 bytes, waiting getTimeOutUser milliseconds. The whole
        // array is returned regardless of how many bytes arrived, so any unfilled tail stays zero.
        // An open usbConnection is required before this is called.
        byte[] streamResult = new byte[9999];
        if (this.usbConnection.bulkTransfer(this.inEndpoint, streamResult, streamResult.length, this.configuration.getTimeOutUser()) == -1) {
            throw new TimeoutException("readStreamTimeOut: TimeOut (" + this.configuration.getTimeOutUser() + ")ms en la lectura vencido.");
        }
        Log.d("MSG recibido", RedCLSPupUtils.recuperaMsgSinCabeceras(streamResult));
        Logger.writeToFile("MSG recibido: " + RedCLSPupUtils.recuperaMsgSinCabeceras(streamResult));
        return streamResult;
    }

    @Override
    public void sendMessage(byte[] bytesToSend) throws RedCLSProcesoErroneoException {
        Log.d("MSG Enviado", RedCLSPupUtils.recuperaMsgSinCabeceras(bytesToSend));
        Logger.writeToFile("MSG Enviado: " + RedCLSPupUtils.recuperaMsgSinCabeceras(bytesToSend));
        // Keeps the first five positions of the outgoing frame, used only in the final log line of
        // the split path.
        String cabeceraPUP = RedCLSPupUtils.recuperaStringPosiciones(bytesToSend, 0, 5);
        Log.i("RedCLSConectionPinPad", "Enviando...");
        // A frame that fits the pin pad buffer goes out in one bulk transfer. Any negative
        // transfer result, or a missing connection, becomes error code 1009.
        if (bytesToSend.length <= this.configuration.getSizeBufferPinPad()) {
            UsbDeviceConnection usbDeviceConnection = this.usbConnection;
            if (usbDeviceConnection == null) {
                throw RedCLSErrorCodes.getExceptionFromCode(1009, "Device not connected");
            } else if (usbDeviceConnection.bulkTransfer(this.outEndpoint, bytesToSend, bytesToSend.length, this.configuration.getTimeOutUser()) < 0) {
                throw RedCLSErrorCodes.getExceptionFromCode(1009, "Problem writing msg in destination device");
            }
        } else {
            // Larger frames are rebuilt from their body without headers. Each block carries at
            // most getSizeBufferPinPad minus longitudCabecerasYCrc body bytes, so that the headers
            // and CRC added by finalizacionMSGSinCabecera still fit.
            byte[] msgEnvio = RedCLSPupUtils.recuperaMsgSinCabeceras(bytesToSend).getBytes();
            int numEnvios = 1;
            // Worked example: with a buffer of 100 and headers plus CRC of 10, a 200-byte body
            // sends 90 bytes, leaving 110. Since 110 + 10 > 100, it sends 90 more, leaving 20. Now
            // 20 + 10 ≤ 100 ends the loop, and the last 20 bytes go out below, giving numEnvios =
            // 3.
            while (msgEnvio.length + RedCLSPupUtils.longitudCabecerasYCrc() > this.configuration.getSizeBufferPinPad()) {
                byte[] buffer = new byte[(this.configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc())];
                System.arraycopy(msgEnvio, 0, buffer, 0, buffer.length);
                // The true flag marks a block that is followed by more. The final block below is
                // built with false.
                byte[] mandar = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(buffer), true);
                if (this.usbConnection.bulkTransfer(this.outEndpoint, mandar, mandar.length, this.configuration.getTimeOutUser()) < 0) {
                    throw new RedCLSProcesoErroneoException("Problem writing msg in destination device", 1009);
                }
                numEnvios++;
                // Takes the bytes after the block just sent. It becomes the next body only once
                // the device has confirmed the block.
                byte[] siguiente = new byte[(msgEnvio.length - this.configuration.getSizeBufferPinPad() + RedCLSPupUtils.longitudCabecerasYCrc())];
                System.arraycopy(msgEnvio, this.configuration.getSizeBufferPinPad() - RedCLSPupUtils.longitudCabecerasYCrc(), siguiente, 0, siguiente.length);
                try {
                    // Each block must be acknowledged before the next is sent. A negative
                    // confirmation or a read timeout aborts the whole message with code 1009, and
                    // nothing already sent is resent.
                    if (readConfirmation()) {
                        Log.i("RedCLSConectionPinPad", "confirmacion = true");
                        msgEnvio = siguiente;
                    } else {
                        Log.i("RedCLSConectionPinPad", "Confirmacion negativa");
                        throw new RedCLSProcesoErroneoException("RedCLSConectionPinPad: Se ha recibo una confirmaci\u00f3n negativa al envio de un bloque que forma parte de un mensaje.", 1009);
                    }
                } catch (TimeoutException e) {
                    Log.e("RedCLSConectionPinPad", "TimeOutException waiting for a confirmation block");
                    throw new RedCLSProcesoErroneoException(e, e.getMessage(), 1009);
                }
            }
            byte[] mandar2 = RedCLSPupGenerationManager.finalizacionMSGSinCabecera(new String(msgEnvio), false);
            if (this.usbConnection.bulkTransfer(this.outEndpoint, mandar2, mandar2.length, this.configuration.getTimeOutUser()) < 0) {
                throw new RedCLSProcesoErroneoException("Problem writing msg in destination device", 1009);
            }
            Log.d("mPOSLOG_redCLSConectionPinPad", "Envio:" + cabeceraPUP + " divido en " + numEnvios + " trozos.");
        }
    }

    /**
     * Reads one block with the user timeout and hands it, with the configuration, to
     * RedCLSPupProcessingManager.responseProcess, which turns it into the returned string.
     */
    public String waitResponseInString() throws RedCLSProcesoErroneoException, TimeoutException {
        return RedCLSPupProcessingManager.responseProcess(this.configuration, readStreamTimeOut());
    }

    @Override
    public void sendMessageFractionated(RedCLSConnectionPinPad flowControl, String msg, int buffSize) {
    }
}
