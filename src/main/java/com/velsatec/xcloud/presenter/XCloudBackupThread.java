/*
 * Runs backup composers on a worker thread. It runs either one composer chosen from a
 * TransferItem, when no composer list is given, or a list of composers in order. Each composer
 * goes through init, onStart, composeOneEntity until isAfterLast, then onEnd, with progress sent
 * to a BackupCallback, a Handler and an OnBackupDoneListener. Pause and cancel are volatile flags
 * shared with the caller's thread, and setCancel and continueRestore notify mLock to wake a paused
 * loop. A composer of type 8192 is cast to WlanBackupComposer, and the thread blocks on
 * mWlanbackupLock until onFinishBackupWlan or a 30-second timeout posted on mHandlerWlan wakes it.
 */
package com.velsatec.xcloud.presenter;

import android.content.Context;
import android.os.Handler;

import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.BookmarkBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.CalllogBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.modules.NoteBookBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.WlanBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.XContactBackupComposer;
import com.velsatec.xcloud.datatransfer.utils.FileUtils;
import com.velsatec.xcloud.datatransfer.utils.ModuleType;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.BackupCallback;
import com.velsatec.xcloud.model.OnBackupDoneListener;
import com.velsatec.xcloud.model.TransferItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class XCloudBackupThread extends Thread implements WlanBackupComposer.OnBackupWlanListener {
    private final String CLASS_TAG = "DataTransfer/XCloudXCloudBackupThread";
    private List<Composer> mComposerList;
    private Context        mContext;
    private BackupCallback mCallback;
    private String         mBackupFolder;
    private Composer       mCurrentComposer;
    private TransferItem   mCurrentItem;
    private Handler        mHandler;
    private ArrayList<TransferItem> mItemlist;
    private OnBackupDoneListener mOnBackupDoneListner;
    
    /**
     * Guards the wait for the wlan reply and is notified either by onFinishBackupWlan or by the
     * timeout message.
     */
    private Object mWlanbackupLock = new Object();
    /**
     * Reset before each composer's init and set true only by onFinishBackupWlan; it is checked
     * before waiting, so a reply that came first skips the wait.
     */
    private boolean isWlanBackupSuccess = false;
    private static final int WLAN_NOTIFY = 10;
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * creates this object, not on this worker; its only job is the timeout wake-up for the wlan
     * wait.
     */
    private Handler mHandlerWlan = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case WLAN_NOTIFY:
                synchronized (mWlanbackupLock) {
                    mWlanbackupLock.notify();
                }
                break;
            }
        };
    };
    
    /**
     * Single-item mode: the composer comes from the item's type and the folder from Utils, while
     * mComposerList stays null, which run() uses to pick this path.
     */
    public XCloudBackupThread(Context context, TransferItem item, BackupCallback callback){
        mCurrentComposer = Utils.getCurrentBackupComposer(context, item.getItemType());
        mCurrentItem = item;
        mContext = context;
        mBackupFolder = Utils.getBackupStoragePath(mContext);
        mCallback = callback;
    }
    
    /**
     * List mode with no callback, handler or item list, so results reach only the done listener,
     * if one is set.
     */
    public XCloudBackupThread(Context context, String backupFolder, List<Composer> composerList) {
        mComposerList = composerList;
        mContext = context;
        mBackupFolder = backupFolder;
    }
    
    /**
     * List mode that reports progress and the final result as messages to mainHandler.
     */
    public XCloudBackupThread(Context context, String backupFolder, List<Composer> composerList, Handler mainHandler){
        mComposerList = composerList;
        mContext = context;
        mBackupFolder = backupFolder;
        mHandler = mainHandler;
    }
    
    public XCloudBackupThread(Context context, String backupFolder, List<Composer> composerList, BackupCallback callback){
        mComposerList = composerList;
        mContext = context;
        mBackupFolder = backupFolder;
        mCallback = callback;
    }
    
    /**
     * List mode that also matches each composer to a TransferItem from itemlist, so the callback
     * gets per-item progress and results.
     */
    public XCloudBackupThread(Context context, String backupFolder, List<Composer> composerList, ArrayList<TransferItem> itemlist, BackupCallback callback){
        mComposerList = composerList;
        mContext = context;
        mBackupFolder = backupFolder;
        mCallback = callback;
        mItemlist = itemlist;
    }
    
    /**
     * Message codes for mHandler: PROGRESS_TYPE carries the module type in arg1 and the count in
     * arg2, PROGRESS_DONE carries the Boolean result in obj, and PROGRESS_IMPLEMENT is sent once
     * per composed entity.
     */
    private static final int PROGRESS_TYPE = 0;
    private static final int PROGRESS_DONE = 1;
    private static final int PROGRESS_IMPLEMENT = 2;

    private volatile boolean mIsPause = false;
    /**
     * Only writes the flag and does not notify, so a thread already waiting on mLock resumes
     * through continueRestore or setCancel, which both notify.
     */
    public void setPause(boolean flag){
        mIsPause = flag;
    }
    
    public final boolean isPaused() { return mIsPause;}
    
    private volatile boolean mIsCancle = false;
    /**
     * Notifies under mLock so a loop paused in mLock.wait() wakes, sees the cancel and leaves
     * without composing.
     */
    public void setCancel(boolean flag){
        synchronized (mLock) {
            mIsCancle = flag;
            mLock.notify();
        }
    }
    
    public final boolean isCanceled() { return mIsCancle;}
    
    private Object mLock = new Object();
    /**
     * Does nothing unless paused; it clears the flag and notifies under the same lock the paused
     * loop waits on.
     */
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
        // A null list means the single-item mode from the first constructor.
        if (null == mComposerList) {
            runCurrentComposer(true);
            return;
        }
        // List run: each composer in turn, then one done report for the whole list.
        boolean allResult = true;
        for (Composer composer : mComposerList) {
            if (isCanceled()) {
                allResult = false;
                break;
            }
            mCurrentComposer = composer;
            mCurrentItem = null;
            // The last item whose type number equals the composer's module type wins; with no
            // match mCurrentItem stays null and the callback is given null.
            if (null != mItemlist) {
                for (TransferItem item : mItemlist) {
                    if (Utils.getCurrentTypeNumber(item.getItemType()) == composer.getModuleType()) {
                        mCurrentItem = item;
                    }
                }
            }
            // runCurrentComposer is called on the left so every composer still runs after an
            // earlier failure; e.g. results true, false, true run all three and give allResult
            // false.
            allResult = runCurrentComposer(false) && allResult;
        }
        if (null != mOnBackupDoneListner) {
            mOnBackupDoneListner.onFinishBackup(allResult);
        }
        if (null != mHandler) {
            android.os.Message msg = android.os.Message.obtain();
            msg.what = PROGRESS_DONE;
            msg.obj = allResult;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Runs mCurrentComposer for mCurrentItem (null in an SD-card run) and returns its result. A
     * single run also sends the done report.
     */
    private boolean runCurrentComposer(boolean isSingle) {
        // Stays true when no composer is set; otherwise it holds init's outcome until an entity is
        // composed, so a composer with no entities reports init's result.
        boolean result = true;
        
        MyLogger.logD("XCloud", "mCurrentComposer run");

        if (null != mCurrentComposer) {
            MyLogger.logD("XCloud", "begin XCloudBackupThread->composer:" + mCurrentComposer.getModuleType() + " start...");

            // A cancel before start skips init and the loop, but the media scan, the reports and
            // onEnd below still run, with result false.
            if(isCanceled()){
                result = false;
            } else {
                // The wlan listener is set before init sends the backup broadcast, so an early
                // reply is not lost.
                isWlanBackupSuccess = false;
                if (mCurrentComposer.getModuleType() == 8192) {
                    ((WlanBackupComposer) mCurrentComposer).setOnBackupWlanListener(this);
                }
                result = mCurrentComposer.init();
                
                // The cloud composers report progress through the callback (the SD-card ones of the
                // same types do not). Callbacks are attached after init and before onStart.
                if (mCurrentComposer instanceof XContactBackupComposer) {
                    ((XContactBackupComposer) mCurrentComposer).setCallback(mCurrentItem, mCallback);
                }
                
                if (mCurrentComposer instanceof BookmarkBackupComposer) {
                    ((BookmarkBackupComposer) mCurrentComposer).setCallback(mCurrentItem, mCallback);
                }
                
                if (mCurrentComposer instanceof CalllogBackupComposer) {
                    ((CalllogBackupComposer) mCurrentComposer).setCallback(mCurrentItem, mCallback);
                }
                
                if (mCurrentComposer instanceof NoteBookBackupComposer) {
                    ((NoteBookBackupComposer) mCurrentComposer).setCallback(mCurrentItem, mCallback);
                }
                
                //wait for backup wlan finish
                if (mCurrentComposer.getModuleType() == 8192) {
                    // Posts a wake-up 30000 ms ahead so the wait ends even with no reply;
                    // isWlanBackupSuccess then stays false.
                    mHandlerWlan.sendEmptyMessageDelayed(WLAN_NOTIFY, 30000);
                    
                    synchronized (mWlanbackupLock) {
                        try {
                            MyLogger.logI("XCloud", "wlanbackup lock");
                            if (!isWlanBackupSuccess) {
                                mWlanbackupLock.wait();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Drops the pending timeout so it cannot fire during a later composer's wait.
                    mHandlerWlan.removeMessages(WLAN_NOTIFY);
                    MyLogger.logI("XCloud", "isWlanBackupSuccess:" + isWlanBackupSuccess);
                    // This failure exit runs only when a callback is set; with none, the run goes
                    // on to onStart even after a timeout. In list mode the done reports are left
                    // to run().
                    if (null != mCallback && !isWlanBackupSuccess) {
                        mCallback.backupResult(mCurrentItem, false);
                        if (null != mOnBackupDoneListner && isSingle) {
                            mOnBackupDoneListner.onFinishBackup(false);
                        }
                        if (null != mHandler && isSingle) {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = PROGRESS_DONE;
                            msg.obj = false;
                            mHandler.sendMessage(msg);
                        }
                        mCurrentComposer.onEnd();
                        return false;
                    }
                }
                
                // Stores the count per module type in the application-wide map before onStart.
                XCloudApplications.setItemCountMap(mCurrentComposer.getModuleType(), mCurrentComposer.getCount());
                mCurrentComposer.onStart();
                
                MyLogger.logD("XCloud", mCurrentComposer.getModuleType() + " init finish");
                
                // Send the item type and count to the handler.
                if (null != mHandler) {
                    android.os.Message msg = android.os.Message.obtain();
                    msg.what = PROGRESS_TYPE;
                    msg.arg1 = mCurrentComposer.getModuleType();
                    msg.arg2 = mCurrentComposer.getCount();
                    mHandler.sendMessage(msg);
                }
                
                // This number is checked after the loop, where a count of 0 turns the reported
                // result false.
                if (null != mCurrentItem) {
                    mCurrentItem.setNumber(mCurrentComposer.getCount());
                }
                
                // Progress index for the callback; it only advances when a callback is set, so the
                // first entity reports 0 and the second 1.
                int i = 0;
                while (!mCurrentComposer.isAfterLast() && !isCanceled()) {
                    if (!isCanceled()) {
                    if (isPaused()) {
                        synchronized (mLock) {
                            try {
                                MyLogger.logD("XCloud", "BackupThread wait...");
                                // Loops so a spurious wake-up keeps it paused; it leaves on resume
                                // or cancel.
                                while (isPaused() && !isCanceled()) {
                                    mLock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (!isCanceled()) {
                        // The first false from composeOneEntity ends the loop and becomes the
                        // composer's result.
                        result = mCurrentComposer.composeOneEntity();
                        if(!result) {
                            break;
                        }
                        // Send an item-complete message to the handler.
                        if (mHandler != null) {
                            android.os.Message msg = android.os.Message.obtain();
                            msg.what = PROGRESS_IMPLEMENT;
                            mHandler.sendMessage(msg);
                        }
                    }
                        MyLogger.logD("XCloud", "XCloudBackupThread->composer:" + mCurrentComposer.getModuleType() + " compose one entiry");
                    }
                    // Also runs in the pass where a cancel ended a pause, in which nothing was
                    // composed.
                    if (null != mCallback) {
                        mCallback.backupProcess(mCurrentItem, i);
                        i++;
                    }
                    
                }
            }
            try {
                sleep(200);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // Scans the folder that holds this module's output so the media store sees the new
            // files.
            scanResultForModuleTye(mCurrentComposer.getModuleType(), mContext);
            
            MyLogger.logD("XCloud", "module type" + mCurrentComposer.getModuleType() + "run finish, result:" + result);
            
            // The listener and handler get the compose result before the file checks below. So the
            // callback can get false where they got true. A list run reports once, in run().
            if (null != mOnBackupDoneListner && isSingle) {
                mOnBackupDoneListner.onFinishBackup(result);
            }

            // Send the result of compose to the handler.
            if (null != mHandler && isSingle) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = PROGRESS_DONE;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
            
            // Here the result can only turn false: a missing file gives size -1 and false, and an
            // item number of 0 gives false even when every entity composed. For example, a compose
            // result of true, a 2048-byte file and number 0 report false with size 2048.
            if (null != mCallback && null != mCurrentItem) {
                File file = new File(mCurrentItem.getFilePath());
                if (!file.exists()) {
                    mCurrentItem.setFileSize(-1);
                    MyLogger.logI("XCloud", "file not exist");
                    result = false;
                } else {
                    mCurrentItem.setFileSize(file.length());
                    MyLogger.logI("XCloud", "length:" + file.length());
                }
                MyLogger.logI("XCloud", "number:" + mCurrentItem.getNumber() + " size:" + mCurrentItem.getFileSize());
                result = mCurrentItem.getNumber() == 0 ? false : result;
                mCallback.backupResult(mCurrentItem, result);
            }

            mCurrentComposer.onEnd();
        }
        return result;
    }

    /**
     * Type 16 scans the whole backup folder, types with a folder in sModuleTpyeFolderInfo scan
     * that subfolder, and any other type scans nothing.
     */
    private void scanResultForModuleTye(int type, Context context) {
        String folderName = ModuleType.sModuleTpyeFolderInfo.get(type);
        if(type == 16) {
            FileUtils.scanPathforMediaStore(mBackupFolder, context);
        } else if (folderName != null) {
            FileUtils.scanPathforMediaStore(mBackupFolder + File.separator + folderName, context);
        }
    }
    
    public void setOnBackupDoneListner(OnBackupDoneListener listner) {
        mOnBackupDoneListner = listner;
    }

    @Override
    public void onFinishBackupWlan() {
        synchronized (mWlanbackupLock) {
            MyLogger.logI("XCloud", "wlanbackup lock notify");
            mWlanbackupLock.notify();
            isWlanBackupSuccess = true;
        }
    }
}
