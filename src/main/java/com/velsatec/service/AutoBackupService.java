/*
 * Runs an automatic backup in the background and then uploads the backup files that changed.
 * onCreate reads the selected backup categories and the storage path once. onStartCommand checks
 * the auto-backup setting and the network, then starts an AutoBackupThread with this service as
 * its done listener. onFinishBackup builds one TransferItem per selected category and uploads each
 * file whose MD5 differs from the cloud record, or that has no record. onUploadResult counts
 * results and stops the service once every started upload has reported, so the two counters tie
 * these callbacks together.
 */
package com.velsatec.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.SparseIntArray;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.NetworkInfo;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.OnBackupDoneListener;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.UploadFile;
import com.velsatec.xcloud.presenter.AutoBackupThread;

import java.util.ArrayList;

public class AutoBackupService extends Service implements OnBackupDoneListener,
        UploadFile.UploadFileListener {

    /**
     * A new thread is created on each start command that passes both checks.
     */
    private AutoBackupThread mAutoBackupThread;

    /**
     * Counts uploads started in onFinishBackup; onUploadResult compares it with
     * mFinishUploadFileNum to decide when to stop.
     */
    private int mUploadFileNum = 0;

    /**
     * Counts upload results of any outcome; the service stops when it reaches mUploadFileNum.
     */
    private int mFinishUploadFileNum = 0;

    private YunDataStore mYunDataStore;

    /**
     * Read only in onCreate, so later starts of the same instance use the selection that was
     * current when the service was created.
     */
    private ArrayList<String> mSelectedBackupArrayList;

    private String mPath;


    @Override
    public void onCreate() {
        MyLogger.logI("XCloud", "AutoBackupService onCreate");
        mYunDataStore = new YunDataStore(this);
        mSelectedBackupArrayList = Utils.getSelectedList(this);
        mPath = Utils.getBackupStoragePath(this);
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With auto backup switched off or no network, the service stops itself at once and no
        // thread is started.
        if (!Utils.getSettings(this, "xcloud_settings", "settings_auto_backup")) {
            MyLogger.logI("XCloud", "SETTINGS_AUTO_BACKUP is close");
            stopSelf();
        } else if (!NetworkInfo.isNetworkAvailable(this)) {
            MyLogger.logI("XCloud", "auto backup isNetwork not Available");
            stopSelf();
        } else {
            MyLogger.logI("XCloud", "AutoBackupService onStartCommand mSelectedBackupArrayList:" + mSelectedBackupArrayList.toString());
            // One composer is built per selected category under mPath; the thread receives this
            // list.
            ArrayList<Composer> composerArrayList = Utils.getBackUpComposerList(this, mPath, mSelectedBackupArrayList);
            mAutoBackupThread = new AutoBackupThread(this, mPath, composerArrayList);
            mAutoBackupThread.setOnBackupDoneListner(this);
            // Clears the application-wide cancel flag before the new thread starts.
            XCloudApplications.mIsCancel = false;
            mAutoBackupThread.start();
            // Only the started path returns the base class result; both stop paths fall through to
            // the return below.
            return super.onStartCommand(intent, START_STICKY, startId);
        }

        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyLogger.logI("XCloud", "autobackupservice  onDestroy");
    }

    @Override
    public void onFinishBackup(boolean result) {
        MyLogger.logI("XCloud", "autobackup onfinishbackup");
        // Returns an empty list rather than null when no categories are selected, so the loop
        // simply does nothing.
        ArrayList<TransferItem> list = updateItemList();
        if (null != list) {
            for (TransferItem transferItem : list) {
                if (XCloudApplications.getmCloudMap() != null) {
                    // Looks up the cloud record by the item type, such as "calendar"; an item
                    // whose type was never set looks up null.
                    CloudInfo ci = (CloudInfo) XCloudApplications.getmCloudMap().get(transferItem.getItemType());
                    MyLogger.logI("XCloud", "autobackup ci:" + ci);
                    if (null != ci) {
                        MyLogger.logI("XCloud", "auto backup ci count:" + ci.getCount()
                                + " ci md5:" + ci.getMd5() + " local md5:"
                                + Utils.getFileMd5(transferItem.getFilePath()));

                        // Matching MD5s mean the cloud copy equals the local file, so nothing is
                        // uploaded and the counter is unchanged; if every item matches, the
                        // counter stays 0 and the service stops below.
                        if (ci.getMd5().equals(Utils.getFileMd5(transferItem.getFilePath()))) {
                            MyLogger.logI("XCloud", "autobackup file is the latest");
                            continue;
                        } else {
                            // Three cases start an upload: a differing MD5, no cloud record for
                            // the type, or no cloud map at all; each increments mUploadFileNum.
                            Utils.xCloudUploadFile(this, mYunDataStore, transferItem);
                            mUploadFileNum++;
                        }
                    } else {
                        Utils.xCloudUploadFile(this, mYunDataStore, transferItem);
                        mUploadFileNum++;
                    }

                } else {
                    Utils.xCloudUploadFile(this, mYunDataStore, transferItem);
                    mUploadFileNum++;
                }

            }
        } else {
            MyLogger.logI("XCloud", "autobackup list is null");
        }
        // With nothing to upload no upload result comes to stop the service.
        if (mUploadFileNum == 0) {
            stopSelf();
        }
    }

    /**
     * Builds one TransferItem per selected name; the seven known names get a type and a backup
     * file path, other names get only a number. The number comes from the item count map keyed by
     * the composer's module type.
     */
    private ArrayList<TransferItem> updateItemList() {

        ArrayList<TransferItem> transferItemsList = new ArrayList<TransferItem>();
        TransferItem transferItem;

        SparseIntArray map = XCloudApplications.getItemCountMap();

        if (null != mSelectedBackupArrayList) {
            for (String name : mSelectedBackupArrayList) {
                transferItem = new TransferItem();
                Composer composer = Utils.getCurrentComposer(this, name);
                if ("contacts_new".equals(name)) {
                    transferItem.setItemType("contacts_new");
                    transferItem.setFilePath(Utils.getContactBackupFilePath(this));
                    composer = Utils
                            .getCurrentComposer(this, "contacts_new");
                } else if ("message_new".equals(name)) {
                    transferItem.setItemType("message_new");
                    transferItem.setFilePath(Utils.getSmsBackupFilePath(this));
                    composer = Utils
                            .getCurrentComposer(this, "message_new");
                } else if ("callRecording_new".equals(name)) {
                    transferItem.setItemType("callRecording_new");
                    transferItem.setFilePath(Utils.getCalllogBackupFilePath(this));
                    composer = Utils
                            .getCurrentComposer(this, "callRecording_new");
                } else if ("fmradio".equals(name)) {
                    transferItem.setItemType("fmradio");
                    transferItem.setFilePath(Utils.getFmradioBackupFilePath(this));
                    composer = Utils.getCurrentComposer(this,
                            "fmradio");
                } else if ("notebook".equals(name)) {
                    transferItem.setItemType("notebook");
                    transferItem.setFilePath(Utils.getNotebookBackupFilePath(this));
                    composer = Utils.getCurrentComposer(this, "notebook");
                } else if ("calendar".equals(name)) {
                    transferItem.setItemType("calendar");
                    transferItem.setFilePath(Utils.getCalendarBackupFilePath(this));
                    composer = Utils.getCurrentComposer(this,
                            "calendar");
                } else if ("browser_new".equals(name)) {
                    transferItem.setItemType("browser_new");
                    transferItem.setFilePath(Utils.getBookmarkBackupFilePath(this));
                    composer = Utils.getCurrentComposer(this,
                            "browser_new");
                }

                int number = 0;
                try {
                    // SparseIntArray.get yields 0 for a missing key; the catch gives 0 when the
                    // map or composer is null.
                    number = map.get(composer.getModuleType());
                } catch (Exception e) {
                    number = 0;
                }
                transferItem.setNumber(number);
                transferItemsList.add(transferItem);
            }
        }
        return transferItemsList;
    }

    @Override
    public void onUploadResult(HttpResult result, TransferItem item) {
        MyLogger.logI("XCloud", "autobackup onupload result item:" + item.getItemType() +""
                + " mUploadFile:" + mUploadFileNum + " mFinishUploadFile:" + mFinishUploadFileNum);
        // Each result counts whatever its HttpResult says; for example, with 3 uploads started the
        // third result makes 3 == 3 and stops the service.
        mFinishUploadFileNum++;
        if(mUploadFileNum == mFinishUploadFileNum){
            stopSelf();
        }
    }

    /**
     * Progress is ignored; only the final results drive the stop decision.
     */
    @Override
    public void onUploadProcess(long progress, TransferItem item) {

    }
}
