/*
 * Binder interface through which a client asks a remote service to patch an apk from three file
 * paths and registers an AIDLCallback to hear back. Stub on the service side decodes each
 * transaction by code and calls the abstract methods; Proxy on the client side encodes the
 * arguments and transacts synchronously. registerClient sends the callback as a binder, and Stub
 * turns it back into an AIDLCallback through AIDLCallback.Stub.asInterface, so the service
 * receives an object it can call across processes. Both calls block the caller until the service's
 * implementation returns or throws.
 */
package com.velsatec.utils;

import android.os.IBinder;

public interface IMyService extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.velsatec.utils.IMyService {
        private static final java.lang.String DESCRIPTOR = "com.velsatec.utils.IMyService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velsatec.utils.IMyService interface,
         * generating a proxy if needed.
         */
        public static com.velsatec.utils.IMyService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process returns the implementation itself instead of a proxy.
            if (((iin != null) && (iin instanceof com.velsatec.utils.IMyService))) {
                return ((com.velsatec.utils.IMyService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_patchNewApk: {
                    // Rejects parcels lacking this interface's token with a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // The three strings are read in the order the proxy writes them: old path, new
                    // path, patch path; reordering either side swaps the arguments.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _arg2;
                    _arg2 = data.readString();
                    this.patchNewApk(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    com.velsatec.utils.AIDLCallback _arg0;
                    // A null binder in the parcel becomes null here, so registerClient may receive
                    // null when the client passed none.
                    _arg0 = com.velsatec.utils.AIDLCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerClient(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.velsatec.utils.IMyService {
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

            @Override
            public void patchNewApk(java.lang.String oldApkPath, java.lang.String newApkPath, java.lang.String patchFilePath)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The write order must match the reads in onTransact.
                    _data.writeString(oldApkPath);
                    _data.writeString(newApkPath);
                    _data.writeString(patchFilePath);
                    mRemote.transact(Stub.TRANSACTION_patchNewApk, _data, _reply, 0);
                    // Rethrows on this side any exception the service wrote in place of
                    // writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerClient(com.velsatec.utils.AIDLCallback client)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder rather than failing here.
                    _data.writeStrongBinder((((client != null)) ? (client.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from the shared pool, so they are returned in finally even
                    // when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION; Stub and Proxy must agree on each, and a
         * new method needs an unused offset.
         */
        static final int TRANSACTION_patchNewApk = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public abstract void patchNewApk(java.lang.String oldApkPath, java.lang.String newApkPath, java.lang.String patchFilePath)
            throws android.os.RemoteException;

    public abstract void registerClient(com.velsatec.utils.AIDLCallback client)
            throws android.os.RemoteException;

}
