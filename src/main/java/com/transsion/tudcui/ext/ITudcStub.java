package com.transsion.tudcui.ext;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The calls the TUDC facade makes on the bound IRemoteService.
 */
public interface ITudcStub extends IInterface {

    void login(boolean isThirdPartyLogin) throws RemoteException;

    void logout() throws RemoteException;

    InternalProfile getProfile() throws RemoteException;

    boolean isLogin() throws RemoteException;

    void syncProfile() throws RemoteException;

    void enterProfile() throws RemoteException;

    String getToken() throws RemoteException;

    long getOpenId() throws RemoteException;

    void registerCallback(ITaskCallback callback) throws RemoteException;

    void unregisterCallback(ITaskCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ITudcStub {
        private static final String DESCRIPTOR = "com.transsion.tudcui.ext.ITudcStub";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the service object behind a binder of this process, or null for any other
         * binder: the service is reached in process only.
         */
        public static ITudcStub asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof ITudcStub ? (ITudcStub) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
