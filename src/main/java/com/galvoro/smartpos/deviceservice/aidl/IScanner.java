/*
 * Defines a scanner service interface with start and stop calls that can be made across processes
 * through Android Binder. Stub is the service side: onTransact reads a transaction code and its
 * parceled arguments, then calls the matching abstract method. Proxy is the client side: it writes
 * the interface token and arguments in the same order, sends them through the remote binder and
 * reads back any exception the service reported. asInterface chooses between the local Stub and a
 * Proxy, and Default is a do-nothing implementation.
 */
package com.galvoro.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IScanner extends IInterface {

    void startScan(Bundle bundle, long timeout, ScannerListener listener) throws RemoteException;

    void stopScan() throws RemoteException;

    abstract class Stub extends Binder implements IScanner {
        private static final String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.IScanner";
        /**
         * Proxy sends these codes and onTransact switches on them, so both sides must use the same
         * values.
         */
        static final int TRANSACTION_startScan = 1;
        static final int TRANSACTION_stopScan = 2;

        public Stub(){
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface return this
            // object when caller and service share a process.
            attachInterface(this,DESCRIPTOR);
        }

        public static IScanner asInterface(IBinder obj){
            if (obj == null){
                return null;
            } else {
                // A binder from another process gives null here, so its calls go through a Proxy
                // that parcels each one.
                IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
                if (iInterface != null && iInterface instanceof IScanner){
                    return (IScanner)iInterface;
                } else {
                    return new IScanner.Stub.Proxy(obj);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int fg) throws RemoteException {
            switch (code) {
                // Answers a request for the interface name with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_startScan:
                    // Rejects the call unless the token written by writeInterfaceToken matches
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundle;
                    // The leading int is a null flag: 1 means a Bundle follows and 0 means the
                    // caller passed null, matching how Proxy.startScan writes it.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        bundle = null;
                    }
                    // Arguments are evaluated left to right, so the long and the binder are read
                    // in the order Proxy wrote them, after the bundle.
                    startScan(bundle, data.readLong(), ScannerListener.Stub.asInterface(data.readStrongBinder()));
                    // Marks success so that readException on the client side returns normally.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopScan:
                    data.enforceInterface(DESCRIPTOR);
                    stopScan();
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, fg);
            }
        }

        private static class Proxy implements IScanner {
            private IBinder mRemote;

            /**
             * Static, so one fallback is shared by every Proxy.
             */
            public static IScanner sDefaultImpl;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void startScan(Bundle bundle, long timeout, ScannerListener listener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeLong(timeout);
                    obtain.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The fallback is used only when transact returns false and a default is set;
                    // otherwise readException rethrows any exception the service wrote into the
                    // reply.
                    if (this.mRemote.transact(Stub.TRANSACTION_startScan, obtain, obtain2, 0) || getDefaultImpl() == null) {
                        obtain2.readException();
                        return;
                    }
                    getDefaultImpl().startScan(bundle, timeout, listener);
                } finally {
                    // The finally block returns both parcels to the pool even when the call
                    // throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void stopScan() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_stopScan, obtain, obtain2, 0) || getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        getDefaultImpl().stopScan();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static boolean setDefaultImpl(IScanner iScanner){
            // Only the first non-null implementation is stored; any later call returns false and
            // leaves it unchanged.
            if (Proxy.sDefaultImpl == null && iScanner != null){
                Proxy.sDefaultImpl = iScanner;
                return true;
            } else {
                return false;
            }
        }

        public static IScanner getDefaultImpl(){
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * Both calls do nothing and asBinder returns null.
     */
    class Default implements IScanner {
        @Override
        public void startScan(Bundle bundle, long timeout, ScannerListener listener) throws RemoteException {

        }

        @Override
        public void stopScan() throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
