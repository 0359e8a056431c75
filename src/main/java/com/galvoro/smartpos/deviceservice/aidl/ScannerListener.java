/*
 * Written as the AIDL tool writes it from: interface ScannerListener {}
 */
package com.galvoro.smartpos.deviceservice.aidl;

/**
 * Callback of IScanner.startScan. The service holds it as a binder; the callbacks the service makes on it are not
 * used by this app.
 */
public interface ScannerListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements ScannerListener {
        private static final java.lang.String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.ScannerListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ScannerListener interface, generating a proxy if needed.
         */
        public static ScannerListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ScannerListener))) {
                return ((ScannerListener) iin);
            }
            return new ScannerListener.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ScannerListener {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }
}
