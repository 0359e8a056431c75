/*
 * Defines a Binder contract through which a client reads device identity and version strings from
 * a service, requests TusnData, and asks the service to change the system time or system settings.
 * Stub.asInterface turns an IBinder into an IDeviceInfo: the service object itself when it lives
 * in this process, otherwise a Proxy. Each Proxy call writes the descriptor and arguments into a
 * Parcel and sends it under a numbered code. Stub.onTransact checks the descriptor, reads the
 * arguments in the same order, calls the implementation and writes the result back. A static
 * fallback answers calls whose transact returns false.
 */
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method can throw RemoteException because, through a Proxy, each call crosses a process
 * boundary and can fail when the remote binder is gone.
 */
public interface IDeviceInfo extends IInterface {

    String getAndroidKernelVersion() throws RemoteException;

    String getAndroidOSVersion() throws RemoteException;

    String getFirmwareVersion() throws RemoteException;

    String getHardwareVersion() throws RemoteException;

    String getICCID() throws RemoteException;

    String getIMEI() throws RemoteException;

    String getIMSI() throws RemoteException;

    String getManufacture() throws RemoteException;

    String getModel() throws RemoteException;

    String getROMVersion() throws RemoteException;

    String getSerialNo() throws RemoteException;

    /**
     * Sent as the int and then the byte array; the result may be null, which travels as a 0 flag
     * with no TusnData after it.
     */
    TusnData getTUSN(int property, byte[] value) throws RemoteException;

    /**
     * A null configuration is allowed: it crosses the binder as a single 0 int and reaches the
     * implementation as null.
     */
    boolean setSystemFunction(Bundle configuration) throws RemoteException;

    /**
     * The two strings are passed through in order, date first; nothing here checks their format,
     * so the implementation decides what it accepts and reports that only through the returned
     * boolean.
     */
    boolean updateSystemTime(String date, String time) throws RemoteException;

    /**
     * Base class for the service side: a service extends it, implements the interface methods and
     * hands it out as its IBinder, and incoming transactions reach the implementation through
     * onTransact.
     */
    public static abstract class Stub extends Binder implements IDeviceInfo{
        /**
         * Token written at the head of each request by the Proxy and checked by enforceInterface
         * in onTransact; it is also the key under which the Stub registers itself for same-process
         * lookup, so it must match on both sides.
         */
        private static final String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.IDeviceInfo";

        /**
         * Transaction codes shared by Stub and Proxy; their numbering does not follow the order of
         * the interface methods, and a peer built with a different numbering would run the wrong
         * method, so these values must stay fixed.
         */
        static final int TRANSACTION_getSerialNo=1;
        static final int TRANSACTION_getIMSI=2;
        static final int TRANSACTION_getIMEI=3;
        static final int TRANSACTION_getICCID=4;
        static final int TRANSACTION_getManufacture=5;
        static final int TRANSACTION_getModel=6;
        static final int TRANSACTION_getAndroidOSVersion=7;
        static final int TRANSACTION_getAndroidKernelVersion=8;
        static final int TRANSACTION_getROMVersion=9;
        static final int TRANSACTION_getFirmwareVersion=10;
        static final int TRANSACTION_getHardwareVersion=11;
        static final int TRANSACTION_updateSystemTime=12;
        static final int TRANSACTION_setSystemFunction=13;
        static final int TRANSACTION_getTUSN=14;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface in the same process
         * return it, so asInterface can skip Parcel marshalling altogether.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when queryLocalInterface finds a
         * registered IDeviceInfo in this process, and otherwise a new Proxy on each call; callers
         * that want to reuse the proxy must keep the result.
         */
        public static IDeviceInfo asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (iin != null && iin instanceof IDeviceInfo) ? (IDeviceInfo)iin : new Proxy(obj);
            }
        }

        /**
         * A Stub is its own binder, so this returns the object a service gives out to clients.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches by transaction code; each handled case returns true after writing the reply,
         * and the layout of each reply must match what the matching Proxy method reads.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch(code) {
                // Answers a descriptor query without checking any token, since the caller is
                // asking which interface this binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSerialNo:
                    // Throws SecurityException when the leading token is not DESCRIPTOR, and
                    // otherwise moves the read position past the token so the arguments can be
                    // read next.
                    data.enforceInterface(DESCRIPTOR);
                    String serialNO = getSerialNo();
                    // The no-exception header must come before the value because the Proxy calls
                    // readException before it reads the result; an exception thrown by the
                    // implementation leaves onTransact before this point.
                    reply.writeNoException();
                    reply.writeString(serialNO);
                    return true;
                case TRANSACTION_getIMSI:
                    data.enforceInterface(DESCRIPTOR);
                    String imsi = getIMSI();
                    reply.writeNoException();
                    reply.writeString(imsi);
                    return true;
                case TRANSACTION_getIMEI:
                    data.enforceInterface(DESCRIPTOR);
                    String imei = getIMEI();
                    reply.writeNoException();
                    reply.writeString(imei);
                    return true;
                case TRANSACTION_getICCID:
                    data.enforceInterface(DESCRIPTOR);
                    String iccid = getICCID();
                    reply.writeNoException();
                    reply.writeString(iccid);
                    return true;
                case TRANSACTION_getManufacture:
                    data.enforceInterface(DESCRIPTOR);
                    String manufactory = getManufacture();
                    reply.writeNoException();
                    reply.writeString(manufactory);
                    return true;
                case TRANSACTION_getModel:
                    data.enforceInterface(DESCRIPTOR);
                    String model = getModel();
                    reply.writeNoException();
                    reply.writeString(model);
                    return true;
                case TRANSACTION_getAndroidOSVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String osversion = getAndroidOSVersion();
                    reply.writeNoException();
                    reply.writeString(osversion);
                    return true;
                case TRANSACTION_getAndroidKernelVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String kernelversion = getAndroidKernelVersion();
                    reply.writeNoException();
                    reply.writeString(kernelversion);
                    return true;
                case TRANSACTION_getROMVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String romversion = getROMVersion();
                    reply.writeNoException();
                    reply.writeString(romversion);
                    return true;
                case TRANSACTION_getFirmwareVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String firmwareversion = getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeString(firmwareversion);
                    return true;
                case TRANSACTION_getHardwareVersion:
                    data.enforceInterface(DESCRIPTOR);
                    String hardwareversion = getHardwareVersion();
                    reply.writeNoException();
                    reply.writeString(hardwareversion);
                    return true;
                case TRANSACTION_updateSystemTime:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first string read becomes
                    // date and the second becomes time, matching the Proxy's write order; the
                    // boolean result goes back as 1 or 0.
                    boolean ret = updateSystemTime(data.readString(),data.readString());
                    reply.writeNoException();
                    reply.writeInt(ret?1:0);
                    return true;
                case TRANSACTION_setSystemFunction:
                    data.enforceInterface(DESCRIPTOR);
                    // The Proxy writes a 0 int for a null Bundle, or a nonzero int followed by the
                    // Bundle; for example, a request carrying only 0 calls
                    // setSystemFunction(null).
                    Bundle bundle = null;
                    if (0 != data.readInt()) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean val = setSystemFunction(bundle);
                    reply.writeNoException();
                    reply.writeInt(val?1:0);
                    return true;
                case TRANSACTION_getTUSN:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the byte array, in the order the Proxy's getTUSN
                    // wrote them; an array sent as null comes back null from createByteArray.
                    int index = data.readInt();
                    byte[] driverName = data.createByteArray();
                    TusnData tusnData = getTUSN(index, driverName);
                    reply.writeNoException();
                    // A leading 1 tells the Proxy that a TusnData follows, and 0 that the result
                    // was null; the flag 1 passed to writeToParcel is
                    // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, which marks the object as a return
                    // value.
                    if(null != tusnData){
                        reply.writeInt(1);
                        tusnData.writeToParcel(reply,1);
                    }else{
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Codes not handled above go to Binder, which handles its own system codes and returns
            // false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }
        /**
         * Client-side implementation: each method packs its arguments into a Parcel, sends it
         * through mRemote under its transaction code, and unpacks the reply.
         */
        private static class Proxy implements com.galvoro.smartpos.deviceservice.aidl.IDeviceInfo {
            /**
             * Fallback shared by all Proxy instances, set through setDefaultImpl and read through
             * getDefaultImpl; a Proxy method consults it only when its transact call returns
             * false.
             */
            public static IDeviceInfo sDefaultImpl;

            /**
             * Binder of the remote service; every call on this Proxy goes through it.
             */
            private IBinder mRemote;

            Proxy(IBinder binder) {
                this.mRemote = binder;
            }

            /**
             * Returns the wrapped remote binder, so passing it back to asInterface yields another
             * Proxy for the same service.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Reports the same token that every request carries.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Pattern shared by all Proxy methods: obtain request and reply parcels, write the
             * token and any arguments, send, and read the reply in the order the Stub wrote it.
             */
            public String getSerialNo() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call, so reply holds the Stub's answer
                    // when transact returns.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSerialNo, data, reply, 0);
                    // A false status means the remote side did not handle the code; if a fallback
                    // is set, its answer is returned instead, and the finally block still recycles
                    // both parcels.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSerialNo();
                    }
                    // Rethrows any exception the remote side wrote into the reply; after a normal
                    // header it consumes that header so the string can be read.
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    // Recycling returns both parcels to the pool on every path, including the
                    // early fallback return and exceptions, so neither may be used afterwards.
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Same request layout as getSerialNo, differing only in the transaction code; the
             * string getters that follow use it too.
             */
            public String getIMSI() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getIMSI, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getIMSI();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getIMEI() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getIMEI, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getIMEI();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getICCID() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getICCID, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getICCID();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getManufacture() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getManufacture, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getManufacture();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getModel() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getModel, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getModel();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getAndroidOSVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAndroidOSVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getAndroidOSVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getAndroidKernelVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getAndroidKernelVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getAndroidKernelVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getROMVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getROMVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getROMVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getFirmwareVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getFirmwareVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getFirmwareVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            public String getHardwareVersion() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getHardwareVersion, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getHardwareVersion();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Unlike the getters, this call carries arguments, and they must be written in the
             * order onTransact reads them.
             */
            public boolean updateSystemTime(String date, String time) throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Date is written before time; swapping these lines would swap the values the
                    // service receives.
                    data.writeString(date);
                    data.writeString(time);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_updateSystemTime, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().updateSystemTime(date,time);
                    }
                    reply.readException();
                    // Any nonzero int is read as true, matching the 1 or 0 the Stub writes.
                    _result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Encodes a possibly null Bundle behind a presence flag, the form onTransact expects.
             */
            public boolean setSystemFunction(Bundle configuration) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (null != configuration) {
                        data.writeInt(1);
                        // Write flags 0 mark the Bundle as an argument rather than a return value.
                        configuration.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_setSystemFunction, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        // The fallback gets the caller's own Bundle reference rather than anything
                        // read from the parcel.
                        return getDefaultImpl().setSystemFunction(configuration);
                    }
                    reply.readException();
                    _result = (reply.readInt() != 0);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
            /**
             * Sends the property before the byte array and reads back a presence flag: 0 yields
             * null, and any other value yields a TusnData rebuilt by its CREATOR from the rest of
             * the reply.
             */
            public TusnData getTUSN(int property, byte[] value) throws RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                TusnData _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(property);
                    data.writeByteArray(value);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getTUSN, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getTUSN(property, value);
                    }
                    reply.readException();
                    if (0 != reply.readInt()) {
                        _result = TusnData.CREATOR.createFromParcel(reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }
        }
        /**
         * Returns true only when the fallback was still empty and impl is not null; for example,
         * setDefaultImpl(a) returns true, a later setDefaultImpl(b) returns false, and
         * getDefaultImpl still returns a.
         */
        public static boolean setDefaultImpl(IDeviceInfo impl) {
            // Only the first non-null implementation is kept
            if (Proxy.sDefaultImpl == null && impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Returns null until setDefaultImpl succeeds; Proxy methods call it only after a transact
         * that returned false.
         */
        public static IDeviceInfo getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Implementation that does nothing: the getters return null, the two setters return false, and
     * asBinder returns null because no binder backs it. It can be passed to setDefaultImpl as the
     * fallback.
     */
    class Default implements IDeviceInfo {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public String getAndroidKernelVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getAndroidOSVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getFirmwareVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getHardwareVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getICCID() throws RemoteException {
            return null;
        }

        @Override
        public String getIMEI() throws RemoteException {
            return null;
        }

        @Override
        public String getIMSI() throws RemoteException {
            return null;
        }

        @Override
        public String getManufacture() throws RemoteException {
            return null;
        }

        @Override
        public String getModel() throws RemoteException {
            return null;
        }

        @Override
        public String getROMVersion() throws RemoteException {
            return null;
        }

        @Override
        public String getSerialNo() throws RemoteException {
            return null;
        }

        @Override
        public TusnData getTUSN(int property, byte[] value) throws RemoteException {
            return null;
        }

        @Override
        public boolean setSystemFunction(Bundle configuration) throws RemoteException {
            // Returns false without applying anything, the same value a caller gets when the
            // service rejects a request, so the result alone does not tell the two cases apart.
            return false;
        }

        @Override
        public boolean updateSystemTime(String date, String time) throws RemoteException {
            return false;
        }
    }
}
