/*
 * Binder interface carrying a single int from one process to a registered listener. Stub is the
 * receiving side: onTransact checks the interface token, reads the int and calls returnNewApkPath.
 * Proxy is the sending side: it writes the token and the int, transacts, and rethrows any
 * exception the receiver reported. asInterface hands back the local object when the binder lives
 * in the same process and a Proxy otherwise.
 */
package com.velsatec.utils;

import android.os.IBinder;

public interface AIDLCallback extends android.os.IInterface {

    /**
     * Only an int crosses the binder; the call blocks the sender until the receiver returns,
     * because the proxy transacts with flags 0.
     */
    public abstract void returnNewApkPath(int what)
            throws android.os.RemoteException;

    public static abstract class Stub extends android.os.Binder implements com.velsatec.utils.AIDLCallback {
        private static final java.lang.String DESCRIPTOR = "com.velsatec.utils.AIDLCallback";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.velsatec.utils.AIDLCallback interface,
         * generating a proxy if needed.
         */
        public static com.velsatec.utils.AIDLCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A same-process binder is used directly, so calls skip parceling altogether.
            if (((iin != null) && (iin instanceof com.velsatec.utils.AIDLCallback))) {
                return ((com.velsatec.utils.AIDLCallback) iin);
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
                case TRANSACTION_returnNewApkPath: {
                    // Throws SecurityException unless the parcel starts with the token written by
                    // writeInterfaceToken in the proxy.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    this.returnNewApkPath(_arg0);
                    // Pairs with readException in the proxy, which reads this marker and finds no
                    // error.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements com.velsatec.utils.AIDLCallback {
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
            public void returnNewApkPath(int what)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    mRemote.transact(Stub.TRANSACTION_returnNewApkPath, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Both sides must use this same code; a new method would need the next offset.
         */
        static final int TRANSACTION_returnNewApkPath = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

}
