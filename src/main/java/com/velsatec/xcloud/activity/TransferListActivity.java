/*
 * Runs and displays a backup or restore pass over a list of selected data types, shown as two
 * expandable groups: items still in progress and items already handled. initViews builds one
 * TransferItem per selected type from the intent, or reuses the type, selection and lists that
 * onPause stored in Utils and XCloudApplications. Once TransferService is bound, the activity
 * starts the pass. The service then reports progress and results through the listener callbacks
 * here. Each callback sets the item's state and kind, may hand the item to the adapter's
 * updateChildList, records TransferItemStatus entries and per-type running flags in
 * XCloudApplications, and refreshes the list through mHandler.
 */
package com.velsatec.xcloud.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.ad.ADItem;
import com.velsatec.xcloud.ad.ADType;
import com.velsatec.xcloud.ad.AdEntity;
import com.velsatec.xcloud.ad.AdLoadCallback;
import com.velsatec.xcloud.ad.AdPool;
import com.velsatec.xcloud.ad.NativeAdPool;
import com.velsatec.xcloud.adapter.TransferExpandableAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.SDCardReceiver;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferItemStatus;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.model.TransferServiceProcessListener;
import com.velsatec.xcloud.receiver.NetLinkedReceiver;
import com.velsatec.xcloud.receiver.WifiBackupRestoreReceiver;
import com.transsion.core.utils.NetUtil;
import com.transsion.tudcui.TUDC;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as the click handler for the back button, as the adapter's retry listener, and as the
 * TransferService progress and result listener registered in onServiceConnected.
 */
public class TransferListActivity extends AllBaseActivity implements View.OnClickListener,TransferExpandableAdapter.TryAgainListener,TransferServiceProcessListener {
    public static final String TRANSFER_ACTION = "com.velsatec.xcloud.transfer";
    private WifiBackupRestoreReceiver mWifiBackupRestoreReceiver;
    /**
     * Children of the first group. It holds the same TransferItem objects as mwaitProcessItemList,
     * so a state change made through one list is visible through the other.
     */
    private ArrayList<TransferItem> mTransferItemList;
    /**
     * Index 0 is the in-progress group and index 1 the handled group, matching the order of the
     * headers in mGroupList.
     */
    private ArrayList<ArrayList<TransferItem>> mChildList;
    private ArrayList<String> mGroupList;
    /**
     * Items the pass works on, one per entry of mSelectedArrayList and in the same order;
     * updateData relies on that alignment.
     */
    private ArrayList<TransferItem> mwaitProcessItemList;
    /**
     * Type keys chosen for transfer; each one becomes an item's type and is used as the key into
     * the cloud map and the running map.
     */
    private ArrayList<String> mSelectedArrayList;
    private TextView mTransferEmptyTv;
    /**
     * Holds "backup", "restore" or nothing; every branch in the transfer logic compares against
     * these two literals, so any other value starts nothing.
     */
    String mTransferType = null;
    private UserAccount mUser;
    /**
     * True only when the launching intent itself carried a transfer type. onServiceConnected
     * starts a pass only when this is set, so a screen rebuilt from saved state just shows the
     * lists.
     */
    private boolean isClickBackupOrRestoreBtn = false;
    /**
     * startPersonalDataBackup refuses to run when this path is null or blank.
     */
    private String mBackupFolderPath = null;
    private ExpandableListView mExpandablelistview;
    private TransferExpandableAdapter mTransferExpandableAdapter;
    private ImageView mBackBtn;
    /**
     * Registered with NetLinkedReceiver once a "wlan" item finishes during a restore;
     * haveWatchNetWork records that so onDestroy unregisters only after a registration.
     */
    private NetWorkWatcher netWorkWatcher = new NetWorkWatcher();
    private boolean haveWatchNetWork = false;

    /**
     * Kept as a field so onDestroy can unregister the same listener instance that
     * registerSDCardListener added.
     */
    SDCardReceiver.OnSDCardStatusChangedListener mSDCardListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xcloud_transfer);
        MyLogger.logI("XCloud", "TransferListActivity onCreate");
        // Listens for the two wifi backup/restore result broadcasts for as long as the activity
        // lives; onDestroy removes the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.BACKUP_RESULT");
        intentFilter.addAction("android.net.wifi.RESTORE_RESULT");

        mWifiBackupRestoreReceiver = new WifiBackupRestoreReceiver();
        registerReceiver(mWifiBackupRestoreReceiver, intentFilter);

        // Views and list data must exist before binding, because onServiceConnected builds the
        // adapter from mGroupList and mChildList and attaches it to mExpandablelistview.
        initViews();
        registerSDCardListener();
        bindService(new Intent(TransferListActivity.this, TransferService.class),
                mTransferConnection, Context.BIND_AUTO_CREATE);

        // The pool must exist before either ad loader runs, since both request ads from it
        // immediately.
        adPool = new NativeAdPool(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            // Backup screens always request ads. Restore screens request them only when NetUtil
            // reports a connected network whose type is not -101; otherwise NetWorkWatcher may
            // request them later.
            String type = intent.getStringExtra("transfer_type");
            if ("backup".equals(type)) {
                loadBackupAd();
            } else if ("restore".equals(type)) {
                if (NetUtil.checkNetworkState()) {
                    if (NetUtil.getNetworkType() != -101) {
                        loaRestoredAd();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initViews creates mUser only when the intent is non-null, so this covers a null intent
        // before the login check below dereferences it.
        if (mUser == null) {
            mUser = new UserAccount(this);
        }
        // xos builds treat a null user credential as logged out, and other builds ask
        // TUDC.isLogin(). Either way a logged-out user gets the empty view. Nothing here shows the
        // list again once the user is logged in.
        if (XCloudApplications.xos) {
            if (mUser.getUserCredential() == null) {
                showEmptyView(true);
            }
        } else {
            if (!TUDC.isLogin()) {
                showEmptyView(true);
            }
        }

    }

    private AdPool adPool;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate and later callbacks registered: the wifi receiver, the SD card
        // listener, the service binding, the ad pool and, only if it was registered, the network
        // watcher.
        unregisterReceiver(mWifiBackupRestoreReceiver);
        SDCardReceiver.getInstance().unRegisterOnSDCardChangedListener(mSDCardListener);
        unbindService(mTransferConnection);
        if (adPool != null) {
            adPool.destroy();
        }
        if (haveWatchNetWork) {
            NetLinkedReceiver.unregister(this);
        }
    }

    private void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            mTransferType = intent.getStringExtra("transfer_type");
            mSelectedArrayList = intent.getStringArrayListExtra(
                    "checked_item_list");
            // The flag is decided from the intent's own extra, before the fallback below may fill
            // mTransferType from saved state.
            if (!TextUtils.isEmpty(mTransferType)) {
                isClickBackupOrRestoreBtn = true;
            } else {
                isClickBackupOrRestoreBtn = false;
            }
            // When the intent lacks a type or a selection, the lists, type and selection saved by
            // onPause are used instead. Non-null cached lists make initGroupListData and
            // initChildListData skip building, so mwaitProcessItemList stays empty and no new
            // transfer starts.
            if (TextUtils.isEmpty(mTransferType) || mSelectedArrayList == null) {
                MyLogger.logI("XCloud", "mTransferType and mSelectedArrayList is empty");
                mChildList = XCloudApplications.getInstance().getChildList();
                mGroupList = XCloudApplications.getInstance().getGroupList();
                MyLogger.logI("XCloud", "mChildList1: " + mChildList);
                mTransferType = Utils.getTransferType(this);
                mSelectedArrayList = Utils.getTransferList(this);
            }
            MyLogger.logI("XCloud", "mTransferType:" + mTransferType + " mSelectedArrayList:" + mSelectedArrayList);
            mUser = new UserAccount(this);
            mBackupFolderPath = Utils.getBackupStoragePath(this);
            // Fresh lists on every creation; only the cached mChildList and mGroupList carry items
            // across activity instances.
            mTransferItemList = new ArrayList<TransferItem>();
            mwaitProcessItemList = new ArrayList<TransferItem>();
            mTransferEmptyTv = (TextView) findViewById(R.id.empty_view);
            mBackBtn = (ImageView) findViewById(R.id.tv_left);
            mBackBtn.setOnClickListener(this);
            mExpandablelistview = (ExpandableListView) findViewById(R.id.expandablelistview);
            mExpandablelistview.setGroupIndicator(null);
            // Returning true consumes group clicks, so a group cannot be collapsed;
            // onServiceConnected expands every group once.
            mExpandablelistview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                                        long id) {
                                return true;
                            }
                        }
            );

            // An empty type means there is nothing to show, which can still happen after the
            // fallback when no saved type exists.
            if (TextUtils.isEmpty(mTransferType)) {
                showEmptyView(true);
            } else {
                showEmptyView(false);
                initGroupListData();
                initChildListData();
            }
        } else {
            showEmptyView(true);
            isClickBackupOrRestoreBtn = false;
        }
    }

    private void initGroupListData() {
        // Cached headers from XCloudApplications are reused as they are. Otherwise two headers are
        // added for the current type, in-progress first and handled second, and a type other than
        // backup or restore leaves the list empty.
        if (mGroupList != null) {
            MyLogger.logI("XCloud", "mGroupList is not empty");
        } else {
            mGroupList = new ArrayList<String>();
            if ("restore".equals(mTransferType)) {
                mGroupList.add(getString(R.string.in_processing_restore));
                mGroupList.add(getString(R.string.processed_restore));
            } else if ("backup".equals(mTransferType)) {
                mGroupList.add(getString(R.string.in_processing_backup));
                mGroupList.add(getString(R.string.processed_backup));
            }
        }
    }

    private void initChildListData() {
        // Cached children are reused as they are, without adding anything to mTransferItemList or
        // mwaitProcessItemList.
        if (mChildList != null) {
            MyLogger.logI("XCloud", "mChildList2: " + mChildList);
            MyLogger.logI("XCloud", "mChildList  is not empty");
        } else {
            // Builds one item per selected type, with a display name and a file path resolved
            // through Utils.
            int size = mSelectedArrayList.size();
            for (int i = 0; i < size; i++) {
                TransferItem item = new TransferItem();
                String itemType = mSelectedArrayList.get(i);
                String itemName = Utils.getTransferName(TransferListActivity.this,
                        mSelectedArrayList.get(i));
                String filePath = Utils.getTransferFilePath(TransferListActivity.this,
                        mSelectedArrayList.get(i));
                long fileSize = 0;
                // A missing local file gives a size of 0 here, whereas updateData records -1 for
                // the same case.
                File file = new File(filePath);
                if (file.exists()) {
                    fileSize = file.length();
                }
                item.setFileSize(fileSize);
                item.setItemType(itemType);
                item.setItemName(itemName);
                item.setFilePath(filePath);
                // Every new item starts in state 6; later code moves it to 3, 4, 5, 8, 9 or 10
                // depending on the checks in startTransferProcess.
                item.setState(6);
                mTransferItemList.add(item);

                // The same object is added to both lists, so later state changes reach the
                // displayed group without copying.
                mwaitProcessItemList.add(item);
            }
            // The handled group starts empty and is filled only through the adapter's
            // updateChildList.
            mChildList = new ArrayList<ArrayList<TransferItem>>();
            mChildList.add(mTransferItemList);
            mChildList.add(new ArrayList<TransferItem>());
            MyLogger.logI("XCloud", "mChildList3: " + mChildList);
        }
    }

    /**
     * Refreshes each waiting item's file size and record count, then runs startTransferProcess on
     * them. It does nothing when no items are waiting, which is the case after a rebuild from
     * cached lists.
     */
    public void updateData() {
        if (mwaitProcessItemList != null && mwaitProcessItemList.size() != 0) {
            int size = mSelectedArrayList.size();
            SparseIntArray itemCountMap = XCloudApplications.getItemCountMap();
            for (int i = 0; i < size; i++) {
                String type = mSelectedArrayList.get(i);
                // Relies on mwaitProcessItemList having at least as many items as
                // mSelectedArrayList, in the same order, as initChildListData creates them.
                TransferItem item = mwaitProcessItemList.get(i);
                if (item == null) {
                    MyLogger.logI("XCloud", "item is null");
                    continue;
                }
                int numbers = 0;
                // The count comes from the shared count map, keyed by the number Utils maps the
                // type to; any exception from that lookup leaves the count at 0.
                try {
                    numbers = itemCountMap.get(Utils.getCurrentTypeNumber(type));
                } catch (Exception e) {
                }
                MyLogger.logI("XCloud", "type:" + type + " number:" + numbers);
                File file = new File(item.getFilePath());
                // -1 marks a local file that does not exist at the moment of the refresh.
                long fileSize = -1;
                if (file.exists()) {
                    fileSize = file.length();
                }
                item.setFileSize(fileSize);
                item.setNumber(numbers);
            }
            startTransferProcess(mwaitProcessItemList);
        } else {
            MyLogger.logI("XCloud", "startTransfer mwaitProcessItemList is empty");
        }
    }

    /**
     * Decides, item by item, whether to upload, download, restore from the local file, or mark the
     * item handled. The decision uses the transfer type, whether the local file exists, and the
     * server's CloudInfo for the type (count and md5). Example: for a restore whose CloudInfo has
     * count 0, the item gets state 3, goes to the handled group and is recorded as downloaded and
     * restored.
     */
    private void startTransferProcess(ArrayList<TransferItem> processList) {
        MyLogger.logI("XCloud", "startTransferProcess");
        if (processList == null || processList.size() == 0) {
            MyLogger.logI("XCloud", "startTransferProcess processList is null");
            return;
        }
        HashMap<String, CloudInfo> CloudMap = XCloudApplications.getmCloudMap();
        MyLogger.logI("XCloud", "mCloudMap():" + CloudMap);
        int size = processList.size();
        for (int i = 0; i < size; i++) {
            TransferItem item = processList.get(i);
            // A backup whose local file is missing cannot be uploaded, so it is closed at once
            // with state 10 and recorded as a successful backup and upload.
            if("backup".equals(mTransferType) && !new File(item.getFilePath()).exists()){
                item.setState(10);
                //放到已处理的列表中
                updateListForFinished(item);
                // Clearing the running flag marks the type as no longer in progress; the map may
                // be absent, hence the null check.
                if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                    XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                }
                saveBackAndUploadState(item);
                continue;
            }
            if (CloudMap != null) {
                CloudInfo ci = CloudMap.get(item.getItemType());
                MyLogger.logI("XCloud", "ci:" + ci);
                if (ci != null) {
                    // The local md5 is compared with the md5 the server reports for this type to
                    // decide whether the file changed.
                    String localMd5 = Utils.getFileMd5(item.getFilePath());
                    String serverMd5 = ci.getMd5();

                    MyLogger.logI("XCloud","" + item.getItemType() + "ci count:" + ci.getCount() +
                            " ci md5:" + serverMd5 + " local md5:" + localMd5);
                    if ("restore".equals(mTransferType)
                            && ci.getCount() == 0) {
                        item.setState(3);
                        //放到已处理的列表中
                        updateListForFinished(item);
                        if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                            XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                        }
                        saveDownloadAndRestoreState(item);
                        continue;
                    }
                    //说明md5不相等，file改变了
                    if (!TextUtils.equals(ci.getMd5(),Utils.getFileMd5(item.getFilePath())) &&  !(localMd5 != null && serverMd5 != null && localMd5.contains(serverMd5))
                            ) {
                        // Changed data is uploaded for a backup (kind 1, state 8) or downloaded
                        // for a restore (kind 2, state 9). For a restore, the expected record
                        // count comes from the server.
                        if ("backup".equals(mTransferType)) {
                            item.setKind(1);
                            item.setState(8);
                            TransferListCallback.getInstance().uploadData(this, item);
                        } else if ("restore".equals(mTransferType)) {
                            item.setNumber(ci.getCount());
                            item.setKind(2);
                            item.setState(9);
                            TransferListCallback.getInstance().downloadData(this, item);
                        }
                    } else {
                        MyLogger.logI("XCloud", "file is the latest or not exist" +
                                " number:" + item.getNumber() + item.getItemType());
                        // An unchanged backup has nothing to upload, so it is closed with state 4
                        // and recorded as backed up and uploaded.
                        if ("backup".equals(mTransferType)) {
                            item.setState(4);
                            //放到已处理的列表中
                            updateListForFinished(item);
                            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                            }
                            saveBackAndUploadState(item);
                        } else if ("restore".equals(mTransferType)) {
                            item.setNumber(ci.getCount());
                            item.setKind(3);
                            item.setState(5);
                            startSingleItemRestore(item);
                            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                            localItemTransferStatus.setmItemType(item.getItemType());
                            localItemTransferStatus.setmDownloadFinish(true);
                            localItemTransferStatus.setmDownloadSuccess(true);
                            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
                        }
                    }

                } else {
                    // With no server entry for this type, a backup always uploads, and a restore
                    // first looks for data stored under an older type name.
                    if ("backup".equals(mTransferType)) {
                        item.setKind(1);
                        item.setState(8);
                        TransferListCallback.getInstance().uploadData(this, item);
                    } else if ("restore".equals(mTransferType)) {
                        //服务器没有该类型时，查看旧类型名下有没有数据
                        if (existOldData(item)) {
                            MyLogger.logI("XCloud", "exist old data");
                            item.setKind(3);
                            item.setState(5);
                            startSingleItemRestore(item);
                        } else {
                            item.setState(3);
                            //放到已处理的列表中
                            updateListForFinished(item);
                            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                            }
                            saveDownloadAndRestoreState(item);
                        }
                    }
                }

            } else {
                // Without any cloud map, items are handled as if the server had no entry for their
                // type.
                if ("backup".equals(mTransferType)) {
                    item.setKind(1);
                    item.setState(8);
                    TransferListCallback.getInstance().uploadData(this, item);
                } else if ("restore".equals(mTransferType)) {
                    if (existOldData(item)) {
                        MyLogger.logI("XCloud", "exist old data");
                        item.setKind(3);
                        item.setState(5);
                        startSingleItemRestore(item);
                    } else {
                        MyLogger.logI("XCloud", "TRANSFER_NOT_EXIST");
                        item.setState(3);
                        //放到已处理的列表中
                        updateListForFinished(item);
                        if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                            XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                        }
                        saveDownloadAndRestoreState(item);
                    }

                }
            }
        }
    }

    //以下是恢复相关的
    private void startSingleItemRestore(TransferItem transferItem) {
        // Forces state 5 whatever the caller set, then hands the item to TransferListCallback to
        // restore; the outcome arrives in onRestoreResult.
        String itemType = transferItem.getItemType();
        transferItem.setState(5);
        MyLogger.logI("XCloud", "startSingleItemRestore type:" + itemType);
        TransferListCallback.getInstance().restoreData(this, transferItem);
    }

    /**
     * State 7 with kind 4 marks a local backup step; the outcome arrives in onBackupResult.
     */
    private void startSingleItemBackup(TransferItem item) {
        item.setState(7);
        item.setKind(4);
        TransferListCallback.getInstance().backupData(this, item);
    }

    /**
     * The item's kind says which step to repeat: 1 upload, 2 download, 3 restore, 4 local backup.
     * The type is then marked running again, and the first recorded status for this type whose
     * success flag for that step is false is removed.
     */
    @Override
    public void onTryAgainListener(TransferItem item) {
        //再次尝试backup 或是 restore
        if (item.getKind() == 1) {
            item.setState(8);
            TransferListCallback.getInstance().uploadData(this, item);
        } else if (item.getKind() == 2) {
            item.setState(9);
            TransferListCallback.getInstance().downloadData(this, item);
        } else if (item.getKind() == 3) {
            item.setState(7);
            startSingleItemRestore(item);
        } else if (item.getKind() == 4) {
            item.setState(5);
            startSingleItemBackup(item);
        }
        if (XCloudApplications.getInstance().getIsRunningMap() != null) {
            XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),true);
        }
        // The method returns right after a removal, so at most one entry goes and the loop never
        // continues over a list it has just changed.
        ArrayList<TransferItemStatus> transferStatusList = XCloudApplications.getInstance().getmAllItemTransferStatus();
        if (transferStatusList != null && transferStatusList.size() > 0){
            for (TransferItemStatus status : transferStatusList){
                if (status.getmItemType().equals(item.getItemType())){
                    if (item.getKind() == 1 && !status.ismUploadSuccess()){
                        transferStatusList.remove(status);
                        return;
                    } else if (item.getKind() == 2 && !status.ismDownloadSuccess()){
                        transferStatusList.remove(status);
                        return;
                    } else if (item.getKind() == 3 && !status.ismRestoreSuccess()){
                        transferStatusList.remove(status);
                        return;
                    } else if (item.getKind() == 4 && !status.ismBackupSuccess()){
                        transferStatusList.remove(status);
                        return;
                    }
                }
            }
        }
    }

    //以下是备份相关的
    private void startPersonalDataBackup(String folderPath) {
        MyLogger.logI("XCloud", "startPersonalDataBackup");
        if (folderPath != null && !folderPath.trim().equals("")) {
            if (mwaitProcessItemList != null) {
                for (TransferItem item : mwaitProcessItemList) {
                    item.setState(7);
                    item.setKind(4);
                    TransferListCallback.getInstance().backupData(this, item);
                }
            }
        } else {
            MyLogger.logI("XCloud", "folderName is empty");
        }
    }

    //以下是通用部分
    private void updateListForFinished(TransferItem item) {
        // The adapter exists only after the service connects; before that the item is not handed
        // to it, only its state changes.
        if (mTransferExpandableAdapter != null) {
            mTransferExpandableAdapter.updateChildList(item);
        }
        // A finished "wlan" restore starts watching connectivity, so NetWorkWatcher can request
        // restore ads once the network is back.
        if(item.getItemType().equals("wlan")){
            if( "restore".equals(mTransferType)){
                NetLinkedReceiver.register(TransferListActivity.this,netWorkWatcher);
                haveWatchNetWork = true;
            }
        }
        updateListView();
    }

    /**
     * Posts message 30 rather than notifying directly, so notifyDataSetChanged runs on the looper
     * mHandler was created with, whichever thread the callback ran on.
     */
    private void updateListView() {
        mHandler.sendEmptyMessage(30);
    }

    /**
     * Does nothing while either view is still null, as when initViews ran with a null intent and
     * never looked the views up.
     */
    public void showEmptyView(boolean isShowEmptyView) {
        MyLogger.logI("XCloud", "showEmptyView show:" + isShowEmptyView);
        if(mExpandablelistview != null && mTransferEmptyTv != null){
            mExpandablelistview.setVisibility(isShowEmptyView ? View.GONE : View.VISIBLE);
            mTransferEmptyTv.setVisibility(isShowEmptyView ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Message 50 starts the local backup pass and message 30 refreshes the list; other codes are
     * ignored.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 50:
                    startPersonalDataBackup(mBackupFolderPath);
                    break;
                case 30:
                    if (mTransferExpandableAdapter != null) {
                        mTransferExpandableAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    private TransferService mTransferService = null;

    /**
     * Building the adapter waits for the service connection, so list updates before it only change
     * item states.
     */
    private ServiceConnection mTransferConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("XCloud", "transfer onServiceConnected mGroupList:" + mGroupList + " mChildList:" + mChildList);
            mTransferExpandableAdapter = new TransferExpandableAdapter(TransferListActivity.this,
                    mGroupList, mChildList);
            mTransferExpandableAdapter.setTryAgainListener(TransferListActivity.this);
            mExpandablelistview.setAdapter(mTransferExpandableAdapter);
            // Expands every group once, because group clicks are consumed and the user cannot
            // expand them.
            for (int i = 0; i < mTransferExpandableAdapter.getGroupCount(); i++) {
                mExpandablelistview.expandGroup(i);
            }
            mTransferService = (((TransferService.ServiceBinder) service).getService());
            // The listener is registered before any work starts, so no result from this pass is
            // missed.
            mTransferService.setonTransferServiceProcessListener(TransferListActivity.this);
            MyLogger.logI("XCloud", "isClickBackupOrRestoreBtn:" + isClickBackupOrRestoreBtn);
            // A restore starts immediately. A backup goes through message 50, so
            // startPersonalDataBackup runs after this callback returns.
            if (isClickBackupOrRestoreBtn) {
                if ("restore".equals(mTransferType)) {
                    startTransferProcess(mwaitProcessItemList);
                } else if ("backup".equals(mTransferType)) {
                    mHandler.sendEmptyMessage(50);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Returns true when the cloud map has an entry under the older key of the item's type family:
     * browser_new and browser use "browser", callRecording_new and callRecording use
     * "callRecording", contacts_new and contacts_old use "contacts_old", message_new and message
     * use "message". Any other type, or a missing map, gives false. Example: "contacts_new" is
     * true only if "contacts_old" is present.
     */
    private boolean existOldData(TransferItem item) {
        String itemType = item.getItemType();
        boolean result = false;
        HashMap<String, CloudInfo> cloudMap = XCloudApplications.getmCloudMap();
        CloudInfo ci = null;
        if (cloudMap != null) {
            if ("browser_new".equals(itemType) || "browser".equals(itemType)) {
                ci = cloudMap.get("browser");
            } else if ("callRecording_new".equals(itemType) || "callRecording".equals(itemType)) {
                ci = cloudMap.get("callRecording");
            } else if ("contacts_new".equals(itemType) || "contacts_old".equals(itemType)) {
                ci = cloudMap.get("contacts_old");
            } else if ("message_new".equals(itemType) || "message".equals(itemType)) {
                ci = cloudMap.get("message");
            }
            if (ci != null) {
                result = true;
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        Log.i("XCloud", "existOldData:" + result);
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("XCloud", "onPause getIsRunningState:" + Utils.getIsRunningState());
        // When Utils reports nothing running, hasCheckTransferStatus is set so the shared state
        // shows the transfer check as done.
        if (!Utils.getIsRunningState()) {
            XCloudApplications.hasCheckTransferStatus = true;
        }

        // Saves the type, selection and both lists so a later start without extras can rebuild
        // this screen through the fallback in initViews.
        Utils.saveTypeAndList(TransferListActivity.this, mTransferType, mSelectedArrayList);
        XCloudApplications.getInstance().setChildList(mChildList);
        XCloudApplications.getInstance().setGroupList(mGroupList);
        MyLogger.logI("XCloud", "mChildList4: " + mChildList);
    }

    private void registerSDCardListener() {
        // Any mount change, whether mounted or not, closes the activity, with a toast only when
        // the app is in the foreground.
        mSDCardListener = new SDCardReceiver.OnSDCardStatusChangedListener() {

            @Override
            public void onSDCardStatusChanged(boolean mountStatus) {
                MyLogger.logI("XCloud", "onSDCardStatusChanged mount:" + mountStatus);
                if(Utils.isApplicationFront(TransferListActivity.this)) {
                    Utils.showToast(TransferListActivity.this, getString(R.string.storage_change));
                }
                finish();
            }
        };

        SDCardReceiver.getInstance()
                .registerOnSDCardChangedListener(mSDCardListener);
    }

    @Override
    public void onUploadResult(TransferItem item, HttpResult result) {
        MyLogger.logI("XCloud", item.getItemType() + "onUploadResult");
        if (result == null) {
            MyLogger.logI("XCloud", "upload result is null");
            item.setState(3);
            updateListForFinished(item);
            MyLogger.logI("XCloud", item.getItemType() + " false");
            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
            }
            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
            localItemTransferStatus.setmItemType(item.getItemType());
            localItemTransferStatus.setmUploadFinish(true);
            localItemTransferStatus.setmUploadSuccess(false);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
        } else {
            MyLogger.logI("XCloud", item.getItemType() + " xcloud upload result:" + result.mErrorNo + "number:" + item.getNumber());
            if (result.mErrorNo == 0) {
                item.setState(1);
                updateListForFinished(item);
                TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                localItemTransferStatus.setmItemType(item.getItemType());
                localItemTransferStatus.setmUploadFinish(true);
                localItemTransferStatus.setmUploadSuccess(true);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
            } else {
                item.setState(2);
                updateListView();
                TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                localItemTransferStatus.setmItemType(item.getItemType());
                localItemTransferStatus.setmUploadFinish(true);
                localItemTransferStatus.setmUploadSuccess(false);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
            }
            MyLogger.logI("XCloud", item.getItemType() + " false");
            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
            }
        }
    }

    @Override
    public void onUploadProcess(TransferItem item, long processed) {
        int process;
        long total = item.getFileSize();
        process = (int) ((processed * 1.0 / total) * 100);
        if (process > 99) {
            process = 99;
        }
        String processString = "";
        // A total of 0 clamps processed to 0, so the percent is forced to 0 below.
        if (processed >= total) {
            processed = total * 95 / 100;
        }
        if (processed >= 1000) {
            processed = processed / 1000;
            total = total / 1000;
            // Whole-thousand rounding can make both sides equal; showing one less keeps the text
            // from reading complete.
            if (processed == total) {
                processed = processed - 1;
                if (processed <= 0) {
                    processed = 0;
                }
            }
            processString = processed + getString(R.string.kilo_bytes) + "/" + total + getString(R.string.kilo_bytes);
        } else {
            processString = processed + getString(R.string.bytes) + "/" + total + getString(R.string.bytes);
        }
        process = processed == 0 ? 0 : process;
        item.setProcess(process);
        item.setProcessDesc(processString);
        updateListView();
    }

    @Override
    public void onDownloadResult(TransferItem item, HttpResult result) {
        MyLogger.logI("XCloud", "onDownloadResult item:" + item.getItemType()
                + " result:" + result.mErrorNo);
        updateDownloadResult(result,item);
    }

    @Override
    public void onDownloadProcess(TransferItem item, long processed, long total) {
        // Same display rules as upload progress, except that the total comes from the caller
        // instead of the item's file size.
        updateDownloadProcess(processed, total, item);
    }

    @Override
    public void onRestoreResult(TransferItem item, boolean isSuccess) {
        MyLogger.logI("XCloud", "onRestoreResult item:" + item.getItemType());
        if (!isSuccess) {
            if (item.getNumber() == 0) {
                item.setState(3);
                //放到已处理的列表中
                updateListForFinished(item);
                if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                    XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                }
                TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                localItemTransferStatus.setmItemType(item.getItemType());
                localItemTransferStatus.setmRestoreFinish(true);
                localItemTransferStatus.setmRestoreSuccess(true);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
            } else {
                item.setState(2);
                updateListView();
                if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                    XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                }
                TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                localItemTransferStatus.setmItemType(item.getItemType());
                localItemTransferStatus.setmRestoreFinish(true);
                localItemTransferStatus.setmRestoreSuccess(false);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
            }

        } else {
            //恢复结束，这里只需要显示成功
            item.setState(1);
            updateListForFinished(item);
            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
            }
            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
            localItemTransferStatus.setmItemType(item.getItemType());
            localItemTransferStatus.setmRestoreFinish(true);
            localItemTransferStatus.setmRestoreSuccess(true);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
        }
    }

    @Override
    public void onRestoreProcess(TransferItem item, int processed) {
        int process = (int) ((processed * 1.0 / item.getNumber()) * 100);
        item.setProcess(process);
        item.setProcessDesc(processed + "/" + item.getNumber());
        updateListView();
    }

    @Override
    public void onBackupResult(TransferItem item, boolean isSuccess) {
        MyLogger.logI("XCloud", "onBackupResult item:" + item.getItemType() + " result:" + isSuccess);
        if (!isSuccess) {
            if (item.getNumber() == 0) {
                item.setState(10);
                //放到已处理的列表中
                updateListForFinished(item);
                if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                    XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                }
                saveBackAndUploadState(item);
            } else {
                item.setState(2);
                updateListView();
                if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                    XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                }
                TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                localItemTransferStatus.setmItemType(item.getItemType());
                localItemTransferStatus.setmBackupFinish(true);
                localItemTransferStatus.setmBackupSuccess(false);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
                TransferItemStatus localItemTransferStatus1 = new TransferItemStatus();
                localItemTransferStatus1.setmItemType(item.getItemType());
                localItemTransferStatus1.setmUploadFinish(true);
                localItemTransferStatus1.setmUploadSuccess(false);
                XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus1);
            }
        } else {
            HashMap<String, CloudInfo> cloudMap = XCloudApplications.getmCloudMap();
            if (cloudMap != null) {
                CloudInfo ci = cloudMap.get(item.getItemType());
                if (ci != null) {
                    // Unlike startTransferProcess, this check is an exact string match, with no
                    // substring tolerance.
                    if (ci.getMd5().equals(
                            Utils.getFileMd5(item.getFilePath()))) {
                        item.setState(4);
                        //放到已处理的列表中
                        updateListForFinished(item);
                        if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                            XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
                        }
                        TransferItemStatus localItemTransferStatus = new TransferItemStatus();
                        localItemTransferStatus.setmItemType(item.getItemType());
                        localItemTransferStatus.setmUploadFinish(true);
                        localItemTransferStatus.setmUploadSuccess(true);
                        XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
                    } else {
                        item.setKind(1);
                        item.setState(8);
                        TransferListCallback.getInstance().uploadData(this, item);
                    }
                } else {
                    item.setKind(1);
                    item.setState(8);
                    TransferListCallback.getInstance().uploadData(this, item);
                }
            } else {
                item.setKind(1);
                item.setState(8);
                TransferListCallback.getInstance().uploadData(this, item);
            }
            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
            localItemTransferStatus.setmItemType(item.getItemType());
            localItemTransferStatus.setmBackupFinish(true);
            localItemTransferStatus.setmBackupSuccess(true);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
        }
    }

    @Override
    public void onBackupProcess(TransferItem item, int processed) {
        // Holds processed below the record count, and at least 0, so the row never shows done
        // before onBackupResult. Example: 50 of 50 shows 49 and 98%; a count of 0 shows "0/0" with
        // 0%, because casting NaN to int gives 0.
        if (processed >= item.getNumber()) {
            processed = item.getNumber() - 1;
            if (processed < 0) {
                processed = 0;
            }
        }
        int process = (int) ((processed * 1.0 / item.getNumber()) * 100);
        item.setProcess(process);
        item.setProcessDesc(processed + "/" + item.getNumber());
        updateListView();
    }

    private void updateDownloadProcess(long processed,long total,TransferItem item) {
        int process = 0;
        String processString = "";
        process = (int) ((processed * 1.0 / total) * 100);
        if (process > 99) {
            process = 99;
        }
        if (processed >= total) {
            processed = total * 95 / 100;
        }
        if (processed >= 1000) {
            processed = processed / 1000;
            total = total / 1000;
            if (processed == total) {
                processed = processed - 1;
                if (processed <= 0) {
                    processed = 0;
                }
            }
            processString = processed + getString(R.string.kilo_bytes) + "/" + total + getString(R.string.kilo_bytes);
        } else {
            processString = processed + getString(R.string.bytes) + "/" + total + getString(R.string.bytes);
        }
        process = processed == 0 ? 0 : process;
        item.setProcess(process);
        item.setProcessDesc(processString);
        updateListView();
    }

    private void updateDownloadResult(HttpResult result,TransferItem item) {
        // A successful download immediately starts the restore, so the running flag stays set
        // until onRestoreResult. A failed download sets state 2 and records both the download and
        // the restore that can no longer run as failed.
        if (result.mErrorNo == 0) {
            startSingleItemRestore(item);
            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
            localItemTransferStatus.setmItemType(item.getItemType());
            localItemTransferStatus.setmDownloadFinish(true);
            localItemTransferStatus.setmDownloadSuccess(true);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
        } else {
            item.setState(2);
            updateListView();
            if (XCloudApplications.getInstance().getIsRunningMap() != null) {
                XCloudApplications.getInstance().getIsRunningMap().put(item.getItemType(),false);
            }
            TransferItemStatus localItemTransferStatus = new TransferItemStatus();
            localItemTransferStatus.setmItemType(item.getItemType());
            localItemTransferStatus.setmDownloadFinish(true);
            localItemTransferStatus.setmDownloadSuccess(false);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
            TransferItemStatus localItemTransferStatus1 = new TransferItemStatus();
            localItemTransferStatus1.setmItemType(item.getItemType());
            localItemTransferStatus1.setmRestoreFinish(true);
            localItemTransferStatus1.setmRestoreSuccess(false);
            XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus1);
        }
    }

    /**
     * Records both backup and upload as finished and successful, for items that are complete
     * without any upload.
     */
    private void saveBackAndUploadState(TransferItem item){
        TransferItemStatus localItemTransferStatus1 = new TransferItemStatus();
        localItemTransferStatus1.setmItemType(item.getItemType());
        localItemTransferStatus1.setmBackupSuccess(true);
        localItemTransferStatus1.setmBackupFinish(true);
        XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus1);

        TransferItemStatus localItemTransferStatus = new TransferItemStatus();
        localItemTransferStatus.setmItemType(item.getItemType());
        localItemTransferStatus.setmUploadFinish(true);
        localItemTransferStatus.setmUploadSuccess(true);
        XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);
    }

    /**
     * Records both download and restore as finished and successful, for restore items that are
     * closed without any transfer.
     */
    private void saveDownloadAndRestoreState(TransferItem item){
        TransferItemStatus localItemTransferStatus = new TransferItemStatus();
        localItemTransferStatus.setmItemType(item.getItemType());
        localItemTransferStatus.setmDownloadFinish(true);
        localItemTransferStatus.setmDownloadSuccess(true);
        XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus);

        TransferItemStatus localItemTransferStatus1 = new TransferItemStatus();
        localItemTransferStatus1.setmItemType(item.getItemType());
        localItemTransferStatus1.setmRestoreSuccess(true);
        localItemTransferStatus1.setmRestoreFinish(true);
        XCloudApplications.getInstance().setmAllItemTransferStatus(localItemTransferStatus1);
    }

    /**
     * Queues three ad requests, one for each ADType, and loads them with 3000 as the second
     * argument. Each entity that arrives is added to the list as an ADItem row through the
     * adapter.
     */
    private void loaRestoredAd() {
        adPool.requestAd("62106310655", ADType.FB_AD);
        adPool.requestAd("62106310656", ADType.AD_MOB_AD);
        adPool.requestAd("62106310657", ADType.SELF_AD);
        adPool.loadAd(new AdLoadCallback<AdEntity.NativeAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.NativeAdEntity entity) {
                MyLogger.logD("ad", "ad loaded ... ");
                mTransferExpandableAdapter.addAd(new ADItem(entity));
            }
        }, 3000);
    }

    /**
     * Same as loaRestoredAd, but with the ids used for the backup screen.
     */
    private void loadBackupAd() {
        adPool.requestAd("62106310652", ADType.FB_AD);
        adPool.requestAd("62106310653", ADType.AD_MOB_AD);
        adPool.requestAd("62106310654", ADType.SELF_AD);
        adPool.loadAd(new AdLoadCallback<AdEntity.NativeAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.NativeAdEntity entity) {
                MyLogger.logD("ad", "ad loaded ... ");
                mTransferExpandableAdapter.addAd(new ADItem(entity));
            }
        }, 3000);
    }

    /**
     * Requests restore ads again each time the watched network reports that it is connected.
     */
    private class NetWorkWatcher implements NetLinkedReceiver.NetLinkChangeListener {
        @Override
        public void onNetLinkChange(boolean connected) {
            if (connected) {
                loaRestoredAd();
            }
        }
    }

}
