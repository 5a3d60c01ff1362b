/*
 * Holds process-wide state for the app's transfer screens and sets up the bundled SDKs when the
 * application starts. onCreate initializes the account, core, ad and analytics libraries one after
 * another, with debug and test modes switched off. The rest are getter/setter pairs, some on the
 * instance reached through getInstance and some static. They cover the grouped transfer lists, the
 * running-status map, callbacks, the cloud info map, per-group item counts and delete-dialog
 * state. Two setters add to a lazily created collection rather than replacing it: one for status
 * entries and one for item counts.
 */
package com.velsatec.xcloud.application;

import android.os.SystemProperties;
import android.support.multidex.MultiDexApplication;
import android.util.SparseIntArray;

import com.telnovel.tudcsdk.constant.BuildApkConfig;
import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.misdk.app.AppInfo;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferItemStatus;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.receiver.WifiBackupRestoreReceiver;
import com.transsion.core.CoreUtil;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.tudcui.TUDC;
import com.zero.iad.core.config.TAdManager;

import java.util.ArrayList;
import java.util.HashMap;

public class XCloudApplications extends MultiDexApplication {
    /**
     * Assigned only inside getInstance, never in onCreate or the constructor.
     */
    private static XCloudApplications mApplication = null;
    private static AppInfo mAppinfo = null;
    private HashMap<String, Boolean> isRunningMap = null;

    private ArrayList<ArrayList<TransferItem>> childList;
    private ArrayList<String> groupList;
    private static HashMap<String, CloudInfo> mCloudMap = null;

    private TransferListCallback mCallback;
    private WifiBackupRestoreReceiver.OnGetWlanInfo mOnGetWlanInfoListener;
    public static ArrayList<String> selectedList; // 本地待传输的包名
    public static String transferType = ""; // 传输方式

    public ArrayList<TransferItem> mProcessList = null; //备份正在进行中的列表
    private ArrayList<TransferItemStatus> mAllItemTransferStatus; //备份中所有状态的列表

    private static SparseIntArray mItemCountMap = null;   //记录item的条目数量
    public static boolean hasCheckTransferStatus = false; //用来标记是否检测过正在传输的条目

    public static boolean mIsCancel = false; //是否取消传输的标记

    @Override
    public void onCreate() {
        super.onCreate();
        MyLogger.logI("XCloud", "XCloudApplications oncreate");

        TUDC.init(getApplicationContext(), "OS");

        BuildApkConfig.setNewServer(false);
        CoreUtil.init(this);

        // APP_ID is a static final String constant, so it already holds its value here even though
        // it is declared after onCreate.
        TAdManager.init(new TAdManager.AdConfigBuilder()
                .setAppId(APP_ID)
                .setDebug(false)
                .build());

        AthenaAnalytics.init(this, "cloud", 10180001, false);
        AthenaAnalytics.setTest(false);
        AthenaAnalytics.setDebug(false);
        CoreUtil.setDebug(false);
        CoreUtil.setLogForceOpen(false);
    }

    private static final String APP_ID = "YOUR_AD_APP_ID";

    /**
     * Android creates an Application subclass through a public no-argument constructor, so this
     * must stay public and take no parameters.
     */
    public XCloudApplications() {

    }

    /**
     * Creates an instance on the first call and returns that same one afterwards. No
     * synchronization guards the null check.
     */
    public static XCloudApplications getInstance() {
        if (null == mApplication) {
            mApplication = new XCloudApplications();
        }
        return mApplication;
    }

    public HashMap<String, Boolean> getIsRunningMap() {
        return isRunningMap;
    }

    public void setIsRunningMap(HashMap<String, Boolean> isRunningMap) {
        // Only the logging is skipped for null; a null argument is still stored and replaces the
        // previous map.
        if (isRunningMap != null) {
            MyLogger.logI("XCloud", "map size:" + isRunningMap.size() + isRunningMap.keySet().toString());
        }
        this.isRunningMap = isRunningMap;
    }

    public ArrayList<ArrayList<TransferItem>> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ArrayList<TransferItem>> childList) {
        this.childList = childList;
    }

    public ArrayList<String> getGroupList() {
        return groupList;
    }

    public void setGroupList(ArrayList<String> groupList) {
        this.groupList = groupList;
    }

    public TransferListCallback getmCallback() {
        return mCallback;
    }

    public void setmCallback(TransferListCallback mCallback) {
        this.mCallback = mCallback;
    }

    public WifiBackupRestoreReceiver.OnGetWlanInfo getmOnGetWlanInfoListener() {
        return mOnGetWlanInfoListener;
    }

    public void setmOnGetWlanInfoListener(WifiBackupRestoreReceiver.OnGetWlanInfo mOnGetWlanInfoListener) {
        this.mOnGetWlanInfoListener = mOnGetWlanInfoListener;
    }

    public ArrayList<TransferItem> getmProcessList() {
        return mProcessList;
    }

    public void setmProcessList(ArrayList<TransferItem> mProcessList) {
        this.mProcessList = mProcessList;
    }

    public ArrayList<TransferItemStatus> getmAllItemTransferStatus() {
        return mAllItemTransferStatus;
    }

    /**
     * Appends rather than replaces, so two calls leave two entries in the list. The getter returns
     * null until the first call.
     */
    public void setmAllItemTransferStatus(TransferItemStatus transferItemStatus) {
        if (mAllItemTransferStatus == null){
            mAllItemTransferStatus =  new ArrayList<TransferItemStatus>();
        }
        mAllItemTransferStatus.add(transferItemStatus);
    }

    /**
     * Empties the existing list instead of dropping it, so a reference taken earlier from
     * getmAllItemTransferStatus also sees it empty. The method does nothing if no status was ever
     * added.
     */
    public void clearmAllItemTransferStatus() {
        if (mAllItemTransferStatus != null) {
            mAllItemTransferStatus.clear();
        }
    }

    private static boolean hasNewVersion = false;

    public static boolean getHasNewVersion() {
        return hasNewVersion;
    }

    public static void setHasNewVersion(boolean hasNewVersion) {
        XCloudApplications.hasNewVersion = hasNewVersion;
    }

    // xos平台的适配
    public static final boolean xos = "Infinix".equals(SystemProperties.get("ro.product.brand"));

    // 用于标记删除的item
    private static TransferItem deleteItem = null;

    /**
     * A static slot for a single item; each setDeleteItem call overwrites the previous one.
     */
    public static TransferItem getDeleteItem() {
        return deleteItem;
    }

    public static void setDeleteItem(TransferItem deleteItem) {
        XCloudApplications.deleteItem = deleteItem;
    }

    private static boolean isDeleteDialogShow = false;

    /**
     * Static flag that is only changed through setDeleteDialogShow; false until that is called.
     */
    public static boolean getDeleteDialogShow() {
        return isDeleteDialogShow;
    }

    public static void setDeleteDialogShow(boolean isDeleteDialogShow) {
        XCloudApplications.isDeleteDialogShow = isDeleteDialogShow;
    }

    /**
     * Static and null until setAppInfo is called.
     */
    public static AppInfo getAppInfo() {
        return mAppinfo;
    }

    public static void setAppInfo(AppInfo mAppinfo) {
        XCloudApplications.mAppinfo = mAppinfo;
    }


    /**
     * Returns the map as stored, or null if setmCloudMap has not run yet.
     */
    public static HashMap<String, CloudInfo> getmCloudMap() {
        return mCloudMap;
    }

    public static void setmCloudMap(HashMap<String, CloudInfo> mCloudMap) {
        XCloudApplications.mCloudMap = mCloudMap;
    }

    /**
     * Null until setItemCountMap has been called at least once.
     */
    public static SparseIntArray getItemCountMap() {
        return mItemCountMap;
    }

    /**
     * Counts are keyed by group position, so a repeated position overwrites the earlier count:
     * put(0, 5) then put(0, 3) leaves 3 stored for position 0.
     */
    public static void setItemCountMap(int groupPosition, int count) {
        if (mItemCountMap == null) {
            mItemCountMap = new SparseIntArray();
        }
        mItemCountMap.put(groupPosition, count);
    }
}
