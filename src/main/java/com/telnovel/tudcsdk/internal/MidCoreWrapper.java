/*
 * Builds a TUDCConfigParam that describes the device, the app and its storage paths, then creates
 * the shared TUDCCenter instance that other code gets through getTUDCInstance. initMidCore must
 * run first; until then getTUDCInstance returns null. When the phone-state permission is granted,
 * device fields come from OsInfoUtil; otherwise they come from Build and fixed fallbacks. As a
 * TUDCHttpSysListener, the class only logs each message and returns false.
 */
package com.telnovel.tudcsdk.internal;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.constant.BuildApkConfig;
import com.telnovel.tudcsdk.constant.TudcConstant;
import com.telnovel.tudcsdk.internal.bean.DeviceInfo;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpSysListener;
import com.telnovel.tudcsdk.midcore.param.TUDCConfigParam;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.telnovel.tudcsdk.utils.OsInfoUtil;
import com.telnovel.tudcsdk.utils.ValidateUtil;

import java.io.File;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Description: 打包各个接口模块的参数，抽象数据源或者数据目的的结构包装类
 */
public class MidCoreWrapper implements TUDCHttpSysListener {
    private static final String TAG = MidCoreWrapper.class.getSimpleName();
    private static final String UNKOWN = "unKnow";
    /**
     * Static, so one instance is shared process-wide, and each initMidCore call replaces it.
     */
    private static TUDCCenter mTUDCInstance = null;

    public static void initMidCore(Context context) {
        // initmidCore is private and this is its only caller, so the imei field is always set to
        // the UNKOWN string.
        initmidCore(context, UNKOWN);
    }

    private static void initmidCore(Context context, String imei) {
        TUDCConfigParam tudcConfigParam = new TUDCConfigParam();
        // Without the phone-state permission, device info is not built: mcc becomes UNKOWN,
        // os_version becomes something like "Android;8.1.0", and ua is just Build.MODEL.
        if (ValidateUtil.hasReadPhoneStatePermissions(context)) {
            DeviceInfo deviceInfo = OsInfoUtil.buildOsInfo(context);
            tudcConfigParam.imei = imei;
            tudcConfigParam.mcc = deviceInfo.getMcc();
            tudcConfigParam.os_version = deviceInfo.getOsVersion();
            tudcConfigParam.language = Locale.getDefault().toString();
            tudcConfigParam.ua = deviceInfo.getUa();
        } else {
            tudcConfigParam.imei = imei;
            tudcConfigParam.mcc = UNKOWN;
            tudcConfigParam.os_version = "Android" + ";" + Build.VERSION.RELEASE;
            tudcConfigParam.language = Locale.getDefault().toString();
            tudcConfigParam.ua = Build.MODEL;
        }

        tudcConfigParam.app_id = Tudcsdk.getUserApp_Id();
        tudcConfigParam.channel = Tudcsdk.getChannelId();
        tudcConfigParam.timezone = TimeZone.getDefault().getID();
        // The network type is only queried if the network-state permission check passes; otherwise
        // it is recorded as "unknown".
        if (!ValidateUtil.hasAcceddNetworkStatePersission(Tudcsdk.getApplicationContext())) {
            tudcConfigParam.network = "unknown";
        } else {
            tudcConfigParam.network = NetWorkUtil.getNetType(Tudcsdk.getApplicationContext());
        }
        tudcConfigParam.work_dir = context.getFilesDir().getParent();
        // The debug flag follows the signature setting, not BuildApkConfig.isDebugModel; with
        // isReleaseSignature at its default of true, isdebug is false.
        tudcConfigParam.isdebug = !BuildApkConfig.isReleaseSignature();
        // The path ends in a separator, as in <external root>/.tudcdb/, and is handed to
        // LogUtils.mkdirectory right after.
        tudcConfigParam.work_external_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tudcdb" + File.separator;

        LogUtils.mkdirectory(tudcConfigParam.work_external_dir);
        tudcConfigParam.sdk_version = BuildApkConfig.SDK_VERSION;
        String packageNameString = Tudcsdk.getApplicationContext().getPackageName();
        // Only when the host is the platform package is is_tudc true, and then has_auth_ui is
        // always true; any other host takes has_auth_ui from
        // Tudcsdk.getToShareTgtByAuthorizeState.
        if (!TudcConstant.NATIVE_APP_PACKAGE.equals(packageNameString)) {
            tudcConfigParam.is_tudc = false;
            tudcConfigParam.has_auth_ui = Tudcsdk.getToShareTgtByAuthorizeState();
        } else {
            tudcConfigParam.is_tudc = true;
            tudcConfigParam.has_auth_ui = true;
        }
        // getExternalFilesDir returns null when shared storage is unavailable; in that case the
        // log directory is a .tudc folder at the external storage root.
        File logdir = context.getExternalFilesDir(null);
        if (null != logdir) {
            tudcConfigParam.log_dir =logdir.getAbsolutePath() + File.separator;
        } else {
            tudcConfigParam.log_dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".tudc" +  File.separator;
        }

        // The overload of create is chosen by Tudcsdk.getIsMidCoreInitCorrectly; the two-argument
        // form receives that flag, which is false on this branch.
        if (!Tudcsdk.getIsMidCoreInitCorrectly()) {
            mTUDCInstance = TUDCCenter.create(Tudcsdk.getApplicationContext(), Tudcsdk.getIsMidCoreInitCorrectly());
        } else {
            mTUDCInstance = TUDCCenter.create(Tudcsdk.getApplicationContext());
        }
    }

    public static TUDCCenter getTUDCInstance() {
        return mTUDCInstance;
    }

    @Override
    public boolean TUDCHttpSysMsgProc(int msg, Object wparam, int lParam) {
        // A null wparam is logged as "null" rather than being dereferenced by toString.
        LogUtils.i(TAG, "---msg==" + msg + "----wparam==" + (wparam == null ? "null" : wparam.toString()) + "---lParam==" + lParam);
        return false;
    }
}
