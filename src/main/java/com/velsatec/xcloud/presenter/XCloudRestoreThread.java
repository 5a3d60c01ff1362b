/*
 * Restores one TransferItem on a worker thread with the composer Utils picks for the item's type:
 * init, onStart, then composeOneEntity until isAfterLast, then onEnd. Progress and the final
 * result go to a RestoreCallback and an OnRestoreDoneListener. Pause and cancel are volatile
 * flags, and setCancle and continueRestore notify mLock to wake a paused loop. For a composer of
 * type 8192, cast to WlanRestoreComposer, the thread waits after each entity until
 * onFinishRestoreWlan replies or a 30-second timeout on mHandlerWlan fires, and that reply sets
 * the result.
 */
package com.velsatec.xcloud.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.modules.WlanRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.XContactRestoreComposer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.OnRestoreDoneListener;
import com.velsatec.xcloud.model.RestoreCallback;
import com.velsatec.xcloud.model.TransferItem;

import java.io.File;

public class XCloudRestoreThread extends Thread implements WlanRestoreComposer.OnRestoreWlanListener {
    private static final String CLASS_TAG = "XCloudRestoreThread";
    private Context mContext;
    private Composer mComposer;
    private TransferItem mItem;
    
    private OnRestoreDoneListener onRestoreDoneListener;
    private RestoreCallback mCallback;
    
    private Object mWlanRestoreLock = new Object();
    /**
     * Holds the last reply value and is not reset between entities, so a wait that times out
     * reuses the previous reply, or false if none has come.
     */
    private boolean isWlanRestoreSuccess = false;
    /**
     * Set by a reply and cleared after each wait, so a reply that arrives before the wait skips it
     * and is not counted again for the next entity.
     */
    private boolean mWlanRestoreReplied = false;
    private static final int WLAN_NOTIFY = 10;
    
    /**
     * Runs on the Looper of the thread that constructs this object and only delivers the timeout
     * wake-up.
     */
    private Handler mHandlerWlan = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WLAN_NOTIFY:
                synchronized (mWlanRestoreLock) {
                    mWlanRestoreLock.notify();
                }
                break;
            }
        };
    };
    
    /**
     * Without a callback, results reach only the done listener, if one is set.
     */
    public XCloudRestoreThread(Context context, TransferItem item) {
        mComposer = Utils.getCurrentComposer(context, item.getItemType());
        mContext = context;
        mItem = item;
    }
    
    public XCloudRestoreThread(Context context, TransferItem item, RestoreCallback callback) {
        mComposer = Utils.getCurrentComposer(context, item.getItemType());
        mContext = context;
        mItem = item;
        mCallback = callback;
    }
    
    private volatile boolean mIsPause = false;
    /**
     * Only writes the flag; resuming a loop already waiting needs continueRestore or setCancle,
     * which notify.
     */
    public void setPause(boolean flag){
        mIsPause = flag;
    }
    
    public final boolean isPaused() { return mIsPause;}
    
    private volatile boolean mIsCancel = false;
    /**
     * Notifies so a paused loop wakes and exits; it does not wake a wlan reply wait, which ends by
     * reply or timeout.
     */
    public void setCancle(boolean flag){
        synchronized (mLock) {
            mIsCancel = flag;
            mLock.notify();
        }
    }
    
    private Object mLock = new Object();
    public final void continueRestore() {
        if (mIsPause) {
            synchronized (mLock) {
                mIsPause = false;
                mLock.notify();
            }
        }
    }
    
    @Override
    public void run() {
        MyLogger.logD(CLASS_TAG, "XCloudRestoreThread composer:" + mComposer.getModuleType() + " start..");
        
        long startTime = System.currentTimeMillis();
        MyLogger.logD(CLASS_TAG, "begin restore:" + startTime);

        boolean result;
        // Set before init, with the backup storage path as the folder to restore from.
        mComposer.setParentFolderPath(Utils.getBackupStoragePath(mContext));
        // A cancel before start skips init and the loop but still sleeps, reports false and calls
        // onEnd.
        if(mIsCancel){
            result = false;
        } else {
            // The wlan listener is set before anything is sent, so an early reply is not lost.
            if (mComposer.getModuleType() == 8192) {
                ((WlanRestoreComposer)mComposer).setOnRestoreWlanListener(this);
            }
            // A failed init reports false to both receivers and returns at once, skipping the
            // sleep and the final reports.
            if (!mComposer.init()) {
                mComposer.onEnd();
                if(mCallback != null){
                    mCallback.restoreResult(mItem, false);
                }
                if (onRestoreDoneListener != null) {
                    onRestoreDoneListener.onFinishRestore(false, mItem);
                }
                return;
            }

            MyLogger.logD(CLASS_TAG, "XCloudRestoreThread composer:" + mComposer.getModuleType() + " init finish");
            mComposer.onStart();
            mItem.setNumber(mComposer.getCount());
            final File file = new File(mItem.getFilePath());
            // The size is updated only for an existing, non-empty file; otherwise the item keeps
            // its previous size.
            if (file.exists() && file.length() > 0) {
                mItem.setFileSize(file.length());
            }
            
            if (mComposer.getModuleType() == 1) {
                ((XContactRestoreComposer) mComposer).setCallback(mItem, mCallback);
            }
            
            int i = 0;
            // Starts false so a composer with no entities reports false.
            result = false;
            while (!mComposer.isAfterLast() && !mIsCancel) {
                if (mIsPause) {
                    synchronized (mLock) {
                        try {
                            MyLogger.logD(CLASS_TAG, "XCloudRestoreThread wait...");
                            while (mIsPause && !mIsCancel) {
                                mLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Skipped when a cancel ended a pause; result then keeps its previous value and
                // the progress calls below still fire.
                if (!mIsCancel) {
                    result = mComposer.composeOneEntity();
                    if(!result) {
                        break;
                    }
                }
                
                // Both receivers see the same index: the listener gets i and the callback gets i
                // before the post-increment, e.g. 0 for the first entity.
                if (onRestoreDoneListener != null) {
                    onRestoreDoneListener.onRestoreProcess(i, mItem);
                }
                if (mCallback != null) {
                    mCallback.restoreProcess(mItem, i++);
                }
                
                MyLogger.logD(CLASS_TAG, "XCloudRestoreThread composer:" + mComposer.getModuleType() + "composer one entiry");
                
                if (mComposer.getModuleType() == 8192) {
                    mHandlerWlan.sendEmptyMessageDelayed(WLAN_NOTIFY, 30000);
                    
                    synchronized (mWlanRestoreLock) {
                        try {
                            if (!mWlanRestoreReplied) {
                                mWlanRestoreLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            
                        }
                        // the next entity waits for its own reply
                        mWlanRestoreReplied = false;
                    }
                    mHandlerWlan.removeMessages(WLAN_NOTIFY);
                    MyLogger.logI("XCloud", "isWlanBackupSuccess:" + isWlanRestoreSuccess);
                    // Exits early only when a callback is set; with none, result takes the failure
                    // and the loop goes on.
                    if (null != mCallback && !isWlanRestoreSuccess) {
                        mCallback.restoreResult(mItem, false);
                        if (onRestoreDoneListener != null) {
                            onRestoreDoneListener.onFinishRestore(false, mItem);
                        }
                        mComposer.onEnd();
                        return;
                    }
                    // For wlan the reply, not composeOneEntity, decides the result.
                    result = isWlanRestoreSuccess;
                }
            }
        }
        
        try {
            sleep(200);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        long endTime = System.currentTimeMillis();
        MyLogger.logD(CLASS_TAG, "end restore:" + endTime + " restoreresult:" + result);
        
        MyLogger.logD(CLASS_TAG, "XCloudRestoreThread composer:" + mComposer.getModuleType() + " composer finish");
        
        MyLogger.logD(CLASS_TAG, "XCloudRestoreThread run finish mCallback:" + mCallback);
        if (null != mCallback) {
            mCallback.restoreResult(mItem, result);
        }
        if (onRestoreDoneListener != null) {
            onRestoreDoneListener.onFinishRestore(result, mItem);
        }

        mComposer.onEnd();
    }
    
    public void setOnRestoreDoneListener(OnRestoreDoneListener listener) {
        onRestoreDoneListener = listener;
    }

    @Override
    public void onFinishRestoreWlan(boolean result) {
        MyLogger.logD("XCloud", "onFinishRestoreWlan result:" + result + " mcallback:" + mCallback);
        // The flag is set under the lock, so the waiting thread sees it once it wakes.
        synchronized (mWlanRestoreLock) {
            mWlanRestoreLock.notify();
            mWlanRestoreReplied = true;
            isWlanRestoreSuccess = result;
        }
    }
}
