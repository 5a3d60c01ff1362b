/*
 * Defines a binder interface with two calls that each take one string, adding and removing an
 * account, plus the usual Stub and Proxy pair. A caller uses Stub.asInterface to get the Stub
 * itself when the binder is local, or a Proxy that packs each call into a Parcel transaction. On
 * the receiving side Stub.onTransact reads the code and string and dispatches to the abstract
 * methods the service implements.
 */
package com.velsatec.mi.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AIDLAccountService extends IInterface {
    public void addAccount(java.lang.String username)
            throws RemoteException;

    public void removeAccount(java.lang.String account)
            throws RemoteException;

    public static abstract class Stub extends Binder
            implements AIDLAccountService {
        /**
         * Interface token written by Proxy and checked by onTransact through enforceInterface;
         * both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.velsatec.mi.aidl.AIDLAccountService";
        /**
         * Transaction codes shared by Proxy and onTransact; changing one side without the other
         * misroutes calls.
         */
        static final int TRANSACTION_addAccount = 1;
        static final int TRANSACTION_removeAccount = 2;

        public Stub() {
            // Registers this object as the local interface for DESCRIPTOR, which is what lets
            // asInterface return it directly without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static AIDLAccountService asInterface(IBinder obj) {
            AIDLAccountService result = null;
            if (obj == null) {
                result = null;
            } else {
                // A null binder yields null; a binder with a local implementation returns the Stub
                // itself, and any other binder is wrapped in a Proxy.
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                if (iin != null && iin instanceof AIDLAccountService) {
                    result = (AIDLAccountService) iin;
                } else {
                    result = new Proxy(obj);
                }
            }
            return result;
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result = true;
            switch (code) {
                // INTERFACE_TRANSACTION answers with the descriptor, and unknown codes fall
                // through to Binder's default handling.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    break;
                case TRANSACTION_addAccount:
                    data.enforceInterface(DESCRIPTOR);
                    String username = data.readString();
                    addAccount(username);
                    // The reply holds only the no-exception marker because the methods return
                    // nothing.
                    reply.writeNoException();
                    break;
                case TRANSACTION_removeAccount:
                    data.enforceInterface(DESCRIPTOR);
                    String account = data.readString();
                    removeAccount(account);
                    reply.writeNoException();
                    break;
                default:
                    result = super.onTransact(code, data, reply, flags);
                    break;
            }
            return result;
        }

        private static class Proxy implements AIDLAccountService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void addAccount(String classname)
                    throws RemoteException {
                // Parcels come from the pool and are recycled in finally even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(classname);
                    mRemote.transact(TRANSACTION_addAccount, _data, _reply, 0);
                    // readException rethrows any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void removeAccount(String classname)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(classname);
                    mRemote.transact(TRANSACTION_removeAccount, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
