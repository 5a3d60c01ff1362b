package com.transsion.tudcui.ext;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the TUDC service uses to tell a bound client about an action: 1/2 login success/failure,
 * 3/4 logout success/failure, 5/6 profile sync success/failure.
 */
public interface ITaskCallback extends IInterface {

    void actionPerformed(int action) throws RemoteException;

    abstract class Stub extends Binder implements ITaskCallback {
        private static final String DESCRIPTOR = "com.transsion.tudcui.ext.ITaskCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
