/*
 * Android service that listens for connectivity broadcasts and, on each change for which
 * AthenaUtils.isDataConnected reports a network, uploads all stored records through
 * AthenaTransferLog. The receiver is registered in onCreate and unregistered in onDestroy, so it
 * lives exactly as long as the service. onBind returns null, so the service offers no binder.
 */
package com.transsion.ga;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.transsion.athena.data.transfer.AthenaTransferLog;
import com.transsion.athena.utils.AthenaUtils;

public class AthenaService extends Service {
    private IntentFilter intentFilter;

    private NetworkChangeReceiver receiver;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, intentFilter);
        AthenaUtils.LOG.i("Athena service start.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            AthenaUtils.LOG.i("Athena service receive net state change.");
            if (AthenaUtils.isDataConnected(context)) {
                // A registered receiver's onReceive runs on the main thread, so the upload moves
                // to a fresh thread; each qualifying broadcast starts another thread.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        new AthenaTransferLog(AthenaService.this.getApplicationContext(), false).submitAllRecords();
                    }
                }.start();
            }
        }
    }
}
