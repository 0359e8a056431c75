/*
 * Written as the AIDL tool writes it from: interface PinInputListener {}
 */
package com.galvoro.smartpos.deviceservice.aidl;

/**
 * Callback of IPinpad.startPinInput. The service holds it as a binder; the callbacks the service makes on it are not
 * used by this app.
 */
public interface PinInputListener extends android.os.IInterface {

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends android.os.Binder implements PinInputListener {
        private static final java.lang.String DESCRIPTOR = "com.galvoro.smartpos.deviceservice.aidl.PinInputListener";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an PinInputListener interface, generating a proxy if needed.
         */
        public static PinInputListener asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof PinInputListener))) {
                return ((PinInputListener) iin);
            }
            return new PinInputListener.Stub.Proxy(obj);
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

        private static class Proxy implements PinInputListener {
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
