/*
 * Written as the AIDL tool writes it from:
 * interface IPrinterAPI {
 *     int printLineEx(in byte[] data);
 *     int printRoll(int length);
 *     int printGetTemperature(out int[] temperature);
 *     int printStatus();
 *     int printSetWorkTime(int time, int timeout);
 *     int printSetHeatLevel(int level);
 *     int printSetOverheatThreshold(int threshold);
 * }
 */
package android.binder.aidl;

/**
 * The terminal's printer service ("android.binder.printer"), as CtPrint reaches it.
 */
public interface IPrinterAPI extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements android.binder.aidl.IPrinterAPI {
        /**
         * Interface token that each proxy writes first and that onTransact checks with
         * enforceInterface, so client and service must use this exact string; it is also the key
         * under which attachInterface registers the local object.
         */
        private static final java.lang.String DESCRIPTOR = "android.binder.aidl.IPrinterAPI";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR makes queryLocalInterface return it, so
            // asInterface hands callers in the same process this object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an android.binder.aidl.IPrinterAPI interface,
         * generating a proxy if needed.
         */
        public static android.binder.aidl.IPrinterAPI asInterface(android.os.IBinder obj) {
            // A null binder, such as one from a service that is not bound, yields null rather than
            // a proxy.
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the service lives in this process, so calls skip the Parcel
            // round trip.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof android.binder.aidl.IPrinterAPI))) {
                return ((android.binder.aidl.IPrinterAPI) iin);
            }
            // A binder from another process is wrapped so that each interface call becomes a
            // transact with marshalled arguments.
            return new android.binder.aidl.IPrinterAPI.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the standard descriptor query with the interface name, without enforcing
                // the token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_printLineEx: {
                    // Throws SecurityException when the caller wrote another interface token, so a
                    // mismatched client is refused before any argument is read.
                    data.enforceInterface(descriptor);
                    int _result = this.printLineEx(data.createByteArray());
                    // Writes the no-exception header before the result; the proxy's readException
                    // consumes this header before it reads the int.
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printRoll: {
                    data.enforceInterface(descriptor);
                    int _result = this.printRoll(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printGetTemperature: {
                    data.enforceInterface(descriptor);
                    int _arg0_length = data.readInt();
                    // Only the length crosses for this out array; a fresh zeroed array of that
                    // size is made for the service to fill, and a negative length (the proxy's
                    // marker for null) passes null.
                    int[] _arg0 = _arg0_length < 0 ? null : new int[_arg0_length];
                    int _result = this.printGetTemperature(_arg0);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    // The filled array follows the int result, the same order in which the proxy
                    // reads them back.
                    reply.writeIntArray(_arg0);
                    return true;
                }
                case TRANSACTION_printStatus: {
                    data.enforceInterface(descriptor);
                    int _result = this.printStatus();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printSetWorkTime: {
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    // Arguments are read in the order the proxy wrote them: time first into _arg0,
                    // then timeout, so swapping the reads would swap the values.
                    int _result = this.printSetWorkTime(_arg0, data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printSetHeatLevel: {
                    data.enforceInterface(descriptor);
                    int _result = this.printSetHeatLevel(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_printSetOverheatThreshold: {
                    data.enforceInterface(descriptor);
                    int _result = this.printSetOverheatThreshold(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                default:
                    // Codes not listed here go to Binder's own handling, which also serves
                    // built-in transactions.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side for a service in another process: each method packs its arguments into a
         * Parcel in the order onTransact reads them and blocks for the reply.
         */
        private static class Proxy implements android.binder.aidl.IPrinterAPI {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder, not this proxy, so passing the result to asInterface
                // gives back a working interface.
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /** One call carrying the given int arguments and answering an int. */
            private int call(int code, int... args) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token must come first, because onTransact's enforceInterface reads it
                    // before any argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Each int argument is written in order; printStatus passes none, so only the
                    // token is sent.
                    for (int arg : args) {
                        _data.writeInt(arg);
                    }
                    // Flags 0 makes the call synchronous, so the reply holds the result when
                    // transact returns.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise it just
                    // skips the no-exception header.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int printLineEx(byte[] data) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The whole array is marshalled as an in parameter; nothing is copied back.
                    _data.writeByteArray(data);
                    mRemote.transact(Stub.TRANSACTION_printLineEx, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int printRoll(int length) throws android.os.RemoteException {
                // For example, printRoll(40) sends the token and then 40, which onTransact passes
                // to the service's printRoll.
                return call(Stub.TRANSACTION_printRoll, length);
            }

            @Override
            public int printGetTemperature(int[] temperature) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends only the array's length, with -1 standing for null, since an out
                    // parameter carries no contents toward the service.
                    _data.writeInt(temperature == null ? -1 : temperature.length);
                    mRemote.transact(Stub.TRANSACTION_printGetTemperature, _data, _reply, 0);
                    _reply.readException();
                    int _result = _reply.readInt();
                    // Copies the service's values into the caller's own array, which is how the
                    // out parameter returns them.
                    _reply.readIntArray(temperature);
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int printStatus() throws android.os.RemoteException {
                return call(Stub.TRANSACTION_printStatus);
            }

            @Override
            public int printSetWorkTime(int time, int timeout) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_printSetWorkTime, time, timeout);
            }

            @Override
            public int printSetHeatLevel(int level) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_printSetHeatLevel, level);
            }

            @Override
            public int printSetOverheatThreshold(int threshold) throws android.os.RemoteException {
                return call(Stub.TRANSACTION_printSetOverheatThreshold, threshold);
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in declaration order; the service must use
         * the same numbers, so inserting or reordering methods changes which call a code reaches.
         */
        static final int TRANSACTION_printLineEx = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_printRoll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_printGetTemperature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_printStatus = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_printSetWorkTime = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_printSetHeatLevel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_printSetOverheatThreshold = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    }

    public int printLineEx(byte[] data) throws android.os.RemoteException;

    public int printRoll(int length) throws android.os.RemoteException;

    /**
     * The caller's array is filled in place by the service; its length tells the service how many
     * values to make room for.
     */
    public int printGetTemperature(int[] temperature) throws android.os.RemoteException;

    public int printStatus() throws android.os.RemoteException;

    public int printSetWorkTime(int time, int timeout) throws android.os.RemoteException;

    public int printSetHeatLevel(int level) throws android.os.RemoteException;

    public int printSetOverheatThreshold(int threshold) throws android.os.RemoteException;
}
