/*
 * Receives the bound service. On connect it stores the proxy in TUDC.service, registers TUDC's
 * task callback so action codes reach TUDC's listeners, and raises the init event. On disconnect
 * it clears the proxy so that TUDC's calls fall back to their defaults.
 */
package com.transsion.tudcui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.transsion.core.log.LogUtils;
import com.transsion.tudcui.ext.ITudcStub;

final class TudcServiceConnection implements ServiceConnection {
    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder){
        LogUtils.i("TUDC onServiceConnected");
        TUDC.service = ITudcStub.Stub.asInterface(iBinder);
        try {
            TUDC.service.registerCallback(TUDC.taskCallback);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Init listeners are told twice: once after 10 ms on this thread's looper and once right
        // away below.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public final void run(){
                TUDC.listeners.initFinish();
            }
        }, 10);
        TUDC.listeners.initFinish();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName){
        TUDC.service = null;
    }
}
