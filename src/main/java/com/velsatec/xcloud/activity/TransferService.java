/*
 * Bound service that relays transfer events to the screen bound to it. On creation it subscribes
 * to TransferListCallback for backup, download and restore events. Progress events go only to the
 * TransferServiceProcessListener. Result events go to that listener first and then trigger
 * onTransferProcessUpdate on the TransferProcessListener. A client in this package gets the
 * instance through ServiceBinder.getService and installs its listeners with the two setters. A
 * listener left null simply receives nothing.
 */
package com.velsatec.xcloud.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.model.TransferProcessListener;
import com.velsatec.xcloud.model.TransferServiceProcessListener;

public class TransferService extends Service implements TransferListCallback.Callback {
    public static final String TRANSFER_SERVICE_ACTION = "com.velsatec.service.transferservice";

    /**
     * One binder per service instance; every bind returns it, and it hands back this same service.
     */
    private final IBinder mBinder = new ServiceBinder();
    private TransferServiceProcessListener mTransferServiceProcessListener;
    private TransferProcessListener mTransferProcessListener;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("scl", "service oncreate");
        // The service subscribes under three categories, while onDestroy detaches with a single
        // removeCallback(this) call.
        TransferListCallback.getInstance().addCallback(TransferListCallback.CALLBACK_BACKUP, this);
        TransferListCallback.getInstance().addCallback(TransferListCallback.CALLBACK_DOWNLOAD, this);
        TransferListCallback.getInstance().addCallback(TransferListCallback.CALLBACK_RESTORE, this);
    }

    /**
     * Replaces any earlier listener; passing null stops detailed progress and result forwarding.
     */
    public void setonTransferServiceProcessListener(
            TransferServiceProcessListener listener) {
        mTransferServiceProcessListener = listener;
    }

    public void setonTransferProgressListener(TransferProcessListener listener) {
        mTransferProcessListener = listener;
    }

    @Override
    public void httpDownloadProcess(TransferItem item, long now, long total) {
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onDownloadProcess(item, now, total);
        }
    }

    @Override
    public void httpUploadProcess(TransferItem item, long progress) {
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onUploadProcess(item, progress);
        }
    }

    @Override
    public void httpUploadResult(TransferItem item, HttpResult result) {
        // After a finished transfer, the detail listener hears first and then the list-level
        // listener is told to refresh.
        MyLogger.logI("scl", "service httpUploadResult");
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onUploadResult(item, result);
        }
        if (mTransferProcessListener != null) {
            mTransferProcessListener.onTransferProcessUpdate();
        }
    }

    @Override
    public void httpDownloadResult(TransferItem item, HttpResult result) {
        MyLogger.logI("scl", "service httpDownloadResult");
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onDownloadResult(item, result);
        }
        if (mTransferProcessListener != null) {
            mTransferProcessListener.onTransferProcessUpdate();
        }
    }

    @Override
    public void backupProcess(TransferItem item, int progress) {
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onBackupProcess(item, progress);
        }
    }

    @Override
    public void backupResult(TransferItem item, boolean success) {
        MyLogger.logI("backup", "service backupResult item:" + item.getItemType());
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onBackupResult(item, success);
        }
        if (mTransferProcessListener != null) {
            mTransferProcessListener.onTransferProcessUpdate();
        }
    }

    @Override
    public void restoreProcess(TransferItem item, int progress) {
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onRestoreProcess(item, progress);
        }
    }

    @Override
    public void restoreResult(TransferItem item, boolean success) {
        MyLogger.logI("scl", "service restoreResult");
        if (mTransferServiceProcessListener != null) {
            mTransferServiceProcessListener.onRestoreResult(item, success);
        }
        if (mTransferProcessListener != null) {
            mTransferProcessListener.onTransferProcessUpdate();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("scl", "service onDestroy");
        TransferListCallback.getInstance().removeCallback(this);
        mTransferServiceProcessListener = null;
    }

    /**
     * getService is package-private, so only classes in this package can reach the service
     * instance through the binder.
     */
    public class ServiceBinder extends Binder {
        TransferService getService() {
            return TransferService.this;
        }
    }
}
