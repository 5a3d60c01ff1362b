/*
 * Runs a backup or restore of the selected data types against the cloud store and shows each
 * type's progress in a two-group expandable list. The launching intent supplies the transfer type
 * and the chosen type keys. initViews and initData build one TransferItem per key, and the same
 * objects are held in child group 0 and in mwaitProcessItemList. For backup, message 50 first runs
 * a local backup thread; onFinishBackup then reads the produced files and calls
 * startTransferProcess to upload them. For restore, startTransferProcess checks each item against
 * the cached cloud info and then downloads it, restores it or finishes it. Upload, download and
 * restore callbacks update each item's state and progress text, and every list refresh is posted
 * as message 30 on mHandler.
 */
package com.velsatec.xcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.adapter.TransferExpandableAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.DownloadFile;
import com.velsatec.xcloud.model.OnBackupDoneListener;
import com.velsatec.xcloud.model.OnRestoreDoneListener;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.UploadFile;
import com.velsatec.xcloud.model.XCloudInfo;
import com.velsatec.xcloud.presenter.XCloudBackupThread;
import com.velsatec.xcloud.presenter.XCloudRestoreThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ExpandTransferActivity extends Activity implements View.OnClickListener,
        TransferExpandableAdapter.TryAgainListener, DownloadFile.DownloadFileListener,
        OnBackupDoneListener, OnRestoreDoneListener, UploadFile.UploadFileListener, XCloudInfo.GetCloudInfoListener {

    public static final String TRANSFER_ACTION = "com.velsatec.xcloud.transfer";
    private XCloudBackupThread xcloudBackupThread;
    private TransferExpandableAdapter mTransferExpandableAdapter;
    private ExpandableListView mExpandablelistview;
    private ArrayList<String> mGroupList;
    private ArrayList<ArrayList<TransferItem>> mChildList;
    private YunDataStore mYunDataStore;
    /**
     * Expected to be "restore" or "backup"; any other value leaves the group list empty and starts
     * no transfer.
     */
    String mTransferType = null;
    /**
     * Holds the same TransferItem objects in the same order as mwaitProcessItemList, and is also
     * the adapter's child group 0.
     */
    private ArrayList<TransferItem> mTransferItemList;
    /**
     * startTransfer reads this list by the same index as mSelectedArrayList, so both must keep the
     * order and length that initData builds.
     */
    private ArrayList<TransferItem> mwaitProcessItemList;
    private ArrayList<String> mSelectedArrayList;
    private ImageView mBackBtn;
    /**
     * Local folder that both the full and the single-type backup threads write into.
     */
    private String mBackupFolderPath = null;

    /**
     * One restore thread field per type key; startSingleItemRestore replaces the field each time
     * that type is restored again.
     */
    XCloudRestoreThread contactRestoreThread;
    XCloudRestoreThread smsRestoreThread;
    XCloudRestoreThread calendarRestoreThread;
    XCloudRestoreThread bookmarkRestoreThread;
    XCloudRestoreThread calllogRestoreThread;
    XCloudRestoreThread notebookRestoreThread;
    XCloudRestoreThread fmradioRestoreThread;
    private TextView mTransferEmptyTv;

    /**
     * Returns the live list, not a copy, and returns null when initViews returned before creating
     * it.
     */
    public ArrayList<TransferItem> getProcessingList() {
        return mwaitProcessItemList;
    }

    /**
     * The handler takes the Looper of the thread that constructs the activity, so work posted from
     * callbacks runs on the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Refreshes the adapter; updateListView posts this code after every state change.
                case 30:
                    mTransferExpandableAdapter.notifyDataSetChanged();
                    break;
                // Starts the full local backup of all selected types; updateSelectedState posts
                // this code instead of calling it directly.
                case 50:
                    startPersonalDataBackup(mBackupFolderPath);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcloud_transfer);
        MyLogger.logI("XCloud", "ExpandTransferActivity onCreate");
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Reads the extras and binds the views; without a transfer type or key list it returns early,
     * so nothing is shown or started and the lists stay null.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            MyLogger.logI("XCloud", "intent:" + intent.getAction());
            mTransferType = intent.getStringExtra("transfer_type");
            mSelectedArrayList = intent.getStringArrayListExtra("checked_item_list");
            if (TextUtils.isEmpty(mTransferType) || mSelectedArrayList == null) {
                MyLogger.logI("XCloud", "mTransferType or mSelectedArrayList is empty");
                return;
            }
            mYunDataStore = new YunDataStore(this);
            mBackupFolderPath = Utils.getBackupStoragePath(this);

            mTransferItemList = new ArrayList<TransferItem>();
            mwaitProcessItemList = new ArrayList<TransferItem>();
            mTransferEmptyTv = (TextView) findViewById(R.id.empty_view);
            mBackBtn = (ImageView) findViewById(R.id.tv_left);
            mExpandablelistview = (ExpandableListView) findViewById(R.id.expandablelistview);
            mExpandablelistview.setGroupIndicator(null);
            // Returning true consumes the group click, so tapping a header cannot collapse the
            // groups that updateSelectedState expands.
            mExpandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                            long id) {
                    return true;
                }
            });
            mBackBtn.setOnClickListener(this);
            updateSelectedState();
        } else {
            MyLogger.logI("XCloud", "intent is null");
        }
    }

    /**
     * initData appends to the item lists without clearing them, so this must run once per activity
     * or every item would appear twice.
     */
    public void updateSelectedState() {
        initData();
        mTransferExpandableAdapter =
                new TransferExpandableAdapter(ExpandTransferActivity.this, mGroupList, mChildList);
        mTransferExpandableAdapter.setTryAgainListener(this);
        mExpandablelistview.setAdapter(mTransferExpandableAdapter);
        for (int i = 0; i < mTransferExpandableAdapter.getGroupCount(); i++) {
            mExpandablelistview.expandGroup(i);
        }
        // A restore starts at once, while a backup is queued through message 50 and starts on a
        // later handler turn, after this method returns.
        if ("restore".equals(mTransferType)) {
            startTransferProcess(mwaitProcessItemList);
        } else if ("backup".equals(mTransferType)) {
            mHandler.sendEmptyMessage(50);
        }
    }

    private void initData() {
        if (mExpandablelistview != null) {
            mExpandablelistview.setVisibility(View.VISIBLE);
        }
        if (mTransferEmptyTv != null) {
            mTransferEmptyTv.setVisibility(View.GONE);
        }
        // Each selected key gets one item with state 6, plus a display name and a local file path
        // resolved by Utils from that key.
        for (int i = 0; i < mSelectedArrayList.size(); i++) {
            TransferItem transferItem = new TransferItem();
            String itemType = mSelectedArrayList.get(i);
            String itemName = Utils.getTransferName(this, mSelectedArrayList.get(i));
            String filePath = Utils.getTransferFilePath(this, mSelectedArrayList.get(i));
            transferItem.setItemType(itemType);
            transferItem.setItemName(itemName);
            transferItem.setFilePath(filePath);
            transferItem.setState(6);
            mTransferItemList.add(transferItem);
            mwaitProcessItemList.add(transferItem);
        }
        // Group 0 is labelled as in progress and group 1 as processed, for whichever transfer type
        // is active.
        mGroupList = new ArrayList<String>();
        if ("restore".equals(mTransferType)) {
            mGroupList.add(getString(R.string.in_processing_restore));
            mGroupList.add(getString(R.string.processed_restore));
        } else if ("backup".equals(mTransferType)) {
            mGroupList.add(getString(R.string.in_processing_backup));
            mGroupList.add(getString(R.string.processed_backup));
        }
        //第二组为空项
        mChildList = new ArrayList<ArrayList<TransferItem>>();
        // Group 0 is the mTransferItemList object itself, not a copy, and group 1 starts empty.
        mChildList.add(mTransferItemList);
        mChildList.add(new ArrayList<TransferItem>());
    }

    /**
     * Called after a backup finishes; sets each item's file size and record count from the freshly
     * written files, then passes the list to startTransferProcess.
     */
    public void startTransfer() {
        if (mwaitProcessItemList == null || mwaitProcessItemList.size() == 0) {
            MyLogger.logI("XCloud", "startTransfer mwaitProcessItemList is empty");
            return;
        }
        for (int i = 0; i < mSelectedArrayList.size(); i++) {
            String type = mSelectedArrayList.get(i);
            TransferItem item = mwaitProcessItemList.get(i);
            if (item == null) {
                MyLogger.logI("XCloud", "item is null");
                continue;
            }
            // SparseIntArray.get returns 0 for a missing key, and any exception from the type
            // lookup also leaves the count at 0.
            SparseIntArray mapItemCount = XCloudApplications.getItemCountMap();
            int number = 0;
            try {
                int currentTypeNumber = Utils.getCurrentTypeNumber(type);
                number = mapItemCount.get(currentTypeNumber);
            } catch (Exception e) {

            }
            MyLogger.logI("XCloud", "type:" + type + " number:" + number);
            File file = new File(item.getFilePath());
            // A missing file gets size -1 and count 0; with count 0, a backup whose MD5 matches
            // the cloud finishes with state 3 rather than 4.
            if (!file.exists()) {
                item.setFileSize(-1);
                item.setNumber(0);
                MyLogger.logI("XCloud", "file not exist");
            } else {
                item.setFileSize(file.length());
                item.setNumber(number);
            }
        }
        startTransferProcess(mwaitProcessItemList);
    }


    /**
     * Decides what each item needs from its state and the cached cloud entry for its type.
     * Example: a backup item with count 12 whose local MD5 equals the cloud MD5 gets state 4 and
     * is finished without uploading. If the MD5 differs, it gets kind 1 and is uploaded. A restore
     * item whose cloud count is 0 gets state 3 and is finished.
     */
    private void startTransferProcess(ArrayList<TransferItem> processList) {
        MyLogger.logI("XCloud", "startTransferProcess");
        if (processList == null || processList.size() == 0) {
            MyLogger.logI("XCloud", "startTransferProcess processList is null");
            return;
        }
        // A cache shared across the application; onGetResult replaces it after each successful
        // upload.
        HashMap<String, CloudInfo> mCloudMap = XCloudApplications.getmCloudMap();
        MyLogger.logI("XCloud", "mCloudMap():" + mCloudMap);
        for (int i = 0; i < processList.size(); i++) {
            TransferItem item = processList.get(i);
            // Items in state 2 are not retried here, only redrawn; a retry goes through
            // onTryAgainListener.
            if (item.getState() == 2) {
                updateListForInprocess();
                continue;
            }
            // State 5 means a restore thread is already running for this item.
            if (item.getState() == 5) {
                MyLogger.logI("XCloud", item.getItemName() + " is recoverying");
                continue;
            }
            // Items in states 1, 3 and 4 are skipped, so a second pass over the list does not
            // start them again.
            if (item.getState() == 1 || item.getState() == 3 || item.getState() == 4) {
                continue;
            }
            if (mCloudMap != null) {
                CloudInfo ci = mCloudMap.get(item.getItemType());
                MyLogger.logI("XCloud", "ci:" + ci);
                if (ci != null) {
                    MyLogger.logI("XCloud", "ci count:" + ci.getCount() + " ci md5:"
                            + ci.getMd5() + " local md5:" + Utils.getFileMd5(item.getFilePath()));
                    // A restore from a cloud entry that holds no records has nothing to fetch, so
                    // the item finishes with state 3.
                    if ("restore".equals(mTransferType) && ci.getCount() == 0) {
                        item.setState(3);
                        updateListForFinished(item);
                        continue;
                    }
                    // When the local file's MD5 matches the cloud's, a backup skips the upload and
                    // a restore skips the download and restores straight from the local file using
                    // kind 3.
                    if (ci.getMd5().equals(Utils.getFileMd5(item.getFilePath()))) {
                        MyLogger.logI("XCloud", "file is the latest or not exist number:"
                                + item.getNumber());
                        if ("backup".equals(mTransferType)) {
                            if (item.getNumber() == 0) {
                                item.setState(3);
                            } else {
                                item.setState(4);
                            }
                            updateListForFinished(item);
                        } else if ("restore".equals(mTransferType)) {
                            // The cloud count becomes the denominator that onRestoreProcess uses
                            // for the percentage.
                            item.setNumber(ci.getCount());
                            item.setKind(3);
                            item.setState(5);
                            startSingleItemRestore(item);
                        }
                        continue;
                    }
                    // When the MD5s differ, the file is uploaded with kind 1 or downloaded with
                    // kind 2; onTryAgainListener uses this kind to repeat the same step.
                    if ("backup".equals(mTransferType)) {
                        item.setKind(1);
                        item.setState(6);
                        Utils.xCloudUploadFile(this, mYunDataStore, item);
                    } else if ("restore".equals(mTransferType)) {
                        item.setNumber(ci.getCount());
                        item.setKind(2);
                        item.setState(6);
                        Utils.xCloudDownloadFile(this, mYunDataStore, item);
                    }
                } else {
                    // The cache has no entry for this type. A backup uploads anyway, and a restore
                    // looks for data under the legacy key.
                    if ("backup".equals(mTransferType)) {
                        item.setKind(1);
                        item.setState(6);
                        Utils.xCloudUploadFile(this, mYunDataStore, item);
                    } else if ("restore".equals(mTransferType)) {
                        if (existOldData(item)) {
                            MyLogger.logI("XCloud", "exist old data");
                            // A fixed 100 serves as the progress denominator because no cloud
                            // count is known; for example, 40 restored records show as 40%.
                            item.setNumber(100);
                            item.setKind(3);
                            item.setState(5);
                            startSingleItemRestore(item);
                        } else {
                            item.setState(3);
                            updateListForFinished(item);
                        }
                    }
                }
            } else {
                // With no cloud cache at all, a backup still uploads but keeps its current state,
                // and a restore finishes with state 3.
                if ("backup".equals(mTransferType)) {
                    item.setKind(1);
                    Utils.xCloudUploadFile(this, mYunDataStore, item);
                } else if ("restore".equals(mTransferType)) {
                    MyLogger.logI("XCloud", "TRANSFER_NOT_EXIST");
                    item.setState(3);
                    updateListForFinished(item);
                }
            }
        }
    }


    /**
     * Only the seven listed keys start a restore thread and move to state 5; any other key leaves
     * the item unchanged and starts nothing.
     */
    private void startSingleItemRestore(TransferItem transferItem) {
        String itemType = transferItem.getItemType();
        MyLogger.logI("XCloud", "startSingleItemRestore type:" + itemType);
        if ("contacts_new".equals(itemType)) {
            contactRestoreThread = new XCloudRestoreThread(this, transferItem);
            contactRestoreThread.start();
            contactRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("message_new".equals(itemType)) {
            smsRestoreThread = new XCloudRestoreThread(this, transferItem);
            smsRestoreThread.start();
            smsRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("callRecording_new".equals(itemType)) {
            calllogRestoreThread = new XCloudRestoreThread(this, transferItem);
            calllogRestoreThread.start();
            calllogRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("calendar".equals(itemType)) {
            calendarRestoreThread = new XCloudRestoreThread(this, transferItem);
            calendarRestoreThread.start();
            calendarRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("browser_new".equals(itemType)) {
            bookmarkRestoreThread = new XCloudRestoreThread(this, transferItem);
            bookmarkRestoreThread.start();
            bookmarkRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("fmradio".equals(itemType)) {
            fmradioRestoreThread = new XCloudRestoreThread(this, transferItem);
            fmradioRestoreThread.start();
            fmradioRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        } else if ("notebook".equals(itemType)) {
            notebookRestoreThread = new XCloudRestoreThread(this, transferItem);
            notebookRestoreThread.start();
            notebookRestoreThread.setOnRestoreDoneListener(this);
            transferItem.setState(5);
        }
    }

    /**
     * Retry path for kind 4: reruns the backup for this one type, and its completion reaches
     * onFinishBackup, which reprocesses the whole list.
     */
    private void startSingleItemBackup(TransferItem item) {
        item.setState(7);
        item.setKind(4);
        ArrayList<String> singleItemList = new ArrayList<String>();
        singleItemList.add(item.getItemType());
        XCloudBackupThread singleItemBackupThread = new XCloudBackupThread(this, mBackupFolderPath,
                Utils.getBackUpComposerList(this, mBackupFolderPath, singleItemList));
        singleItemBackupThread.start();
        singleItemBackupThread.setOnBackupDoneListner(this);
    }

    /**
     * A cancelled or failed restore puts the item in state 2 and leaves it in place; only a
     * successful one gets state 1 and goes to updateListForFinished.
     */
    @Override
    public void onFinishRestore(boolean result, TransferItem item) {
        MyLogger.logI("XCloud", "onfinishrestore result:" + result);
        if (item.getCancleRecovery()) {
            item.setState(2);
            updateListForInprocess();
        } else {
            if (!result) {
                item.setState(2);
                updateListForInprocess();
            } else {
                item.setState(1);
                updateListForFinished(item);
            }
        }
    }

    /**
     * The percentage is process divided by the item's count; for example, 30 of 120 records gives
     * 25 and the text "30/120".
     */
    @Override
    public void onRestoreProcess(int process, TransferItem item) {
        int percent = (int) (1.0 * process / item.getNumber() * 100);
        item.setProcess(percent);
        item.setProcessDesc(process + "/" + item.getNumber());
        item.setState(5);
        updateListForInprocess();
    }

    /**
     * A null result finishes the item with state 3. Error 0 finishes it with state 1 and refreshes
     * the cloud cache. Any other error sets state 2, which allows a retry.
     */
    @Override
    public void onUploadResult(HttpResult result, TransferItem item) {
        if (result == null) {
            MyLogger.logI("XCloud", "upload result is null");
            item.setState(3);
            updateListForFinished(item);
            return;
        }
        MyLogger.logI("XCloud", item.getItemType() + " xcloud upload result:" + result.mErrorNo + "number:" + item.getNumber());
        if (result.mErrorNo == 0) {
            item.setState(1);
            updateListForFinished(item);
            // Refresh the cached cloud info after a successful upload
            XCloudInfo xCloudInfo = new XCloudInfo(mYunDataStore);
            xCloudInfo.setGetCloudInfoListener(this);
            xCloudInfo.getCloudInfo();
        } else {
            item.setState(2);
            updateListForInprocess();
            // Only error -5 together with status 23 shows the version toast; other failures show
            // no message.
            if (result.mErrorNo == -5 && result.getStatus() == 23) {
                Utils.showToast(this, getString(R.string.version_code_too_low));
            }
        }
        // The empty view is shown only when both adapter groups are empty.
        if ((mTransferExpandableAdapter.getChildList().get(0).size() == 0) && (mTransferExpandableAdapter.getChildList().get(1).size() == 0)) {
            mTransferEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mTransferEmptyTv.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the progress text so it never reaches the full size before the result callback
     * arrives. Example: size 250000 and process 250000 give a percent of 100, capped to 99; the
     * process becomes 237500 and is shown as 237 of 250 kilobytes. Another example: size 1500 and
     * process 1400 give 93%, but both values divide down to 1, the shown value drops to 0 and the
     * percent is forced to 0.
     */
    @Override
    public void onUploadProcess(long process, TransferItem item) {
        long localFileSize = item.getFileSize();
        MyLogger.logI("XCloud", "localfilesize:" + localFileSize + " process:" + process);
        int percent = (int) (1.0 * process / localFileSize * 100);
        if (percent > 99) {
            percent = 99;
        }
        // Once the byte count reaches the file size, it is held at 95% of the size until the
        // upload result arrives.
        if (process >= localFileSize) {
            process = 95 * localFileSize / 100;
        }
        String filePure;
        String fileAll;
        if (process >= 1000) {
            process = process / 1000;
            localFileSize = localFileSize / 1000;
            // After integer division the shown value could equal the total, so it is reduced by
            // one and never goes below 0.
            if (process == localFileSize) {
                process = process - 1;
                if (process <= 0) {
                    process = 0;
                }
            }
            filePure = process + getString(R.string.kilo_bytes);
            fileAll = localFileSize + getString(R.string.kilo_bytes);
        } else {
            filePure = process + getString(R.string.bytes);
            fileAll = localFileSize + getString(R.string.bytes);
        }
        // A shown count of zero forces the bar to 0, even if the raw percentage is higher.
        if (process == 0) {
            item.setProcess(0);
        } else {
            item.setProcess(percent);
        }
        item.setProcessDesc(filePure + "/" + fileAll);
        item.setState(6);
        updateListForInprocess();
    }

    @Override
    public void onDownloadResult(HttpResult result, TransferItem item) {
        MyLogger.logI("XCloud", item.getItemType() + " xcloud download result:" + result.mErrorNo);
        updateDownloadResult(result, item);
    }

    @Override
    public void onDownloadProcess(long process, TransferItem item, long cloudFileSize) {
        MyLogger.logI("XCloud", "onDownloadProcess cloudFileSize:" + cloudFileSize + " process:" + process);

        updateDownloadProcess(process, cloudFileSize, item);

    }

    /**
     * On success the application-wide cloud map is replaced by the new result; an error or a null
     * map keeps the previous cache.
     */
    @Override
    public void onGetResult(HttpResult result) {
        if (result.mErrorNo == 0) {
            HashMap map = (HashMap) result.getResultObject();
            if (map != null) {
                XCloudApplications.setmCloudMap(map);
            }
        }
    }

    /**
     * The kind recorded earlier picks the step to repeat: 1 upload, 2 download, 3 local restore, 4
     * local backup. Any other kind does nothing.
     */
    @Override
    public void onTryAgainListener(TransferItem item) {
        if (item.getKind() == 1) {
            Utils.xCloudUploadFile(this, mYunDataStore, item);
        } else if (item.getKind() == 2) {
            Utils.xCloudDownloadFile(this, mYunDataStore, item);
        } else if (item.getKind() == 3) {
            startSingleItemRestore(item);
        } else if (item.getKind() == 4) {
            startSingleItemBackup(item);
        }
    }

    /**
     * Returns true only if some item is in state 6 or 5 and child group 0 is not empty; the loop
     * stops at the first such item.
     */
    public boolean isRunningProcess() {
        boolean isRunning = false;
        if (mwaitProcessItemList == null || mwaitProcessItemList.size() == 0) {
            isRunning = false;
            MyLogger.logI("XCloud", "----------isRunning:" + isRunning);
            return isRunning;
        }
        for (int i = 0; i < mwaitProcessItemList.size(); i++) {
            TransferItem item = mwaitProcessItemList.get(i);
            MyLogger.logI("XCloud", "-------item name:" + item.getItemName() + "item state:" + item.getState());
            if (item.getState() == 6
            || item.getState() == 5) {
                if (mChildList.get(0) != null && mChildList.get(0).size() != 0) {
                    isRunning = true;
                }
                break;
            }
        }
        MyLogger.logI("XCloud", "----------isRunning:" + isRunning);
        return isRunning;
    }

    /**
     * Items still pending are reset to -1, so startTransferProcess compares them with the cloud
     * again, or set to 2 if the backup failed, so they are only redrawn. Items in states 1, 3 and
     * 4 keep their result.
     */
    @Override
    public void onFinishBackup(boolean isSuccess) {
        if (mwaitProcessItemList != null) {
            for (TransferItem t :
                    mwaitProcessItemList) {
                if (t.getState() == 1 || t.getState() == 3 || t.getState() == 4) {
                    continue;
                }
                t.setState(-1);
                if (!isSuccess) {
                    t.setState(2);
                }
            }
        }
        startTransfer();
    }


    /**
     * A blank folder starts nothing and leaves every item in state 6. Otherwise a single thread
     * backs up all selected types, and every item is marked state 7 with kind 4, so a retry reruns
     * the backup for that type.
     */
    private void startPersonalDataBackup(String folderName) {
        MyLogger.logI("XCloud", "startPersonalDataBackup");
        if (folderName != null && !folderName.trim().equals("")) {
            xcloudBackupThread = new XCloudBackupThread(ExpandTransferActivity.this, folderName,
                    Utils.getBackUpComposerList(this, folderName, mSelectedArrayList));
            xcloudBackupThread.start();
            xcloudBackupThread.setOnBackupDoneListner(ExpandTransferActivity.this);
            if (mwaitProcessItemList != null) {
                for (TransferItem t : mwaitProcessItemList) {
                    t.setState(7);
                    t.setKind(4);
                }
            }
        } else {
            MyLogger.logI("XCloud", "folderName is empty");
        }
    }

    /**
     * The adapter's updateChildList receives the item before the refresh is posted.
     */
    private void updateListForFinished(TransferItem item) {
        mTransferExpandableAdapter.updateChildList(item);
        updateListView();
    }

    private void updateListForInprocess() {
        updateListView();
    }

    /**
     * Callbacks may arrive off the UI thread, so the refresh is posted as message 30 rather than
     * run directly.
     */
    private void updateListView() {
        mHandler.sendEmptyMessage(30);
    }

    /**
     * Does nothing if initViews returned before binding the views.
     */
    public void showEmptyView() {
        MyLogger.logI("XCloud", "showEmptyView");
        if (mExpandablelistview != null && mTransferEmptyTv != null) {
            mExpandablelistview.setVisibility(View.GONE);
            mTransferEmptyTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the same capping and kilobyte rules as onUploadProcess, but measures against the cloud
     * file size passed in by the download callback.
     */
    private void updateDownloadProcess(long process, long cloudFileSize, TransferItem item) {
        MyLogger.logI("XCloud", "updateDownloadProcess: process:" + process + " cloudFileSize:" + cloudFileSize);
        int percent = (int) (1.0 * process / cloudFileSize * 100);
        if (percent > 99) {
            percent = 99;
        }
        if (process >= cloudFileSize) {
            process = 95 * cloudFileSize / 100;
        }
        String filePure;
        String fileAll;
        if (process >= 1000) {
            process = process / 1000;
            cloudFileSize = cloudFileSize / 1000;
            if (process == cloudFileSize) {
                process = process - 1;
                if (process <= 0) {
                    process = 0;
                }
            }
            filePure = process + getString(R.string.kilo_bytes);
            fileAll = cloudFileSize + getString(R.string.kilo_bytes);
        } else {
            filePure = process + getString(R.string.bytes);
            fileAll = cloudFileSize + getString(R.string.bytes);
        }
        if (process == 0) {
            item.setProcess(0);
        } else {
            item.setProcess(percent);
        }
        item.setProcessDesc(filePure + "/" + fileAll);
        item.setState(6);
        updateListForInprocess();
    }

    /**
     * A successful download sets state 1 and starts the local restore, which reports through
     * onFinishRestore; a failed download sets state 2, which allows a retry with kind 2.
     */
    private void updateDownloadResult(HttpResult result, TransferItem item) {
        if (result.mErrorNo == 0) {
            item.setState(1);
            startSingleItemRestore(item);
        } else {
            item.setState(2);
            updateListForInprocess();
        }
        if ((mTransferExpandableAdapter.getChildList().get(0).size() == 0) && (mTransferExpandableAdapter.getChildList().get(1).size() == 0)) {
            mTransferEmptyTv.setVisibility(View.VISIBLE);
        } else {
            mTransferEmptyTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.tv_left:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    // Checks whether the cloud holds data stored under the legacy type keys
    private boolean existOldData(TransferItem item) {
        // Only the browser, call recording, contacts and message types have a legacy key; every
        // other type returns false.
        String type = item.getItemType();
        HashMap<String, CloudInfo> mCloudMap = XCloudApplications.getmCloudMap();
        if (mCloudMap != null) {
            CloudInfo ci = null;
            if ("browser_new".equals(type) || "browser".equals(type)) {
                ci = mCloudMap.get("browser");
            } else if ("callRecording_new".equals(type) || "callRecording".equals(type)) {
                ci = mCloudMap.get("callRecording");
            } else if ("contacts_new".equals(type) || "contacts_old".equals(type)) {
                ci = mCloudMap.get("contacts_old");
            } else if ("message_new".equals(type) || "message".equals(type)) {
                ci = mCloudMap.get("message");
            }
            if (ci != null) {
                return true;
            }
        }
        return false;
    }
}
