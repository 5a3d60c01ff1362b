/*
 * Runs the main screen of a cloud backup app. It checks the login, asks for storage and data
 * permissions, queries cloud backup info and pre-downloads each item's cloud file, and then lets
 * the user start a backup or restore, open the recycle bin or open settings. Work runs on a plain
 * thread, AsyncTasks, a HandlerThread and callbacks from XCloudInfo, DownloadFile and
 * TransferService, and view changes from that work go through mHandler on the main thread, keyed
 * by message code. A download round counts as finished when the size of mGetCloudInfoResultList
 * reaches mDownloadDataNum, and that list's monitor also guards the download bookkeeping. onResume
 * runs checkStoragePermission before resumeData queries the cloud, and a backup or restore must
 * pass permission, state and network checks before jumpToTransfer hands off to the transfer
 * screen.
 */
package com.velsatec.xcloud.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.misdk.app.AppInfo;
import com.velsatec.misdk.app.AppStore;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.ad.ADItem;
import com.velsatec.xcloud.ad.ADType;
import com.velsatec.xcloud.ad.AdEntity;
import com.velsatec.xcloud.ad.AdLoadCallback;
import com.velsatec.xcloud.ad.AdPool;
import com.velsatec.xcloud.ad.InterstitialAdPool;
import com.velsatec.xcloud.ad.NativeAdPool;
import com.velsatec.xcloud.adapter.MyRecyclerViewAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.SDCardReceiver;
import com.velsatec.xcloud.datatransfer.utils.CircleProgress_Utils;
import com.velsatec.xcloud.datatransfer.utils.DeleteFolderTask;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.NetworkInfo;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.CommonProcessListener;
import com.velsatec.xcloud.model.DownloadFile;
import com.velsatec.xcloud.model.ExtendedCloudInfo;
import com.velsatec.xcloud.model.GetApkInfo;
import com.velsatec.xcloud.model.GetAvatar;
import com.velsatec.xcloud.model.NetworkState;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferItemStatus;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.model.TransferProcessListener;
import com.velsatec.xcloud.model.XCloudCheckedListListener;
import com.velsatec.xcloud.model.XCloudInfo;
import com.velsatec.xcloud.presenter.NoDoubleClickListener;
import com.velsatec.xcloud.report.ReporterHelper;
import com.velsatec.xcloud.view.HorizontalProgressbarWithText;
import com.velsatec.xcloud.view.StickyLayout;
import com.velsatec.xcloud.view.XuiDialog;
import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.listeners.ProfileSyncListener;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Implements many listener interfaces so the async helpers, the adapter, the sticky header and the
 * transfer service can all call back into the activity; several of these callbacks post to
 * mHandler instead of touching views directly.
 */
public class XCloudMainActivity extends FragmentActivity implements View.OnClickListener, MyRecyclerViewAdapter.MyItemClickListener, DeleteFolderTask.onDeleteFolderDoneListener, CommonProcessListener, GetApkInfo.GetUpdateInfoListener,
NetworkState.OnConfirmDialogListener, TransferProcessListener, XCloudCheckedListListener, XCloudInfo.GetCloudInfoListener, StickyLayout.OnGiveUpTouchEventListener {

    private static final String TAG = "XCloud";

    /**
     * Cloud keys whose update times feed the last-backup line. It stays null until
     * MESSAGE_INIT_DATA is handled and is built from the same FM, notebook and browser flags that
     * filter the list.
     */
    private ArrayList<String> mAllItemType;

    private TextView mAccountTv;
    private ImageView mAccountAvatar;
    private Button mButtonRestore;
    private Button mButtonBackup;
    private LinearLayout mSmallBtnLayout;
    private TextView mSmallButtonRestore;
    private TextView mSmallButtonBackup;
    private TextView mTvTransferProgressBar;
    private HorizontalProgressbarWithText mTransferProgressBar;
    private View mFlTransferProgressBar;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Used by the xos login path. onDestroy sets it to null, and the background handler treats
     * null as logged out.
     */
    private UserAccount mUserAccount;
    private TextView mUpdateProgressTv;
    private ProgressBar mPbCloud;

    private static final int REQUESTCODE_SETTINGS = 10;
    private TextView mBackupInfoTv;

    public static final String INTENT_TRANSFER_TYPE = "transfer_type";
    public static final String INTENT_CHECKED_LIST = "checked_item_list";
    /**
     * Minimum gap in milliseconds between two toasts shown through timeInterval.
     */
    private static final int MIN_CLICK_DELAY_TIME = 3000;
    /**
     * Time of the last toast that timeInterval let through. Because it starts at 0, the first call
     * always shows.
     */
    private long mLastClickTime = 0;
    private XuiDialog mDialog;

    /**
     * Downloads started in the current round, kept so that onDestroy can detach their listeners.
     * It is guarded by the lock on mGetCloudInfoResultList.
     */
    private ArrayList<DownloadFile> mDownloadFileList;
    private static final int CLOUD_RESULT_FAIL = 0;
    private static final int CLOUD_RESULT_SUCCESS = 1;
    /**
     * Holds -1 while a query is pending, then CLOUD_RESULT_FAIL or CLOUD_RESULT_SUCCESS. Callers
     * test it with < CLOUD_RESULT_SUCCESS, so a pending query counts as not ready.
     */
    private int getCloudInfoResult = -1;
    /**
     * When false, downloadDataResult and isDownloadDataFinish both return true without looking at
     * the counts. onGetResult sets it false only for error -5 with status 2.
     */
    private boolean isFileExist = true;
    /**
     * Number of items expected to report in this download round. It is volatile because the
     * AsyncTask in checkAndDownloadCloudData writes it while main-thread code reads it.
     */
    private volatile int mDownloadDataNum = 0;
    /**
     * Gets one CLOUD_RESULT_* entry per item that finished checking or downloading, and the round
     * is complete when its size equals mDownloadDataNum. Its monitor also guards
     * mDownloadFileList.
     */
    private ArrayList<Integer> mGetCloudInfoResultList = new ArrayList<>();

    private static final int UPDATE_CLOUDINFO_TOAST = 1;
    private static final int UPDATE_CLOUDINFO_TOAST_NONETWORK = 2;
    private static final int UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING = 3;
    private String mTransferType;
    /**
     * Keys of the items currently ticked. getXCloudList fills it from saved settings, onClick
     * replaces it from the adapter, and while it is empty the backup and restore buttons stay
     * disabled.
     */
    private ArrayList<String> mCheckedType;
    private ArrayList<String> mSelectedList;
    private StickyLayout stickyLayout;
    /**
     * True while DeleteFolderTask clears the local backup folder. Backup, restore and the recycle
     * bin are refused with a toast until onDeleteFolderDone resets it.
     */
    private boolean isDeletingFile = false;
    private MyRecyclerViewAdapter mAdapter;
    /**
     * Local avatar file. updateAccountView sets it to null after drawing it and then reads that
     * null as the sign that a local image is already shown.
     */
    private File mPhotoFile;
    private Bitmap mAvatarBitmap;
    private TransferService mTransferService = null;

    /**
     * Request codes passed to ActivityCompat.requestPermissions. checkAllNeedDangerousPermission
     * and onRequestPermissionsResult use them to pick the action that follows the grant.
     */
    private static final int SETTINGS_PERMISSION_REQUEST_CODE = 103;
    private static final int RECYCLE_PERMISSION_REQUEST_CODE = 102;
    private static final int BACKUP_PERMISSION_REQUEST_CODE = 101;
    private static final int RESUME_PERMISSION_REQUEST_CODE = 104;

    /**
     * Feature flags for optional items. initDataThread reads the FM and notebook flags, and each
     * flag removes or adds the matching entries in the list, in mAllItemType and in the download
     * round.
     */
    private boolean isNormalBrowser = false;
    private boolean isNormalFm = false;
    private boolean isNormalNotebook = false;

    private static final int MESSAGE_UPDATE_CHECK_PROGRESS = 10;
    private static final int MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL = 12;
    private static final int MESSAGE_DOWNLOAD_PROCESS = 13;
    private static final int MESSAGE_DOWNLOAD_FAIL = 14;
    private static final int MESSAGE_SHOW_UPDATE = 15;
    private static final int MESSAGE_STORAGE_ERROR = 11;
    private static final int MESSAGE_UPDATE_PROGRESS_BAR = 17;
    private static final int MESSAGE_INIT_DATA= 18;
    private static final int MESSAGE_UPDATE_ACCOUNTVIEW = 19;
    private static final int MESSAGE_UPDATE_PB = 20;
    private static final int MESSAGE_UPDATE_UI = 21;
    private static final int MESSAGE_UPDATE_CREDITIAL = 22;
    /**
     * Loaded from settings in initDataThread; when true, initGuideView shows the first-run guide.
     */
    private boolean isFirst = false;

    private static final String CLICK_TYPE_BACKUP = "backup";
    private static final String CLICK_TYPE_RESTORE = "restore";

    /**
     * Set to backup or restore by the last button press. It decides whether onConfirmOk shows the
     * warning dialog and which texts setPgText uses.
     */
    private String mClickType;
    /**
     * Auto version check setting read in initDataThread. checkAutoVersion queries the app store
     * only when it is true.
     */
    private boolean hasLatestVersion = false;

    private View adGift;

    /**
     * Handles the large and small backup and restore buttons and the gift icon.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {

        @Override
        public void onNoDoubleClick(View v) {
            if (v == mButtonRestore || v == mSmallButtonRestore) {
                MyLogger.logI(TAG, "onclick restore");
                mClickType = CLICK_TYPE_RESTORE;
                ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_restore");
                // Restore and backup both use BACKUP_PERMISSION_REQUEST_CODE; mClickType, set just
                // before, is what later tells the two apart.
                checkAllNeedDangerousPermission(BACKUP_PERMISSION_REQUEST_CODE);
            } else if (v == mButtonBackup || v == mSmallButtonBackup) {
                MyLogger.logI(TAG, "onclick backup");
                mClickType = CLICK_TYPE_BACKUP;
                ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_backUp");
                checkAllNeedDangerousPermission(BACKUP_PERMISSION_REQUEST_CODE);
            }else if (v.getId() == R.id.ad_show_icon){
                ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_showGiftAd");
                // Shows a queued interstitial if one has loaded, and starts loading the next one
                // either way.
                showInterstitialAd();
            }
        }
    };

    /**
     * mTransferService stays null until the asynchronous bind completes. Once connected, the
     * activity becomes the service's progress listener and receives onTransferProcessUpdate.
     */
    private ServiceConnection mTransferConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i("scl", "onServiceConnected");
            mTransferService = ((TransferService.ServiceBinder) service).getService();
            mTransferService.setonTransferProgressListener(XCloudMainActivity.this);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setStatusbarTransparent(this);
        // The layout must be set before createViewAndData, because initView looks up views in it.
        setContentView(R.layout.activity_xcloud_main);
        MyLogger.logI(TAG, "XCloudamintabactivity onCreate");

        createViewAndData();

        // Creates mHandlerAccout and its looper thread; onDestroy quits that thread.
        initBackThread();

        Intent intent = new Intent(this, TransferService.class);
        // BIND_AUTO_CREATE starts the service if needed. onDestroy releases the binding with
        // unbindService.
        bindService(intent, mTransferConnection, Context.BIND_AUTO_CREATE);
        MyLogger.logI(TAG, "XCloudamintabactivity onCreate end");

        ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_open");

        // The native ad callback adds rows to mAdapter, which exists only after MESSAGE_INIT_DATA
        // has been handled.
        loadAds();

    }

    /**
     * Builds the account and data store objects before initView, starts the settings thread,
     * resets the shared transfer state and starts watching for storage mount changes.
     */
    private void createViewAndData() {
        mUserAccount = new UserAccount(getApplicationContext());
        mYunDataStore = new YunDataStore(getApplicationContext());
        mCheckedType = new ArrayList<>();
        initView();
        initDataThread();
        clearApplicationData();
        registerSDCardListener();
    }

    /**
     * Reads the feature and settings flags off the main thread, then posts MESSAGE_INIT_DATA so
     * the list and adapter are built on the main thread only after the flags are known.
     */
    private void initDataThread(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                isNormalFm = Utils.isFMNormal(XCloudMainActivity.this);
                isNormalNotebook = Utils.isNotebookNormal(XCloudMainActivity.this);
                isFirst = Utils.getSettings(XCloudMainActivity.this, "xcloud_settings", "is_first_main");
                hasLatestVersion = Utils.getSettings(XCloudMainActivity.this, "xcloud_settings", "settings_auto_version");
                // Called with an empty type and a null list; jumpToTransfer calls the same helper
                // with the real selection.
                Utils.saveTypeAndList(XCloudMainActivity.this, "", null);
                XCloudApplications application = (XCloudApplications) getApplication();
                mHandler.sendEmptyMessage(MESSAGE_INIT_DATA);
            }
        }).start();
    }

    /**
     * Sends the user to the login screen and finishes when not logged in. Otherwise it refreshes
     * the account view and runs the storage permission check, whose success path calls resumeData
     * to query the cloud.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // XCloudApplications.xos selects the login system: the UserAccount credential when true,
        // the TUDC library otherwise.
        if (XCloudApplications.xos) {
            if (mUserAccount == null || mUserAccount.getUserCredential() == null) {
                startActivity(new Intent(this, LoginMainActivity.class));
                finish();
                return;
            } else {
                updateAccountView();
            }
        } else {
            if (!TUDC.isLogin()) {
                startActivity(new Intent(this, LoginMainActivity.class));
                finish();
                return;
            } else {
                // A new listener is registered on each resume, and a successful profile sync
                // redraws the account view with the updated profile.
                TUDC.registerListener(new ProfileSyncListener() {
                    @Override
                    public void onSuccess() {
                        MyLogger.logD(TAG, "profile sync success");
                        updateAccountView();
                    }

                    @Override
                    public void onFail(int errorCode, String errorInfo) {
                        MyLogger.logD(TAG, "profile sync failed");
                    }
                });
                TUDC.syncProfile();


            }
        }

        // Runs on both logged-in paths. The early returns above skip it when the activity is
        // leaving for the login screen.
        checkStoragePermission(RESUME_PERMISSION_REQUEST_CODE);
    }

    /**
     * Starts a cloud query and queues an account view refresh and a transfer UI refresh on
     * mHandler. It is reached only once both storage permissions are granted.
     */
    private void resumeData() {
        queryCloudData();

        if (mHandler != null) {
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_ACCOUNTVIEW);
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
        }
    }

    /**
     * Shared by updateAccountView, checkAccount, onProcessOver and the background handler, each of
     * which may reload it from mUserAccount.
     */
    UserCredential userCredential;

    /**
     * On the xos path it shows the user name, draws a cached avatar file named after the email and
     * asks GetAvatar for a remote one, whose result arrives in onProcessOver. On the TUDC path it
     * shows the phone number and downloads the avatar URL with Task. In both cases checkAccount
     * then compares the user id with the last stored one.
     */
    private void updateAccountView() {

        if (XCloudApplications.xos) {

            mAccountTv.setText(Utils.getUserName(this));
        if (userCredential == null && mUserAccount != null) {
            userCredential = mUserAccount.getUserCredential();
        }
        if (userCredential == null) {
            // An empty credential is used when none is stored, so the photo path below can still
            // be built.
            userCredential = new UserCredential();
        }
            String photoPath = getFilesDir() + File.separator + userCredential.mEmail + ".jpg";
        if (mPhotoFile == null || !mPhotoFile.getPath().equals(photoPath)) {
            mPhotoFile = new File(photoPath);
        }
        MyLogger.logI(TAG, "photoPath:" + photoPath);
        if (mPhotoFile.exists()) {
            // Scales the decoded file to a square of 40 dp converted to pixels and then rounds it.
            // A null result falls back to the default avatar.
            int width = (int) CircleProgress_Utils.dp2px(getResources(), 40);
            int height = width;
            Bitmap bitmap = BitmapFactory.decodeFile(photoPath);
            mAvatarBitmap = Utils.zoomImage(bitmap, width, height);
            mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
            MyLogger.logI(TAG, "mAvatarBitmap:" + mAvatarBitmap);
            if (mAvatarBitmap == null) {
                mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            } else {
                mAccountAvatar.setImageBitmap(mAvatarBitmap);
            }

            // Clearing mPhotoFile marks that a local image was drawn, so the fallback below leaves
            // it in place. It also makes the next call build a new File.
            mPhotoFile = null;
        }
        MyLogger.logI(TAG, "GetAvatar");
        // Without a head portrait URL the default avatar is shown unless a local one was loaded.
        if (mUserAccount == null || mUserAccount.getUserInfo() == null || TextUtils.isEmpty(mUserAccount.getUserInfo().headPortraitUrl)) {
            if (mPhotoFile != null) {
                mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
            }
        } else {
            GetAvatar getAvatar = new GetAvatar();
            getAvatar.setCommonProcessListener(this);
            getAvatar.getUserAvatar(this);
        }
        } else {
            mAccountTv.setText(TUDC.getProfile().getPhone());
            String photo = TUDC.getProfile().getAvatar();
            if (photo != null) {
                // Task downloads the URL on a background thread into the bitmap field and then
                // posts message 291, whose handler branch scales and draws it.
                Task task = new Task();

                task.execute(photo);

                MyLogger.logI(TAG, "photo:" + photo);

            }
        }

        checkAccount();
        Utils.saveUser(this);
    }

    /**
     * Gets the current user id from whichever login system is active. An id different from
     * Utils.getLastUserId clears the shared transfer state and stops pending transfer tasks. An
     * empty id does the same and also returns to the login screen.
     */
    private void checkAccount() {
        MyLogger.logI(TAG, "checkAccount");
        if (mUserAccount == null) {
            mUserAccount = new UserAccount(getApplicationContext());
        }
        String userId = "";
        if (XCloudApplications.xos) {
            userCredential = mUserAccount.getUserCredential();
            if (userCredential != null){
                userId = userCredential.mUserId;
            }
        } else {
            if (TUDC.isLogin()) {
                // Concatenating with an empty string turns the open id into a String whatever its
                // type.
                userId = "" + TUDC.getOpenId();
            }
        }
        if (!TextUtils.isEmpty(userId)) {
            if (!userId.equals(Utils.getLastUserId(getApplicationContext()))) {
                MyLogger.logI(TAG, "userid is not same");
                clearApplicationData();
                TransferListCallback callback = XCloudApplications.getInstance().getmCallback();
                if (callback != null) {
                    callback.clearTaskAndThread();
                }
            }
        } else {
            clearApplicationData();
            TransferListCallback callback = XCloudApplications.getInstance().getmCallback();
            if (callback != null) {
                callback.clearTaskAndThread();
            }
            startActivity(new Intent(this, LoginMainActivity.class));
            finish();
        }
        // Resets the cancel flag on every path, including after a redirect to the login screen.
        XCloudApplications.mIsCancel = false;
    }

    /**
     * Dismisses dialogs, stops transfer tasks and data store requests, unbinds the service and
     * detaches every listener the activity registered. It also clears the download list under its
     * lock and drops queued messages, so nothing calls back into the destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null){
            mDialog.dismiss();
        }
        MyLogger.logI("XCloudMainActivity", "XCloudamintabactivity onDestroy");
        if (mBackupWarningDialog != null){
            mBackupWarningDialog = null;
        }
        clearApplicationData();
        TransferListCallback callback = XCloudApplications.getInstance().getmCallback();
        if (callback != null) {
            callback.clearTaskAndThread();
        }
        if (mYunDataStore != null){
            mYunDataStore.cancelAllTask();
        }
        // Unbinding does not trigger onServiceDisconnected, so the progress listener is removed
        // from the service by hand just below.
        unbindService(mTransferConnection);
        mTransferConnection = null;
        if (mTransferService != null) {
            mTransferService.setonTransferProgressListener(null);
            mTransferService = null;
        }
        mCheckedType = null;
        mPhotoFile = null;
        mAvatarBitmap = null;
        isNormalBrowser = false;
        isNormalFm = false;
        isNormalNotebook = false;
        unRegisterSDCardListener();
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(null);
        }
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(null);
        }
        if (stickyLayout != null) {
            stickyLayout.setOnGiveUpTouchEventListener(null);
        }
        mSmallBtnLayout = null;
        mRecyclerView = null;
        mAdapter = null;
        stickyLayout = null;
        TransferListCallback.clearCallback();
        // Takes the same lock that downloadFile holds when adding, so a download started on the
        // AsyncTask thread is not added halfway through the clear.
        synchronized (mGetCloudInfoResultList) {
            if (mDownloadFileList != null) {
                for (DownloadFile download :
                        mDownloadFileList) {
                    download.setDownloadFileListener(null);
                }
                mDownloadFileList.clear();
            }
        }
        if (mCloudInfo != null) {
            mCloudInfo.setGetCloudInfoListener(null);
        }
        if (mHandler != null) {
            mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST);
            mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST_NONETWORK);
            mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING);
            mHandler.removeMessages(MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL);
            mHandler.removeMessages(MESSAGE_UPDATE_ACCOUNTVIEW);
        }
        if (mHandlerAccout != null) {
            mHandlerAccout.removeMessages(MESSAGE_UPDATE_CREDITIAL);
        }
        mHandlerAccout = null;
        // Stops the looper behind mHandlerAccout, whose reference was cleared just before.
        myHandlerThread.quit();
        mUserAccount = null;

        destroyAd();
    }

    /**
     * Resets the running map, process list, child list, item status list and the two static flags
     * held in XCloudApplications. It is called at creation, on an account change or missing user,
     * and at destruction.
     */
    private void clearApplicationData() {
        MyLogger.logI(TAG, "clearApplicationData");
        XCloudApplications.getInstance().setIsRunningMap(null);
        XCloudApplications.getInstance().setmProcessList(null);
        XCloudApplications.getInstance().setChildList(null);
        XCloudApplications.getInstance().clearmAllItemTransferStatus();
        XCloudApplications.hasCheckTransferStatus = false;
        XCloudApplications.mIsCancel = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyLogger.logI(TAG, "XCloudamintabactivity onPause");
    }

    /**
     * Finds every view and wires the click targets. The avatar and the transfer progress bar go to
     * onClick, the four backup and restore buttons and the gift icon go to mNoDoubleClickListener,
     * and the sticky header reports to this activity.
     */
    private void initView() {
        mAccountTv = (TextView) findViewById(R.id.tv_login);
        mAccountAvatar = (ImageView) findViewById(R.id.iv_login);

        mBackupInfoTv = (TextView) findViewById(R.id.tv_backup_info);
        mButtonRestore = (Button) findViewById(R.id.backup_bt_restore);
        mButtonBackup = (Button) findViewById(R.id.backup_bt_backcup);
        mSmallBtnLayout = (LinearLayout)findViewById(R.id.bt_backup_restore_small);
        mSmallButtonBackup = (TextView)findViewById(R.id.backup_bt_backcup_small);
        mSmallButtonRestore = (TextView)findViewById(R.id.backup_bt_restore_small);
        mPbCloud = (ProgressBar) findViewById(R.id.pb_cloud);
        mTransferProgressBar = (HorizontalProgressbarWithText) findViewById(R.id.main_transfer_progressbar);
        mFlTransferProgressBar = findViewById(R.id.fl_transfer_progressbar);
        mTvTransferProgressBar = (TextView) findViewById(R.id.tv_transfer_progressbar);
        mUpdateProgressTv = (TextView) findViewById(R.id.tv_update_progress);
        mRecyclerView = (RecyclerView) findViewById(R.id.main_list);
        stickyLayout = (StickyLayout) findViewById(R.id.sticky_layout);

        mLayoutManager = new LinearLayoutManager(getApplicationContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAccountAvatar.setOnClickListener(this);
        mButtonRestore.setOnClickListener(mNoDoubleClickListener);
        mButtonBackup.setOnClickListener(mNoDoubleClickListener);
        mSmallButtonBackup.setOnClickListener(mNoDoubleClickListener);
        mSmallButtonRestore.setOnClickListener(mNoDoubleClickListener);

        mTransferProgressBar.setOnClickListener(this);
        stickyLayout.setOnGiveUpTouchEventListener(this);

        if (Utils.isRtl()) {
            mAccountTv.setGravity(Gravity.END);
        } else {
            mAccountTv.setGravity(Gravity.START);
        }

        findViewById(R.id.ad_show_icon).setOnClickListener(mNoDoubleClickListener);
        adGift = findViewById(R.id.ad_gift);
    }

    /**
     * On first run, shows a full-screen guide. A tap anywhere dismisses it and stores
     * is_first_main as false, so later starts read false; the back key is consumed, so a tap is
     * the only way out.
     */
    private void initGuideView(){
        if (isFirst) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            View view = View.inflate(this, R.layout.activity_guide2, null);
            dialog.setContentView(view);
            // The guide is skipped while the activity is finishing, so no window is attached to an
            // activity that is going away.
            if( !isFinishing() )
                dialog.show();
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.setSettings(getApplicationContext(), "xcloud_settings", "is_first_main", false);
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }
    /**
     * Refuses every click with a warning when storage space is low. Otherwise it refreshes
     * mCheckedType from the adapter before acting on the view.
     */
    @Override
    public void onClick(View v) {
        if (!SDCardUtils.hasEnoughSpace(this)) {
            SDCardUtils.showSpaceWarningDialog(this);
            return;
        }
        if (mAdapter != null) {
            mCheckedType = mAdapter.getCheckedType();
        }

        if (v == mAccountAvatar) {
            ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_userInfo");

            if (XCloudApplications.xos) {
                // On the xos path, tapping the avatar logs the user out; the TUDC path opens the
                // library's profile screen instead.
                Utils.logout(this);
            } else {
                TUDC.enterProfile();
            }

        } else if (v == mTransferProgressBar) {
            try {
                // Opens the transfer screen by its intent action. If nothing handles that action,
                // the exception is only logged.
                Intent intent = new Intent("com.velsatec.xcloud.transfer");
                startActivity(intent);
            } catch (Exception e) {
                MyLogger.logI(TAG, "e:" + e.toString());
            }

        }
    }

    /**
     * Callback from GetAvatar; any non-zero error keeps the current avatar. On success it decodes
     * the file named after the user's email in the files directory, taking the email from the
     * credential on the xos path and from the TUDC profile otherwise, and draws it as a round 40
     * dp image.
     */
    @Override
    public void onProcessOver(HttpResult result) {
        Bitmap bitmap;
        MyLogger.logI(TAG, "onProcessOver avatar result:" + result.mErrorNo);

        if (result.mErrorNo != 0) {
            return;
        }
        if (XCloudApplications.xos) {
            if (mUserAccount != null && userCredential != null){
                int width = (int) CircleProgress_Utils.dp2px(getResources(), 40);
                int height = width;
                bitmap = BitmapFactory.decodeFile(getFilesDir() + File.separator + userCredential.mEmail + ".jpg");
                mAvatarBitmap = Utils.zoomImage(bitmap, width, height);
                mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
                if (mAvatarBitmap == null) {
                    mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                } else {
                    mAccountAvatar.setImageBitmap(mAvatarBitmap);
                }

            }
        } else {
            if (mUserAccount != null) {
                int dw = 40;
                int px = (int) CircleProgress_Utils.dp2px(getResources(), dw);
                mAvatarBitmap = Utils.zoomImage(BitmapFactory.decodeFile(getFilesDir() + File.separator + TUDC.getProfile().getEmail() + ".jpg"), px, px);
                mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
                if (mAvatarBitmap == null) {
                    mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                } else {
                    mAccountAvatar.setImageBitmap(mAvatarBitmap);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    SDCardReceiver.OnSDCardStatusChangedListener mSDCardListener;

    /**
     * Any storage mount or unmount finishes the activity, with a toast only if the app is in the
     * foreground. onDestroy removes the listener.
     */
    private void registerSDCardListener() {
        mSDCardListener = new SDCardReceiver.OnSDCardStatusChangedListener() {

            @Override
            public void onSDCardStatusChanged(boolean mounted) {
                MyLogger.logI(TAG, "onSDCardStatusChanged mount:" + mounted);
                if (Utils.isApplicationFront(XCloudMainActivity.this)) {
                    Utils.showToast(XCloudMainActivity.this, getString(R.string.storage_change));
                }
                finish();

            }

        };

        SDCardReceiver.getInstance().registerOnSDCardChangedListener(mSDCardListener);
    }

    private void unRegisterSDCardListener() {
        if (mSDCardListener != null) {
            SDCardReceiver.getInstance().unRegisterOnSDCardChangedListener(mSDCardListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        MyLogger.logI(TAG, "onNewIntent");
    }

    /**
     * Builds the list rows from fixed type ids, drops optional ones whose feature is unavailable,
     * and marks each row checked from the xcloud_selected settings. The key of every checked row
     * is appended to mCheckedType.
     */
    private ArrayList<PersonalItemData> getXCloudList() {

        // item type ids shown in the list; optional ones are dropped below
        ArrayList<Integer> mListType = new ArrayList<>();

        mListType.add(1);
        mListType.add(2);
        mListType.add(1024);
        mListType.add(4096);
        mListType.add(256);
        mListType.add(8192);
        mListType.add(512);
        mListType.add(18);
        mListType.add(19);
        mListType.add(20);

        // Each removal loop breaks right after remove, so the for-each never advances over the
        // changed list. Type 8192 is dropped when Utils.isWifiCanBackup is false.
        if (!Utils.isWifiCanBackup()) {
            for (Integer type :
                    mListType) {
                if (type == 8192) {
                    mListType.remove(type);
                    break;
                }
            }
        }
        // The same pattern drops 4096, 256 and 512 when the FM, notebook and browser flags are
        // false.
        if (!isNormalFm) {
            for (Integer type :
                    mListType) {
                if (type == 4096) {
                    mListType.remove(type);
                    break;
                }
            }
        }
        if (!isNormalNotebook) {
            for (Integer type :
                    mListType) {
                if (type == 256) {
                    mListType.remove(type);
                    break;
                }
            }
        }
        if (!isNormalBrowser){
            for (Integer type :
                    mListType) {
                if (512 == type) {
                    mListType.remove(type);
                    break;
                }
            }
        }
        ArrayList<PersonalItemData> list = new ArrayList<>();

        int[] array = new int[mListType.size()];

        for (int i = 0; i < array.length; i++) {
            array[i] = mListType.get(i);
        }
        for (int type : array) {
            PersonalItemData data = new PersonalItemData(type);
            // The tick is read back from the xcloud_selected settings under the name
            // Utils.getSelectedName gives the row.
            data.setChecked(Utils.getSettings(XCloudMainActivity.this, "xcloud_selected", Utils.getSelectedName(data)));
            if (mCheckedType != null) {
                if (data.isChecked()) {
                    mCheckedType.add(Utils.getItemTypeString(data.getType()));
                }
            }
            list.add(data);

        }
        return list;
    }

    /**
     * Created on the main thread with the default constructor, so it runs on the main looper.
     * Background callbacks in the class post here by message code whenever they need to touch
     * views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_UPDATE_CHECK_PROGRESS) {
                // Hides the spinner and the progress text only once every item of the round has
                // reported.
                if (isDownloadDataFinish(mDownloadDataNum, mGetCloudInfoResultList)) {
                    mPbCloud.setVisibility(View.GONE);
                    mUpdateProgressTv.setVisibility(View.GONE);
                }
            } else if (msg.what == MESSAGE_STORAGE_ERROR) {
                Utils.showToast(XCloudMainActivity.this, getString(R.string.storage_error));
                mPbCloud.setVisibility(View.GONE);
                mUpdateProgressTv.setVisibility(View.GONE);
            } else if (msg.what == MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL) {
                mPbCloud.setVisibility(View.GONE);
                mUpdateProgressTv.setVisibility(View.GONE);
                timeInterval(getApplicationContext(), R.string.fail);
            } else if (msg.what == MESSAGE_DOWNLOAD_PROCESS) {
                mUpdateProgressTv.setVisibility(View.VISIBLE);

                // arg1 is a 0 to 99 percentage from onDownloadProcess, so 42 becomes 0.42 and
                // formats as 42% in an English locale. If the locale's output contains the Arabic
                // percent sign, a DecimalFormat pattern with the percent sign before the digits is
                // used instead.
                double percent = msg.arg1 / 100.0;
                NumberFormat percentFormat = NumberFormat.getPercentInstance();//获取百分数格式
                String precentage = percentFormat.format(percent);
                if(precentage.contains("\u066a")){
                    percentFormat = new DecimalFormat("%#");
                    precentage = percentFormat.format(percent);
                }
                // arg2 is the item's type number, turned into the item's display name.
                progressText = getString(Utils.getItemNameStringId(msg.arg2)) + " " + precentage;
                mUpdateProgressTv.setText(progressText);
                mPbCloud.setVisibility(View.GONE);
            } else if (msg.what == MESSAGE_DOWNLOAD_FAIL) {
                mUpdateProgressTv.setVisibility(View.VISIBLE);
                mPbCloud.setVisibility(View.GONE);
                // Shows the failing item's name plus the fail text. If this was the last item of
                // the round, the text is hidden again right away.
                CharSequence failMsg = getString(Utils.getItemNameStringId(msg.arg1))  + getString(R.string.fail);
                mUpdateProgressTv.setText(failMsg);
                if (isDownloadDataFinish(mDownloadDataNum, mGetCloudInfoResultList)) {
                    mUpdateProgressTv.setVisibility(View.GONE);
                }
            }else if (msg.what == MESSAGE_SHOW_UPDATE) {
                mUpdateProgressTv.setVisibility(View.VISIBLE);
                mPbCloud.setVisibility(View.GONE);
            }
            else if (msg.what == MESSAGE_UPDATE_PROGRESS_BAR) {
                // A finished transfer re-enables the buttons, subject to the checks in
                // updateBackupOrRestoreBtn.
                if (!Utils.getIsRunningState()){
                    updateBackupOrRestoreBtn(true);
                }
                // arg1 is a drawable id, or -1 to keep the current drawable.
                if (msg.arg1 != -1){
                    mTransferProgressBar.setProgressDrawable(getResources().getDrawable(msg.arg1));
                }
                mTransferProgressBar.setProgress(msg.arg2,mClickType);
                setPgText(msg.arg2,mClickType);

            } else if (msg.what == MESSAGE_INIT_DATA) {
                // Runs once the background thread has set the flags. It does the version check,
                // the first-run guide, the keys for the last-backup line and then the adapter
                // built from getXCloudList.
                checkAutoVersion();

                initGuideView();

                mAllItemType = new ArrayList<>();
                if (isNormalBrowser){
                    mAllItemType.add("browser_new");
                }
                mAllItemType.add("callRecording_new");
                mAllItemType.add("message_new");
                mAllItemType.add("contacts_new");
                if (isNormalFm) {
                    mAllItemType.add("fmradio");
                }
                if (isNormalNotebook) {
                    mAllItemType.add("notebook");
                }

                // getXCloudList runs before mCheckedType is read as the third argument, so the
                // adapter receives the list already filled with the saved ticks.
                mAdapter = new MyRecyclerViewAdapter(XCloudMainActivity.this, getXCloudList(), mCheckedType);
                mAdapter.setOnItemClickListener(XCloudMainActivity.this);
                mAdapter.setXCloudCheckedListListener(XCloudMainActivity.this);
                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
                // Enables the buttons only if some item came back checked and no transfer is
                // running.
                updateBackupOrRestoreBtn(true);

            } else if (msg.what == UPDATE_CLOUDINFO_TOAST) {
                timeInterval(getApplicationContext(), R.string.get_cloud_info_message);
            } else if (msg.what == UPDATE_CLOUDINFO_TOAST_NONETWORK) {
                timeInterval(getApplicationContext(), R.string.no_network_hint);
            } else if (msg.what == UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING) {
                timeInterval(getApplicationContext(), R.string.state_running);
            } else if (msg.what == MESSAGE_UPDATE_UI) {
                MyLogger.logI(TAG, "hasCheckTransferStatus:" + XCloudApplications.hasCheckTransferStatus);
                // When nothing is running, the progress bar is hidden only once
                // hasCheckTransferStatus is set. During a transfer the bar is shown and its value
                // recomputed from the shared status list.
                if (!Utils.getIsRunningState()) {
                    if (XCloudApplications.hasCheckTransferStatus) {
                        if (mTransferProgressBar.getVisibility() == View.VISIBLE) {
                            mTransferProgressBar.setVisibility(View.GONE);
                            mFlTransferProgressBar.setVisibility(View.GONE);
                            stickyLayout.updateHeaderHeight(true);
                        }
                    }

                    updateBackupOrRestoreBtn(true);
                } else {
                    if (mTransferProgressBar.getVisibility() == View.GONE) {
                        mTransferProgressBar.setVisibility(View.VISIBLE);
                        mFlTransferProgressBar.setVisibility(View.VISIBLE);
                        stickyLayout.updateHeaderHeight(false);
                    }
                    int progress = 0;
                    ArrayList<TransferItemStatus> list = XCloudApplications.getInstance().getmAllItemTransferStatus();
                    if (list != null) {
                        // Two status entries per running item count as done. With 3 running items
                        // and 4 entries the bar shows 400 / 6 = 66, and anything above 100 is
                        // clamped to 100.
                        progress = list.size() * 100 / (Utils.getIsRunningCount() * 2);
                    }
                    if (progress > 100) {
                        progress = 100;
                    }
                    mTransferProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.main_backup_restore_progressbar));
                    mTransferProgressBar.setProgress(progress, mClickType);
                    setPgText(progress,mClickType);
                }
            } else if (msg.what == MESSAGE_UPDATE_ACCOUNTVIEW) {
                updateAccountView();
            } else if (msg.what == MESSAGE_UPDATE_PB) {
                mPbCloud.setVisibility(View.VISIBLE);
            }else if (msg.what == 291) {
                int dw = 40;
                int px = (int) CircleProgress_Utils.dp2px(getResources(), dw);
                mAvatarBitmap = Utils.zoomImage(bitmap, px, px);
                mAvatarBitmap = Util.toRoundBitmap(mAvatarBitmap);
                MyLogger.logI(TAG, "mAvatarBitmap:" + mAvatarBitmap);

                if (mAvatarBitmap == null) {
                    mAccountAvatar.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
                } else {
                    mAccountAvatar.setImageBitmap(mAvatarBitmap);
                }
            }

        }

    };
    /**
     * Builder reused by showBackupWarningDialog across calls; each call still creates a new dialog
     * from it.
     */
    private XuiDialog.Builder mBackupWarningDialog = null;
    private String progressText;

    /**
     * Error id 0 disables the buttons; any other value asks for them to be re-enabled under the
     * usual checks.
     */
    @Override

    public void onUpdateView(int errorId) {
        if (errorId == 0) {
            updateBackupOrRestoreBtn(false);
        } else {
            updateBackupOrRestoreBtn(true);
        }
    }

    /**
     * Gate for backup and restore. It stops with a toast when offline or while a transfer runs,
     * and starts a new query if the cloud query or the download round is incomplete or failed. It
     * then waits out file deletion, ignores an empty selection, and finally hands off to the
     * network check.
     */
    private void getExceptionState() {
        if (!NetworkInfo.isNetworkAvailable(getApplicationContext())) {
            Utils.showToast(this, getString(R.string.no_network_hint));
        } else if (Utils.getIsRunningState()) {
            Utils.showToast(this, getString(R.string.state_running));
        } else {
            Log.d(TAG, "getCloudInfoResult:" + getCloudInfoResult + ",mDownloadDataNum:" + mDownloadDataNum
                    + ",mGetCloudInfoResultList:" + mGetCloudInfoResultList.size());
            // Example: with 7 items expected, 7 CLOUD_RESULT_SUCCESS results pass. One
            // CLOUD_RESULT_FAIL among them fails and re-queries; with only 6 results it also
            // fails, and queryCloudData then does nothing until the seventh arrives.
            if (getCloudInfoResult < CLOUD_RESULT_SUCCESS || downloadDataResult(mDownloadDataNum, mGetCloudInfoResultList) == false) {
                Utils.showToast(this, getString(R.string.get_cloud_info_message));
                MyLogger.logI(TAG, "query info or download fail");
                queryCloudData();
            } else if (isDeletingFile) {
                Utils.showToast(this, getString(R.string.is_loading_data));
            } else if (mCheckedType == null || mCheckedType.size() == 0) {
                // An empty selection is only logged; updateBackupOrRestoreBtn normally keeps the
                // buttons disabled in that state.
                MyLogger.logE(TAG, "to List is null or empty");
            } else {
                checkNetworkState();
            }
        }
    }

    /**
     * NetworkState handles the network check with the user, and onConfirmOk is its confirm
     * callback.
     */
    private void checkNetworkState() {
        MyLogger.logI(TAG, "checkNetworkState");
        NetworkState state = new NetworkState();
        state.setOnConfirmDialogListener(this);
        state.getNetwrokState(this);

    }

    /**
     * Backup goes through one more warning dialog before the transfer starts; restore starts at
     * once.
     */
    @Override
    public void onConfirmOk() {
        if (CLICK_TYPE_BACKUP.equals(mClickType)){
            showBackupWarningDialog(this);
        } else {
            jumpToTransfer();
        }
    }

    /**
     * Saves the type and selection, marks every selected key as running in the shared map, resets
     * the status list and hides the old progress bar. It then starts the transfer screen with the
     * type and list as extras and disables the buttons.
     */
    private void jumpToTransfer() {
        if (mCheckedType == null) {
            Utils.showToast(this, getString(R.string.unknow_error));

        } else {
            Utils.saveTypeAndList(this, mClickType, mCheckedType);
            MyLogger.logI(TAG, "init runnint list");
            HashMap<String, Boolean> mIsRunningMap = new HashMap<>();
            for (String type :
                    mCheckedType) {
                mIsRunningMap.put(type, true);
            }
            XCloudApplications.getInstance().setIsRunningMap(mIsRunningMap);
            XCloudApplications.hasCheckTransferStatus = false;
            XCloudApplications.getInstance().clearmAllItemTransferStatus();
            mTransferProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.main_backup_restore_progressbar));
            // The header height is updated together with the bar's visibility, as in the
            // MESSAGE_UPDATE_UI branch.
            if (mTransferProgressBar.getVisibility() == View.VISIBLE) {
                mTransferProgressBar.setVisibility(View.GONE);
                mFlTransferProgressBar.setVisibility(View.GONE);
                stickyLayout.updateHeaderHeight(true);
            }
            Intent intent = new Intent();
            intent.putExtra(INTENT_TRANSFER_TYPE, mClickType);
            intent.putStringArrayListExtra(INTENT_CHECKED_LIST, mCheckedType);
            intent.setAction("com.velsatec.xcloud.transfer");
            startActivity(intent);
            updateBackupOrRestoreBtn(false);
        }
    }

    /**
     * The builder is created once. OK dismisses the dialog and calls jumpToTransfer, while cancel
     * only dismisses.
     */
    private void showBackupWarningDialog(Context context) {
        MyLogger.logI(TAG, "showBackupWarningDialog mBackupWarningDialog:" + mBackupWarningDialog);
        if (mBackupWarningDialog == null) {
            mBackupWarningDialog = new XuiDialog.Builder(context)
                    .setTitle(context.getString(R.string.gprs_warning_title))
                    .setMessage(R.string.backup_dialog_message)
                    .setNegBtn(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPosBtn(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            jumpToTransfer();
                        }
                    });
        }
        mDialog = mBackupWarningDialog.createDialog();
        if (context != null && context instanceof Activity) {
            // Shown only for a live activity and only when the builder reports no dialog already
            // showing, so repeated confirms do not stack copies.
            if (!((Activity) context).isFinishing() && !mBackupWarningDialog.isDialogShow()) {
                Utils.showXuiDialog(this, mDialog);
            }
        }
    }

    /**
     * Starts a cloud info query only when the previous download round has fully reported and no
     * transfer is running; otherwise it does nothing. At startup mDownloadDataNum is 0 and the
     * list is empty, so the first call passes.
     */
    private void queryCloudData() {
        MyLogger.logI(TAG, "queryCloudData");
        if (isDownloadDataFinish(mDownloadDataNum, mGetCloudInfoResultList)) {
            if (!Utils.getIsRunningState()) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MESSAGE_UPDATE_PB);
                }
                // Marks the result as pending until onGetResult arrives, so checks made in between
                // treat the cloud info as not ready.
                getCloudInfoResult = -1;
                mCloudInfo = new XCloudInfo(mYunDataStore);
                mCloudInfo.setGetCloudInfoListener(this);
                mCloudInfo.getCloudInfo();
            }
        }

    }
    private XCloudInfo mCloudInfo;
    private YunDataStore mYunDataStore;

    /**
     * Callback of XCloudInfo. On error it records failure, except error -5 with status 2, which
     * counts as success with no cloud file and clears the local backup folder; error -3 also
     * clears the folder and cancels data store tasks. On success it updates the last-backup line,
     * stores the map in XCloudApplications and starts the download round.
     */
    @Override
    public void onGetResult(HttpResult result) {
        MyLogger.logI(TAG, "onGetResult result:" + result.mErrorNo);
        if (result.mErrorNo != 0) {
            if (result.mErrorNo == -1
                    || result.mErrorNo == -3 || result.mErrorNo == -8) {
                getCloudInfoResult = CLOUD_RESULT_FAIL;
                isFileExist = true;
                if (result.mErrorNo == -3) {
                    MyLogger.logE(TAG, "onGetResult HttpResult.EN_JSON_ERROR");
                    clearFile();
                    if (mYunDataStore != null){
                        mYunDataStore.cancelAllTask();
                    }
                }
            } else if (result.mErrorNo == -5) {
                if (result.getStatus() == 2) {
                    getCloudInfoResult = CLOUD_RESULT_SUCCESS;
                    isFileExist = false;
                    clearFile();
                } else {
                    getCloudInfoResult = CLOUD_RESULT_FAIL;
                    isFileExist = true;
                }
            } else {
                getCloudInfoResult = CLOUD_RESULT_FAIL;
                isFileExist = true;
            }

            // Removing a queued copy first means a burst of failures leaves only one fail message
            // in the queue.
            if (mHandler.hasMessages(MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL)) {
                mHandler.removeMessages(MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL);
            }
            mHandler.sendEmptyMessage(MESSAGE_UPDATE_GET_CLOUD_INFO_FAIL);
            return;
        }
        // On success, the result object is a map from item key to CloudInfo.
        HashMap<String, CloudInfo> cloudDataMap = (HashMap<String, CloudInfo>) result.getResultObject();
        MyLogger.logI(TAG, "cloudDataMap:" + cloudDataMap);
        updateBakupInfoView(cloudDataMap);
        XCloudApplications.setmCloudMap(cloudDataMap);
        checkAndDownloadCloudData(cloudDataMap);
        getCloudInfoResult = CLOUD_RESULT_SUCCESS;
        isFileExist = true;
    }

    /**
     * Deletes the contents of the local backup folder with DeleteFolderTask. isDeletingFile stays
     * true until onDeleteFolderDone and is reset at once when the folder is missing or empty.
     */
    private void clearFile() {
        MyLogger.logI(TAG, "clearFile");
        isDeletingFile = true;

        File directory = new File(Utils.getBackupStoragePath(this));
        File[] files = null;
        if (directory.exists()) {
            files = directory.listFiles();
        }

        if (files != null && files.length > 0) {
            DeleteFolderTask task = new DeleteFolderTask();
            task.execute(files);
            task.setOnDeleteFolderDoneListener(this);
        } else {
            isDeletingFile = false;
        }
    }


    /**
     * Finds the newest update time among the keys in mAllItemType, comparing them as longs; times
     * 1000 and 2500 give 2500, shown as a date after the backup_info text. With no matching
     * entries, or before mAllItemType exists, the -1 value stays and the line is hidden.
     */
    private void updateBakupInfoView(HashMap<String, CloudInfo> cloudInfoMap) {
        String latestTime = "-1";
        int size = 0;
        if (mAllItemType != null) {
            size = mAllItemType.size();
        }
        for (int i = 0; i < size; i++) {
            CloudInfo mCloudInfo = cloudInfoMap.get(mAllItemType.get(i));
            if (mCloudInfo == null) {
                continue;
            }
            String updateTime = mCloudInfo.getUpdateTime();
            if (!TextUtils.isEmpty(updateTime)) {
                if (Long.parseLong(updateTime) > Long.parseLong(latestTime)) {
                    latestTime = cloudInfoMap.get(mAllItemType.get(i)).getUpdateTime();
                }
            }
        }
        if (latestTime.equals("-1")) {
            mBackupInfoTv.setVisibility(View.GONE);
        } else {
            mBackupInfoTv.setVisibility(View.VISIBLE);
            latestTime = getString(R.string.backup_info) + " " + Utils.getDateText(this, Long.parseLong(latestTime));
        }
        mBackupInfoTv.setText(latestTime);

    }

    /**
     * Asks the app store for update info for this package and version code, only when the
     * auto-version setting is on and a network is available. The answer arrives in
     * onGetInfoResult.
     */
    private void checkAutoVersion(){
        if (hasLatestVersion && NetworkInfo.isNetworkAvailable(getApplicationContext())){
            AppStore mAppStore = new AppStore(this);
            GetApkInfo mApkInfo = new GetApkInfo(mAppStore);
            mApkInfo.setGetApkInfoListener(this);
            mApkInfo.getApkInfo(Integer.toString(Util.getVersionCode(this)), getPackageName());
        }
    }
    /**
     * A successful reply flags a new version in XCloudApplications. If the reply also carries a
     * strictly higher version code, the update dialog is shown.
     */
    @Override
    public void onGetInfoResult(HttpResult result) {
        MyLogger.logI(TAG, "onGetApkInfoResult result:" + result.mErrorNo);
        if (result.mErrorNo == 0) {
            XCloudApplications.setHasNewVersion(true);
            AppInfo appInfo;
            appInfo = (AppInfo) result.getResultObject();
            // The reply's version code is a string, parsed before comparing it with the installed
            // one.
            if (Integer.parseInt(appInfo.mVersionCode) > Util.getVersionCode(this)) {
                showAutoCheckDialog(this, appInfo);
            }
        } else {
            XCloudApplications.setHasNewVersion(false);
        }
        mHandler.sendEmptyMessage(60);
    }
    /**
     * Builds the update dialog, which is not shown once the activity is finishing.
     */
    private void showAutoCheckDialog(final Context context, final AppInfo appInfo) {
        XuiDialog.Builder dialogBuilder = new XuiDialog.Builder(context);
        dialogBuilder.setTitle(R.string.gprs_warning_title).setMessage(R.string.find_new_version).setNegBtn(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel with upgrade status 1 closes the activity instead of just the dialog.
                if (appInfo.getUpgradeStatus() == 1) {
                    MyLogger.logI(TAG, "your version is too old, you must update your version");
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        }).setPosBtn(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (!SDCardUtils.hasEnoughSpace(XCloudMainActivity.this)) {
                    SDCardUtils.showSpaceWarningDialog(XCloudMainActivity.this);
                    return;
                }
                Intent intent = new Intent();
                intent.setAction(Utils.AUTO_CHECK_ACTION);
                XCloudApplications.setAppInfo(appInfo);
                intent.setClass(context, XCloudVersionInformationActivity.class);
                startActivity(intent);
            }
        });
        XuiDialog Dialog;
        Dialog = dialogBuilder.createDialog();
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Utils.showXuiDialog(this, Dialog);
            }
        }
    }

    /**
     * Resets the result list, then on an AsyncTask walks the fixed item keys. For each key it
     * either downloads the matching cloud file or counts the item as done when the cloud has no
     * entry for it.
     */
    private void checkAndDownloadCloudData(final HashMap<String, CloudInfo> cloudInfoMap) {
        MyLogger.logI(TAG, "checkAndDownloadCloudData");
        if (mGetCloudInfoResultList != null) {
            synchronized (mGetCloudInfoResultList) {
                mGetCloudInfoResultList.clear();
            }
            // A null or empty map sets mDownloadDataNum to 0, so isDownloadDataFinish is
            // immediately true with the empty list.
            if (cloudInfoMap == null || cloudInfoMap.isEmpty()) {
                mDownloadDataNum = 0;
            }
        }
        // downloadFile and addCloudResult run on this background thread, which is why the shared
        // list is locked and progress goes through mHandler.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                if (cloudInfoMap != null) {
                    if (cloudInfoMap.size() > 0) {
                        // Old-format keys are always included, optional ones follow the feature
                        // flags, and wlan comes last; each key takes one slot in the round.
                        List<String> transItemList = new ArrayList<>();
                        transItemList.add("contacts_old");
                        transItemList.add("callRecording");
                        transItemList.add("message");
                        if(isNormalBrowser){
                            transItemList.add("browser");
                        }
                        if (isNormalFm) {
                            transItemList.add("fmradio");
                        }
                        if (isNormalNotebook) {
                            transItemList.add("notebook");
                        }

                        transItemList.add("wlan");

                        int size = transItemList.size();
                        // mDownloadDataNum is the number of items expected to report. Each item
                        // below adds exactly one entry to mGetCloudInfoResultList, either here or
                        // from downloadFile. A null or empty map leaves the list empty, with
                        // the count set to 0 before the task starts.
                        mDownloadDataNum = size;
                        mDownloadFileList = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            ExtendedCloudInfo info = new ExtendedCloudInfo();
                            CloudInfo mCloudInfo = cloudInfoMap.get(transItemList.get(i));
                            if (mCloudInfo != null) {
                                info.setCloudInfo(mCloudInfo);
                                info.setCloudType(transItemList.get(i));
                            }
                            // a newer-format entry of the same item takes precedence
                            String fitItemNew = null;
                            if (transItemList.get(i).equals("contacts_old")){
                                fitItemNew = "contacts_new";
                            } else if (transItemList.get(i).equals("callRecording")){
                                fitItemNew = "callRecording_new";
                            } else if (transItemList.get(i).equals("message")){
                                fitItemNew = "message_new";
                            } else if (transItemList.get(i).equals("browser")){
                                fitItemNew = "browser_new";
                            }
                            // Example: a map holding both message and message_new ends with type
                            // message_new, so the newer file is downloaded.
                            mCloudInfo = cloudInfoMap.get(fitItemNew);
                            if (mCloudInfo != null) {
                                info.setCloudInfo(mCloudInfo);
                                info.setCloudType(fitItemNew);
                            }

                            if ( (info != null) && (!TextUtils.isEmpty(info.getCloudType()))){
                                downloadFile(info);
                            }else {
                                // No cloud entry under either key means nothing to download, so
                                // the item counts as a success at once.
                                addCloudResult(CLOUD_RESULT_SUCCESS);
                                mHandler.sendEmptyMessage(MESSAGE_UPDATE_CHECK_PROGRESS);
                            }
                        }
                    }
                }

                MyLogger.logI(TAG, "return");

                return null;
            }

        }.execute();
    }

    /**
     * Resolves the local path for the item and either records a result straight away or starts a
     * DownloadFile. Its listener adds exactly one result and reports progress through mHandler.
     */
    private void downloadFile(ExtendedCloudInfo info) {
        MyLogger.logI(TAG, "mainactivity downloadFile");

        String filePath = Utils.getFilePath(this, info.getCloudType());
        MyLogger.logI(TAG, "filePath:" + filePath + "info type:" + info.getCloudType());
        // A path containing the text null counts as a failure and shows a storage error.
        if (filePath.contains("null")) {
            addCloudResult(CLOUD_RESULT_FAIL);
            mHandler.sendEmptyMessage(MESSAGE_STORAGE_ERROR);
        } else {

            MyLogger.logI(TAG, "info md5:" + info.getCloudInfo().getMd5() + "local md5:" + Util.toMd5(filePath));
            // When the cloud MD5 equals the value Util.toMd5 returns for the local path, the item
            // counts as a success without downloading.
            if (info.getCloudInfo().getMd5().equals(Util.toMd5(filePath))) {
                MyLogger.logI(TAG, "cloud file is latest");
                addCloudResult(CLOUD_RESULT_SUCCESS);
                mHandler.sendEmptyMessage(MESSAGE_UPDATE_CHECK_PROGRESS);
                return;
            }
            TransferItem item = new TransferItem();
            item.setItemType(info.getCloudType());
            item.setFilePath(filePath);
            DownloadFile file = new DownloadFile(mYunDataStore, item);
            file.setDownloadFileListener(new DownloadFile.DownloadFileListener() {
                @Override
                public void onDownloadResult(HttpResult result, TransferItem item) {
                    MyLogger.logI(TAG, "onDownloadResult result:" + result.mErrorNo + "type:" + item.getItemType());
                    if (result.mErrorNo == 0) {
                        addCloudResult(CLOUD_RESULT_SUCCESS);
                        mHandler.sendEmptyMessage(MESSAGE_UPDATE_CHECK_PROGRESS);
                    } else {
                        addCloudResult(CLOUD_RESULT_FAIL);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MESSAGE_DOWNLOAD_FAIL;
                        msg.arg1 = Utils.getCurrentTypeNumber(item.getItemType());
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onDownloadProcess(long currentSize, TransferItem item, long curDownloadTransferItemSize) {

                    // Progress is held below completion until onDownloadResult. A size of 2000 of
                    // 2000 is reduced to 1900, which gives 95, and any value above 99 is clamped
                    // to 99.
                    if (currentSize >= curDownloadTransferItemSize) {
                        currentSize = 95 * curDownloadTransferItemSize / 100;
                    }
                    double tempPercent = currentSize * 1.0 / curDownloadTransferItemSize;
                    int percent = (int) (tempPercent * 100);
                    if (percent > 99) {
                        percent = 99;
                    }
                    Message msg = mHandler.obtainMessage();
                    msg.what = MESSAGE_DOWNLOAD_PROCESS;
                    msg.arg1 = percent;
                    msg.arg2 = Utils.getCurrentTypeNumber(item.getItemType());
                    mHandler.sendMessage(msg);
                }
            });
            file.downloadFile(info.getCloudInfo().getMd5(), info.getCloudInfo().getSize());
            // Registered under the shared lock so onDestroy can detach the listener.
            synchronized (mGetCloudInfoResultList) {
                mDownloadFileList.add(file);
            }
        }
    }

    /**
     * Called from the download thread and from listener callbacks, so every add holds the list's
     * monitor.
     */
    private void addCloudResult(int result) {
        synchronized (mGetCloudInfoResultList) {
            mGetCloudInfoResultList.add(result);
        }
    }

    /**
     * Returns true when no cloud file exists. Otherwise it is true only if at least one item was
     * expected, all have reported, and none reported CLOUD_RESULT_FAIL (0). Example: 7 expected
     * with seven 1s is true; with one 0, or with only six entries, it is false.
     */
    private boolean downloadDataResult(int downloadNum, ArrayList<Integer> resultList) {
        boolean flag = true;
        if (isFileExist == true) {
            flag = false;
            MyLogger.logI(TAG, "downloadNum:" + downloadNum + " list size:" + resultList.size());
            if (downloadNum > 0 && resultList.size() == downloadNum) {
                if (!resultList.contains(0)) {
                    flag = true;
                }
            }
            MyLogger.logI(TAG, "downloadDataResult flag:" + flag);
        }
        return flag;
    }

    /**
     * Returns true when no cloud file exists, or when the number of results equals the expected
     * count. Unlike downloadDataResult, 0 expected with 0 results counts as finished, which lets
     * the first query start.
     */
    private boolean isDownloadDataFinish(int downloadNum, ArrayList<Integer> resultList) {
        boolean flag = true;
        if (isFileExist == true) {
            flag = false;
            if (resultList.size() == downloadNum) {
                flag = true;
            } else {
                flag = false;
            }
            MyLogger.logI(TAG, "isDownloadDataFinish:" + flag + " list:" + resultList.size() + " downloadNum:" + downloadNum);
        }
        return flag;
    }



    /**
     * Returns true only when the first row is at position 0 with its top edge at or below the list
     * top, that is, when the list is scrolled all the way up.
     */
    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        if(mLayoutManager != null && mLayoutManager.findFirstVisibleItemPosition() == 0){
            View child = mRecyclerView.getChildAt(0);
            if(child!=null && child.getTop() >= 0){
                return true;
            }
        }
        return false;
    }

    /**
     * Once the header shrinks to twice the title height or less, the small buttons replace the
     * gift icon and grow more opaque as the header shrinks. With a title height of 100, a header
     * of 150 gives alpha (200 - 150) / 100 = 0.5 and a header of 100 gives 1.0.
     */
    @Override
    public void onHeaderHeightChange(int headerHeight) {
        int titleHeight = getResources().getDimensionPixelOffset(R.dimen.title_height);
        if(headerHeight <= titleHeight*2 ){
            mSmallBtnLayout.setVisibility(View.VISIBLE);
            adGift.setVisibility(View.GONE);
        }else{
            mSmallBtnLayout.setVisibility(View.GONE);
            adGift.setVisibility(View.VISIBLE);
        }

        float alpha = (titleHeight*2 - headerHeight)*1.0f/titleHeight;
        mSmallBtnLayout.setAlpha(alpha);
    }

    @Override
    public void onScrollTop() {
        ReporterHelper.getsInstance(getApplicationContext()).reportUserEvent("a0094_scroll");
    }

    /**
     * Being offline only queues a toast, and the checks below still run. A running transfer blocks
     * with a toast, and an incomplete or failed query or download round shows a toast and
     * re-queries. A folder still being deleted also blocks; otherwise the recycle bin opens.
     */
    private void clickRecycle() {
        if (!NetworkInfo.isNetworkAvailable(getApplicationContext())) {
            // Removing a pending copy before sending keeps a single toast message queued, and
            // timeInterval also limits repeats to one per three seconds.
            if (mHandler.hasMessages(UPDATE_CLOUDINFO_TOAST_NONETWORK)) {
                mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST_NONETWORK);
            }
            mHandler.sendEmptyMessage(UPDATE_CLOUDINFO_TOAST_NONETWORK);
        }
        if (Utils.getIsRunningState()) {
            if (mHandler.hasMessages(UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING)) {
                mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING);
            }
            mHandler.sendEmptyMessage(UPDATE_CLOUDINFO_TOAST_BACKUPORRESTORING);
        } else if (getCloudInfoResult < CLOUD_RESULT_SUCCESS || !downloadDataResult(mDownloadDataNum, mGetCloudInfoResultList)) {

            if (mHandler.hasMessages(UPDATE_CLOUDINFO_TOAST)) {
                mHandler.removeMessages(UPDATE_CLOUDINFO_TOAST);
            }
            mHandler.sendEmptyMessage(UPDATE_CLOUDINFO_TOAST);
            queryCloudData();
        } else if (isDeletingFile) {
            Utils.showToast(this, getString(R.string.is_loading_data));
        } else {
            startActivity(new Intent(this, XCloudRecyclebinActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MyLogger.logI(TAG, "requestCode:" + requestCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from request code 10 always goes back to the login screen and closes this one.
        if (requestCode == REQUESTCODE_SETTINGS) {
            startActivity(new Intent(this, LoginMainActivity.class));
            finish();
        }
    }

    /**
     * Requests whichever of read and write external storage is missing. When both are already
     * granted it calls resumeData directly; otherwise onRequestPermissionsResult calls it on grant
     * or finishes on denial.
     */
    private void checkStoragePermission(int requestCode) {
        MyLogger.logI(TAG, "checkStoragePermission");
        boolean mRequest = false;
        List<String> mPerList = new ArrayList<>();
        if (!checkAccessReadStorage()) {
            mPerList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            mRequest = true;
        }
        if (!checkAccessWriteStorage()) {
            mPerList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mRequest = true;
        }
        if (mRequest) {
            String[] str = new String[mPerList.size()];
            mPerList.toArray(str);
            ActivityCompat.requestPermissions(this, str, requestCode);

        } else {
            resumeData();
        }
    }

    /**
     * Checks the contacts, storage, call log and SMS permissions and requests any missing ones
     * together, in which case the follow-up runs in onRequestPermissionsResult. With all of them
     * granted, the follow-up runs here, chosen by request code: the backup checks, the recycle bin
     * or settings.
     */
    private void checkAllNeedDangerousPermission(int requestCode){
        MyLogger.logI(TAG, "checkAllNeedDangerousPermission");
        boolean mRequest = false;
        List<String> mPerList = new ArrayList<>();
        if (!checkAccessReadContact()) {
            mPerList.add(Manifest.permission.READ_CONTACTS);
            mRequest = true;
        }
        if (!checkAccessWriteContact()) {
            mPerList.add(Manifest.permission.WRITE_CONTACTS);
            mRequest = true;
        }
        if (!checkAccessReadStorage()) {
            mPerList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            mRequest = true;
        }
        if (!checkAccessWriteStorage()) {
            mPerList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            mRequest = true;
        }
        if (!checkAccessWriteCalllog()) {
            mPerList.add(Manifest.permission.WRITE_CALL_LOG);
            mRequest = true;
        }
        if (!checkAccessReadCalllog()) {
            mPerList.add(Manifest.permission.READ_CALL_LOG);
            mRequest = true;
        }
        if (!checkAccessReadSms()) {
            mPerList.add(Manifest.permission.READ_SMS);
            mRequest = true;
        }
        MyLogger.logI(TAG, "mRequest:" + mRequest);
        if (mRequest) {
            String[] str = new String[mPerList.size()];
            mPerList.toArray(str);
            ActivityCompat.requestPermissions(this, str, requestCode);
        }else{
            if (requestCode == BACKUP_PERMISSION_REQUEST_CODE){
                getExceptionState();
            }else if (requestCode == RECYCLE_PERMISSION_REQUEST_CODE){
                clickRecycle();
            }else if (requestCode == SETTINGS_PERMISSION_REQUEST_CODE){
                startActivity(new Intent(this, SettingsActivity.class));
            }
        }
    }

    private boolean checkAccessReadContact() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWriteContact() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessReadStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWriteStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessReadCalendar() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWriteCalendar() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessReadPhoneState() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessReadCalllog() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessWriteCalllog() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkAccessReadSms() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Clears the deleting flag and re-checks the round, so the spinner can hide if all downloads
     * have already reported.
     */
    @Override
    public void onDeleteFolderDone() {
        isDeletingFile = false;
        mHandler.sendEmptyMessage(MESSAGE_UPDATE_CHECK_PROGRESS);
    }

    /**
     * An empty result array means the request was interrupted, and nothing happens. Otherwise the
     * follow-up for the request code runs only if every permission was granted, and a denied
     * storage request from onResume also closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) {
            return;
        }
        MyLogger.logI(TAG, "onRequestPermissionsResult");
        boolean isAllGranted = true;
        for (int i = 0; i < permissions.length; i++) {
            boolean b = (grantResults[i] == PackageManager.PERMISSION_GRANTED);
            isAllGranted = isAllGranted && b;
            if (!b) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
            }
        }
        if (requestCode == BACKUP_PERMISSION_REQUEST_CODE) {
            if (!isAllGranted) {
                Utils.showToast(this, getString(R.string.permission_deny_toast));
            } else {
                getExceptionState();
            }
        } else if (requestCode == RECYCLE_PERMISSION_REQUEST_CODE) {
            if (!isAllGranted) {
                Utils.showToast(this, getString(R.string.permission_deny_toast));
            } else {
                clickRecycle();
            }
        } else if (requestCode == SETTINGS_PERMISSION_REQUEST_CODE) {
            if (!isAllGranted) {
                Utils.showToast(this, getString(R.string.permission_deny_toast));
            } else {
                startActivity(new Intent(this, SettingsActivity.class));
            }
        } else if (requestCode == RESUME_PERMISSION_REQUEST_CODE) {
            // Without storage access the screen cannot load cloud data, so a denial here closes
            // it.
            if (!isAllGranted) {
                Utils.showToast(this, getString(R.string.permission_deny_toast));
                finish();
            } else {
                resumeData();
            }
        }
    }

    /**
     * Called by TransferService through the listener set on connect. Progress uses the same
     * two-entries-per-item formula as MESSAGE_UPDATE_UI, and once nothing is running it reports
     * 100, with the error drawable if any item has no success flag. It only posts to mHandler, so
     * the views change on the main thread.
     */
    @Override
    public void onTransferProcessUpdate() {

        ArrayList<TransferItemStatus> list = XCloudApplications.getInstance().getmAllItemTransferStatus();
        if (list != null) {
            // Nothing is posted while mCheckedType is null, which onDestroy sets.
            if (mCheckedType != null) {
                int progress = 0;
                progress = list.size() * 100 / (Utils.getIsRunningCount() * 2);
                if (progress > 100) {
                    progress = 100;
                }
                Message msg = mHandler.obtainMessage();
                // -1 tells the handler to keep the current drawable; every branch below replaces
                // it with a real id.
                msg.arg1 = -1;
                msg.arg2 = progress;
                msg.what = MESSAGE_UPDATE_PROGRESS_BAR;
                if (!Utils.getIsRunningState()){
                    msg.arg2 = 100;
                    if (!getTransferStatus()){
                        msg.arg1 = R.drawable.main_backup_restore_progressbar_error;
                    } else {
                        msg.arg1 = R.drawable.main_backup_restore_progressbar;
                    }
                } else {
                    msg.arg1 = R.drawable.main_backup_restore_progressbar;
                }
                mHandler.sendMessage(msg);
            }


        }

    }

    /**
     * Returns true when every status item has at least one of the backup, download, restore or
     * upload success flags, and also when the list is null or empty. A single item with none of
     * them set makes it false.
     */
    public static boolean getTransferStatus() {
        boolean isTransferErr = true;
        ArrayList<TransferItemStatus> list = XCloudApplications.getInstance().getmAllItemTransferStatus();
        if (list != null && list.size() > 0) {
            for (TransferItemStatus item : list) {
                if (item.ismBackupSuccess() || item.ismDownloadSuccess() || item.ismRestoreSuccess() || item.ismUploadSuccess()) {
                } else {
                    isTransferErr = false;
                    break;
                }
            }
        }
        return isTransferErr;
    }

    /**
     * Applies one enabled state to all four buttons. A request to enable becomes a disable while a
     * transfer runs or no item is checked, while a request to disable is always applied.
     */
    private void updateBackupOrRestoreBtn(boolean clickBtn) {
        Log.i(TAG, "updateBackupOrRestoreBtn enable:" + clickBtn);
        if (clickBtn) {
            if (Utils.getIsRunningState() || mCheckedType == null || mCheckedType.size() == 0) {
                clickBtn = false;
            }
        }
        mButtonBackup.setEnabled(clickBtn);
        mButtonRestore.setEnabled(clickBtn);
        mSmallButtonBackup.setEnabled(clickBtn);
        mSmallButtonRestore.setEnabled(clickBtn);
    }

    /**
     * For any other item requestCode stays 0, which neither this check nor
     * onRequestPermissionsResult acts on, so only missing permissions get requested.
     */
    @Override
    public void onItemClick(View view, PersonalItemData data) {
        int clickType = data.getType();
        int requestCode = 0;
        // 19 is the recycle bin item, 20 the settings item
        if (19 == clickType) {
            requestCode = RECYCLE_PERMISSION_REQUEST_CODE;
        } else if (20 == clickType) {
            requestCode = SETTINGS_PERMISSION_REQUEST_CODE;
        }
        checkAllNeedDangerousPermission(requestCode);
    }

    /**
     * Shows the toast only if three seconds have passed since the last one it showed. With the
     * last toast at 10000 ms, a call at 12000 is dropped, while one at 13000 shows and becomes the
     * new reference.
     */
    private void timeInterval(Context context, int msgId) {
        long curClickTime = System.currentTimeMillis();
        if ((curClickTime - mLastClickTime) >= MIN_CLICK_DELAY_TIME) {
            mLastClickTime = curClickTime;
            Utils.showToast(this, getString(msgId));
        }
    }

    private HandlerThread myHandlerThread;

    private Handler mHandlerAccout;

    /**
     * Starts a HandlerThread and a handler on its looper, so the credential is reloaded off the
     * main thread.
     */
    private void initBackThread() {
        myHandlerThread = new HandlerThread("handler-thread");
        myHandlerThread.start();
        mHandlerAccout = new Handler(myHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (mUserAccount == null) {
                    Intent intent = new Intent(XCloudMainActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    userCredential = mUserAccount.getUserCredential();
                }

                // Requires both a TUDC login and a stored credential; with both it runs the
                // storage permission check and a UI refresh, otherwise it opens the login screen
                // and finishes.
                if (TUDC.isLogin() && userCredential != null) {

                    checkStoragePermission(RESUME_PERMISSION_REQUEST_CODE);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MESSAGE_UPDATE_UI);
                    }

                }else {
                    Intent intent = new Intent(XCloudMainActivity.this, LoginMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

        };
    }
    /**
     * At 100 it shows a done or failed text, chosen by getTransferStatus, plus the tap hint. Below
     * 100 it shows the in-progress text with the value as a percentage, using the same Arabic
     * percent sign fallback as MESSAGE_DOWNLOAD_PROCESS. mTransparent * 100 / 100 is integer
     * arithmetic, so 37 stays 37 and formats as 37%, and any click type other than backup or
     * restore leaves pg null.
     */
    private void setPgText(int mTransparent, String clickType) {
        String pg = null;
        double percent = 0;
        percent = mTransparent * 100 / 100;
        if (CLICK_TYPE_BACKUP.equals(clickType)){
            if (mTransparent == 100) {
                if (getTransferStatus()) {
                    pg = getResources().getString(R.string.processed_backup) + ", " + getResources().getString(R.string.transfer_click);
                } else {
                    pg = getResources().getString(R.string.backup_fail) + ", " + getResources().getString(R.string.transfer_click);
                }
            } else {

                double eNumber = percent / 100.0;
                NumberFormat percentFormat = NumberFormat.getPercentInstance();//获取百分数格式
                String precentage = percentFormat.format(eNumber);
                if(precentage.contains("\u066a")){
                    percentFormat = new DecimalFormat("%#");
                    precentage = percentFormat.format(eNumber);
                }
                pg = getResources().getString(R.string.in_processing_backup) + " " + precentage;
            }
        }
        else if (CLICK_TYPE_RESTORE.equals(clickType)){
            if (mTransparent == 100) {
                if (getTransferStatus()) {
                    pg = getResources().getString(R.string.processed_restore) + ", " + getResources().getString(R.string.transfer_click);
                } else {
                    pg = getResources().getString(R.string.restore_fail) + ", " + getResources().getString(R.string.transfer_click);
                }
            } else {
                double eNumber = percent / 100.0;
                NumberFormat percentFormat = NumberFormat.getPercentInstance();//获取百分数格式
                String precentage = percentFormat.format(eNumber);
                if(precentage.contains("\u066a")){
                    percentFormat = new DecimalFormat("%#");
                    precentage = percentFormat.format(eNumber);
                }
                pg = getResources().getString(R.string.in_processing_restore) + " " + precentage;
            }
        }
        mTvTransferProgressBar.setText(pg);
    }

    /**
     * Avatar that Task downloads on a background thread; the 291 branch of mHandler reads it after
     * onPostExecute posts that message.
     */
    Bitmap bitmap;

    /**
     * doInBackground fetches the URL into the shared field; onPostExecute runs on the main thread
     * and posts message 291 to draw it.
     */
    class Task extends AsyncTask<String, Integer, Void> {

        @Override

        protected Void doInBackground(String... params) {
            bitmap = GetImageInputStream(params[0]);
            return null;
        }

        @Override

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Message message = new Message();
            message.what = 291;
            mHandler.sendMessage(message);
        }

    }
    /**
     * Opens the URL with a 6 second connect timeout and caching off, then decodes the stream. Any
     * exception is printed and null is returned.
     */
    public Bitmap GetImageInputStream(String imageurl) {
        URL url;
        HttpURLConnection connection = null;
        Bitmap map = null;
        try {
            url = new URL(imageurl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(6000); //超时设置
            connection.setDoInput(true);
            connection.setUseCaches(false); //设置不使用缓存
            InputStream inputStream = connection.getInputStream();
            map = BitmapFactory.decodeStream(inputStream);
            inputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }

    /**
     * Created in loadNativeAd and loadInterstitialAd and released in destroyAd.
     */
    private AdPool  nativeAdPool ;
    private AdPool  interstitialAdPool;
    private void loadAds(){
        loadNativeAd();
        loadInterstitialAd();
    }

    /**
     * Destroys whichever pools exist and empties the queue of loaded interstitials.
     */
    private void destroyAd(){
        if (nativeAdPool != null)
            nativeAdPool.destroy();
        if (interstitialAdPool != null){
            interstitialAdPool.destroy();
            queue.clear();
        }
    }
    /**
     * Registers three ad sources with the pool and loads with a 3000 argument. Each loaded native
     * ad is inserted at the top of the list and the list scrolls to it, which needs mAdapter to be
     * set.
     */
    private void loadNativeAd(){
        nativeAdPool = new NativeAdPool(getApplicationContext() );
        nativeAdPool.requestAd("YOUR_FB_NATIVE_AD_ID", ADType.FB_AD);
        nativeAdPool.requestAd("YOUR_ADMOB_NATIVE_AD_ID", ADType.AD_MOB_AD);
        nativeAdPool.requestAd("YOUR_SELF_NATIVE_AD_ID", ADType.SELF_AD);
        nativeAdPool.loadAd(new AdLoadCallback<AdEntity.NativeAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.NativeAdEntity adEntity) {
                MyLogger.logD(TAG, "native ad load ....");
                mAdapter.addAd(0, new ADItem(adEntity));
                mRecyclerView.scrollToPosition(0);
            }
        }, 3000);
    }

    /**
     * Loaded interstitials waiting to be shown. A concurrent queue lets the load callback add and
     * the click handler poll without extra locking.
     */
    ConcurrentLinkedQueue<AdEntity.InterstitialAdEntity> queue = new ConcurrentLinkedQueue<>();
    /**
     * Creates a new pool with two sources on each call and appends every loaded ad to queue.
     */
    private void loadInterstitialAd(){
        interstitialAdPool = new InterstitialAdPool(getApplicationContext() );
        interstitialAdPool.requestAd("YOUR_FB_INTERSTITIAL_AD_ID", ADType.FB_AD);
        interstitialAdPool.requestAd("YOUR_ADMOB_INTERSTITIAL_AD_ID", ADType.AD_MOB_AD);
        interstitialAdPool.loadAd(new AdLoadCallback<AdEntity.InterstitialAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.InterstitialAdEntity adEntity) {
                MyLogger.logD(TAG, "interstitial ad load ....");
                queue.add(adEntity);
            }
        }, 0);
    }

    /**
     * Shows the oldest loaded interstitial if there is one and always starts a new load to refill
     * the queue, so a tap before any ad is ready shows nothing.
     */
    private void showInterstitialAd(){
        AdEntity.InterstitialAdEntity adEntity = queue.poll();
        if (adEntity != null){
            adEntity.tAdInterstitial.show();
        }
        loadInterstitialAd();
    }

    private void loadSampleAd(){
        nativeAdPool = new NativeAdPool(getApplicationContext() );
        nativeAdPool.requestAd("YOUR_FB_NATIVE_AD_ID", ADType.FB_AD);
        nativeAdPool.loadAd(new AdLoadCallback<AdEntity.NativeAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.NativeAdEntity adEntity) {
                MyLogger.logD(TAG, "native ad load ....");
                mAdapter.addAd(mAdapter.getItemCount(), new ADItem(adEntity));
                mRecyclerView.scrollToPosition(0);
            }
        }, 3000);
    }
}
