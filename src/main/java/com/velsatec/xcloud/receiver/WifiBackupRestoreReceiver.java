/*
 * Passes Wi-Fi backup and restore result broadcasts on to a single listener held by the
 * application object. A backup result brings its data as a string, and a restore result brings a
 * success flag. Each result goes to the listener if one is set at that moment.
 */
package com.velsatec.xcloud.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

public class WifiBackupRestoreReceiver extends BroadcastReceiver {
    public static final String ACTION_WIFI_BACKUP_RESULT = "android.net.wifi.BACKUP_RESULT";
    public static final String EXTRA_BACKUP_RESULT_DATA = "BACKUP_RESULT_DATA";
    public static final String ACTION_WIFI_RESTORE_RESULT = "android.net.wifi.RESTORE_RESULT";
    public static final String EXTRA_RESTORE_RESULT_DATA = "RESTORE_RESULT_DATA";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The listener is fetched again on every broadcast, so it follows whatever the application
        // holds now. While it is null, results are only logged and then dropped.
        OnGetWlanInfo mOnGetWlanInfoListener = XCloudApplications.getInstance()
                .getmOnGetWlanInfoListener();
        String action = intent.getAction();
        MyLogger.logI("XCloud", "action:" + action);
        if (ACTION_WIFI_BACKUP_RESULT.equals(action)) {
            String backupResultData = intent.getStringExtra(EXTRA_BACKUP_RESULT_DATA);
            MyLogger.logI("XCloud", "backup data:" + backupResultData);
            if (mOnGetWlanInfoListener != null) {
                mOnGetWlanInfoListener.onGetbackupInfo(backupResultData);
            }
        } else if (ACTION_WIFI_RESTORE_RESULT.equals(action)) {
            // A missing extra counts as failure, because the default is false.
            boolean isSuccess = intent.getBooleanExtra(EXTRA_RESTORE_RESULT_DATA, false);
            MyLogger.logI("XCloud", "restore result:" + isSuccess);
            if (mOnGetWlanInfoListener != null) {
                mOnGetWlanInfoListener.onRestoreWlanResult(isSuccess);
            }
        }
    }

    /**
     * The application object holds the one implementation that gets the backup data string and the
     * restore success flag.
     */
    public interface OnGetWlanInfo {
        public void onGetbackupInfo(String backupInfo);

        public void onRestoreWlanResult(boolean success);
    }
}
