/*
 * Shows the installed version, checks a server for a newer build, downloads that build to local
 * storage and installs it. A single button acts as a state machine whose current state is its own
 * label text: version check, download, cancel download, install, or cancel. The server lookup
 * fills mAi through onGetInfoResult, or a launch with the auto-check action copies it from
 * XCloudApplications. A download can only start once mAi is set, because onConfirmOk and
 * onDownloadProcess read its fields. Download progress and failure callbacks post messages to
 * mHandler, which updates the views on the thread that created the activity.
 */
package com.velsatec.xcloud.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velsatec.misdk.app.AppInfo;
import com.velsatec.misdk.app.AppStore;
import com.velsatec.misdk.app.Constants;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.DownloadApk;
import com.velsatec.xcloud.model.GetApkInfo;
import com.velsatec.xcloud.model.NetworkState;

import java.io.File;

/**
 * Acts as the listener for the update lookup, the APK download, and the network confirmation
 * dialog, so every asynchronous result comes back into this activity.
 */
public class XCloudVersionInformationActivity extends AllBaseActivity implements View.OnClickListener, DownloadApk.DownloadApkListener,
                GetApkInfo.GetUpdateInfoListener, NetworkState.OnConfirmDialogListener {
    /**
     * Used only as a prefix in the onResume log line.
     */
    private static final String TAG = "XCloudVersionInformationActivity";

    private ImageView mBackBtn;
    private TextView mLogoAndVersionName;
    private ProgressBar mDownloadAppsPb;
    private Button mCheckBtn;
    private View mUpdateDivider;
    private Button mDownloadAgainBtn;
    private ImageView mDownloadResultImageView;
    private ImageView mDownloadResultImageViewFrame;
    private ProgressBar mCheckPb;
    private TextView mDownloadProcessTextView;
    private TextView mDownloadMsg;
    private LinearLayout mLatestVersionInfo;
    private TextView mLatestVersion;
    private LinearLayout mLatestVersionNameSize;
    private TextView mLatestVersionName;
    private TextView mLatestVersionSize;
    private String mPackageName;
    /**
     * The installed version code, kept as text because getApkInfo takes it as a String; onResume
     * parses it back to compare it with mAi.mVersionCode.
     */
    private String mVersionCode;
    private AppStore mAppStore;
    /**
     * Latest version info; stays null until an auto-check launch or a successful lookup, and
     * downloadWholeApk does nothing while it is null.
     */
    private AppInfo mAi;
    Animation mShowAction;
    Animation mHiddenAction;
    
    /**
     * Message codes: 50 carries a download percentage in arg1, 60 switches to the failure view, 70
     * plays the slide-in animation on the check spinner.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 50: // download progress update
                int process = msg.arg1;
                updateDownloadProcess(process);
                break;
            case 60: // download failed
                updateDownloadErrorView();
                break;
            case 70: // fade in the progress bar
                startFadeInAnimation();
                break;

            default:
                break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);


        Intent intent = getIntent();

        // Integer.toString turns version code 12 into "12", which is the form both the lookup and
        // onResume expect.
        mVersionCode = Integer.toString(Util.getVersionCode(this));
        mPackageName = this.getPackageName();
        
        
        // This one AppStore is shared by every GetApkInfo and DownloadApk that this activity
        // creates.
        mAppStore = new AppStore(this);

        // Must run before updateAutoCheckView, which writes to the view fields that initUI looks
        // up.
        initUI();

        // The auto-check action reuses the AppInfo already cached in XCloudApplications instead of
        // querying the server again.
        if (intent != null && intent.getAction() != null && "com.velsatec.autocheck".equals(intent.getAction())) {
            updateAutoCheckView();
        } 
    }



  

    @Override
    protected void onResume() {
        super.onResume();
        MyLogger.logI("XCloud", TAG+" onresume mai:"+mAi);

        // When no storage path is available, the button label is left unchanged.
        String path = getXCloudFilePath();
        if(path != null) {
            File file = new File(path);
            // If the label says install but the APK has vanished while the activity was paused,
            // and the server version is newer, the label goes back to download. Integer.parseInt
            // throws on a non-numeric version code.
            if (!file.exists() && mAi != null && Integer.parseInt(mAi.mVersionCode) > Integer.parseInt(mVersionCode) && getString(R.string.btn_install).equals(mCheckBtn.getText())) {
                mCheckBtn.setText(R.string.download);
            }        
        }
        
    }

    /**
     * Fills the latest-version panel from the cached AppInfo, using the same size and file checks
     * as onGetInfoResult; it does nothing if nothing is cached.
     */
    private void updateAutoCheckView() {
        if (XCloudApplications.getAppInfo() != null) {
            mAi = XCloudApplications.getAppInfo();
            mLatestVersionInfo.setVisibility(View.VISIBLE);

            // Integer division twice: 5,300,000 bytes becomes 5300, which is over 1000, so it
            // becomes 5 MB. 900,000 bytes stays 900 KB, and exactly 1,000,000 bytes shows as 1000
            // KB.
            int apkSize = mAi.mPackageSize / 1000;
            String size = apkSize + getString(R.string.kilo_bytes);
            if (apkSize > 1000) {
                apkSize = apkSize / 1000;
                size = apkSize + getString(R.string.m_bytes);
            }
            mLatestVersion.setVisibility(View.VISIBLE);
            mLatestVersionNameSize.setVisibility(View.VISIBLE);
            mLatestVersionName.setText(getString(R.string.app_name) + " V" + mAi.mVersionName);
            mLatestVersionSize.setText(size);

            String path = getXCloudFilePath();
            if(path != null) {
                File file = new File(path);
                // Offers install only if a file already on disk has the expected MD5; a partial or
                // stale file leads to download instead.
                if (file.exists() && mAi.mMD5.equals(Utils.getFileMd5(path))) {
                    mCheckBtn.setText(R.string.btn_install);
                } else {
                    mCheckBtn.setText(R.string.download);
                }        
            }
        }
    }

    /**
     * Initialize user interface.
     * 
     */
    private void initUI() {
        mBackBtn = (ImageView) findViewById(R.id.tv_left);
        mLogoAndVersionName = (TextView) findViewById(R.id.app_logo_versioninfo);
        mDownloadAppsPb = (ProgressBar) findViewById(R.id.pb_download_app);
        mCheckPb = (ProgressBar) findViewById(R.id.check_pb);
        mCheckBtn = (Button) findViewById(R.id.btn_check);
        mDownloadAgainBtn = (Button) findViewById(R.id.btn_redownload);
        mUpdateDivider = (View) findViewById(R.id.update_btn_divider);
        mDownloadResultImageView = (ImageView) findViewById(R.id.iv_download_result);
        mDownloadResultImageViewFrame = (ImageView) findViewById(R.id.iv_download_result_frame);
        mDownloadProcessTextView = (TextView) findViewById(R.id.tv_download_process);
        mDownloadMsg = (TextView) findViewById(R.id.tv_download_msg);
        mLatestVersionInfo = (LinearLayout) findViewById(R.id.latest_version_info);
        mLatestVersion = (TextView) findViewById(R.id.latest_version);
        mLatestVersionNameSize = (LinearLayout) findViewById(R.id.latest_version_name_size);
        mLatestVersionName = (TextView) findViewById(R.id.latest_version_name);
        mLatestVersionSize = (TextView) findViewById(R.id.latest_version_size);

        mLogoAndVersionName.setText(getString(R.string.app_name) + " V" + Util.getVersionName(this));
        mBackBtn.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        mDownloadAgainBtn.setOnClickListener(this);

       
    }

    @Override
    public void onClick(View v) {
        // The check button's action is chosen by comparing its label with string resources, so
        // every label change elsewhere in this class is also a state change.
        switch (v.getId()) {
        case R.id.tv_left:
            onBackPressed();
            break;
        case R.id.btn_check:
            // None of the label actions run unless checkAndShowInfo returns 0.
            if(Utils.checkAndShowInfo(this) == 0) {
                if (getString(R.string.version_check).equals(mCheckBtn.getText())) {
                    // The spinner shows and the button stays disabled until onGetInfoResult
                    // re-enables it.
                    mCheckPb.setVisibility(View.VISIBLE);
                    mCheckBtn.setEnabled(false);
                    checkForUpdate();

                } else if (getString(R.string.download).equals(mCheckBtn.getText())) {
                    downloadWholeApk();
                } else if (getString(android.R.string.cancel).equals(mCheckBtn.getText())) {
                    finish();
                } else if (getString(R.string.cancel_download).equals(mCheckBtn.getText())) {
                    cancelDownload();
                } else if (getString(R.string.btn_install).equals(mCheckBtn.getText())) {
                    String path = getXCloudFilePath();
                    if(path != null) {
                        // The MD5 is checked again at tap time, because the file may have changed
                        // since the label was set.
                        if (isApkMatchingInfo(path)) {
                            Utils.installApk(path, this);
                        }        
                    }
                   
                }
            }
            break;
        case R.id.btn_redownload:
            downloadWholeApk();
            break;

        default:
            break;
        }
    }

    /**
     * Reached only through handler message 70.
     */
    private void startFadeInAnimation() {
        Animation set = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        mCheckPb.startAnimation(set);
    }


    private void cancelDownload() {
        // Sets the shared static flag Constants.is to true before showing the failure view, which
        // makes the next check-button tap finish the activity.
        Constants.is = true;
        updateDownloadErrorView();
    }

    /**
     * Start to download the whole apk file. If the old apk file is already exist and has the same md5 code with the new one, we just
     * offer to install it and do not download it again.
     * 
     */
    private void downloadWholeApk() {
        if (mAi != null) {
            String path = getXCloudFilePath();
            // A matching file already on disk only relabels the button; the user installs it with
            // a second tap.
            if (path != null && new File(path).exists() && mAi.mMD5.equals(Utils.getFileMd5(path))) {
                mCheckBtn.setText(R.string.btn_install);
            } else {
                // Otherwise NetworkState shows its network prompt and calls onConfirmOk when the
                // user confirms.
                NetworkState ns = new NetworkState();
                ns.setOnConfirmDialogListener(this);
                ns.getNetwrokState(this);
            }
        }
    }

    /**
     * Update user interface when downloading.
     * 
     */
    private void updateDownloadingView() {
        // Relabelling to cancel download means the next check-button tap goes to cancelDownload.
        mCheckBtn.setText(R.string.cancel_download);
        mLogoAndVersionName.setVisibility(View.GONE);
        mDownloadResultImageView.setVisibility(View.GONE);
        mDownloadResultImageViewFrame.setVisibility(View.GONE);
        mDownloadAppsPb.setVisibility(View.VISIBLE);
        mDownloadProcessTextView.setVisibility(View.VISIBLE);
        mDownloadMsg.setVisibility(View.VISIBLE);
        mLatestVersionInfo.setVisibility(View.VISIBLE);
        mDownloadMsg.setText(R.string.downloading_progress);
        mDownloadAgainBtn.setVisibility(View.GONE);
        // Clears any percentage left over from an earlier attempt.
        mDownloadProcessTextView.setText("0%");
    }

    /**
     * Update the progress text when downloading.
     * 
     * @param percent
     *            The download percentage
     */
    private void updateDownloadProcess(int percent) {
        mDownloadProcessTextView.setText(percent + "%");
    }

    /**
     * Update user interface when downloading failed.
     * 
     */
    private void updateDownloadErrorView() {
        mDownloadProcessTextView.setVisibility(View.GONE);
        mDownloadResultImageView.setVisibility(View.VISIBLE);
        mDownloadResultImageViewFrame.setVisibility(View.VISIBLE);
        mDownloadAppsPb.setVisibility(View.GONE);
        mLatestVersionInfo.setVisibility(View.GONE);

        mDownloadAgainBtn.setVisibility(View.VISIBLE);
        mDownloadResultImageView.setImageResource(R.drawable.download_failed);
        mDownloadMsg.setText(R.string.download_fail);
        // The android cancel label makes the next check-button tap finish the activity, while the
        // redownload button shown above restarts the download.
        mCheckBtn.setText(android.R.string.cancel);
    }

    /**
     * Check if there is new apk file on the server.
     * 
     */
    private void checkForUpdate() {
        MyLogger.logI("XCloud", "mPackageName:" + mPackageName + " mVersionCode:" + mVersionCode);
        GetApkInfo gi = new GetApkInfo(mAppStore);       
        gi.setGetApkInfoListener(this);
        // The listener is registered before the request starts.
        gi.getApkInfo(mVersionCode, mPackageName);
    }

    @Override
    public void onGetInfoResult(HttpResult result) {
        MyLogger.logI("XCloud", "getUpdateInfo result:" + result.mErrorNo);
        mCheckPb.setVisibility(View.GONE);
        mCheckBtn.setEnabled(true);
        mLatestVersionInfo.setVisibility(View.VISIBLE);

        // An error number of 0 means a newer build exists and the result object holds its AppInfo.
        if (result.mErrorNo == 0) {
            XCloudApplications.setHasNewVersion(true);
            mAi = (AppInfo) result.getResultObject();

            int apkSize = mAi.mPackageSize / 1000;
            String size = apkSize + getString(R.string.kilo_bytes);
            if (apkSize > 1000) {
                apkSize = apkSize / 1000;
                size = apkSize + getString(R.string.m_bytes);
            }
            mLatestVersion.setVisibility(View.VISIBLE);
            mLatestVersionNameSize.setVisibility(View.VISIBLE);
            mLatestVersionName.setText(getString(R.string.app_name) + " V" + mAi.mVersionName);
            mLatestVersionSize.setText(size);

            String path = getXCloudFilePath();
            if(path != null) {
                File file = new File(path);
                if (file.exists() && mAi.mMD5.equals(Utils.getFileMd5(path))) {
                    mCheckBtn.setText(R.string.btn_install);
                } else {
                    mCheckBtn.setText(R.string.download);
                }        
            }
        } else if (result.mErrorNo == -5) {
            XCloudApplications.setHasNewVersion(false);
            MyLogger.logI("XCloud", "getUpdateInfo result status:" + result.getStatus());
            if(result.getStatus() == 2||result.getStatus() == 16){
                mLatestVersion.setVisibility(View.VISIBLE);
                mLatestVersion.setText(R.string.current_latest_version);
                mUpdateDivider.setVisibility(View.GONE);
                mCheckBtn.setVisibility(View.GONE);
                Utils.deleteInstalledFile(this);
            }else{
                Utils.showToast(this, getString(R.string.no_network_hint));
            }
        } else {
            XCloudApplications.setHasNewVersion(false);
            Utils.showToast(this, getString(R.string.no_network_hint));
        }
    }

    @Override
    public void onDownloadResult(HttpResult result) {
        MyLogger.logI("XCloud", "onDownloadApkResult result:" + result.mErrorNo);

        // Failure is routed through message 60 so that updateDownloadErrorView runs on the
        // handler's thread.
        if (result.mErrorNo != 0) {
            Message msg = mHandler.obtainMessage();
            msg.what = 60;
            mHandler.sendMessage(msg);
        } else {

            // Installs only if the app is in the foreground, but finishes the activity after any
            // successful download.
            boolean flag = Utils.isApplicationFront(this);
            if (flag) {
                String path = getXCloudFilePath();
                if(path != null) {
                    if (isApkMatchingInfo(path)) {
                        Utils.installApk(path, this);
                    }      
                }
            }
            finish();
        }
    }

    @Override
    public void onDownloadProcess(long downloadPackageOffset) {
        // The division is done in double: an offset of 2,650,000 of 5,300,000 gives 0.5 × 100 =
        // 50. A package size of 0 gives NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE).
        int percent = (int) ((downloadPackageOffset * 1.0 / mAi.mPackageSize) * 100);
        Message msg = mHandler.obtainMessage();
        msg.arg1 = percent;
        msg.what = 50;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onConfirmOk() {
        // The view switches to the downloading layout before the download request is made.
        updateDownloadingView();
        DownloadApk da = new DownloadApk(mAppStore);     
        String path = getXCloudFilePath();
        if(path != null) {
            // The app id is turned into text by string concatenation; the MD5 lets DownloadApk
            // check the file it writes.
            da.downloadApk(mAi.mAppid+"", mAi.mPackageUrl, path, mAi.mMD5);

            da.setDownloadFileListener(this);
        }
        
    }
    
    /**
     * This function use to get the xcloud file path.
     * @return the apk path on the storage, or null if no storage path is available
     */
    private String getXCloudFilePath() {
        // A null or empty storage path yields null; otherwise the result is the storage directory
        // plus the separator and XCloud.apk.
        String path = SDCardUtils.getStoragePath(XCloudVersionInformationActivity.this);
        if(!TextUtils.isEmpty(path)) {
            path = path + File.separator + "XCloud.apk";
        } else {
            path = null;
        }
        
        return path;
    }
    
    /**
     * Check that the apk file exists and matches the md5 code of the latest version info.
     */
    private boolean isApkMatchingInfo(String path) {
        // The checks are ordered so the MD5 of the file is computed only after null and existence
        // checks pass.
        return mAi != null && mAi.mMD5 != null && new File(path).exists()
                && mAi.mMD5.equals(Utils.getFileMd5(path));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
