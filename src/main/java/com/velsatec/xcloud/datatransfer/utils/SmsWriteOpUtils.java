package com.velsatec.xcloud.datatransfer.utils;

import android.app.AppOpsManager;
import android.content.Context;

/**
 * Reads and sets this app's permission to write the SMS provider (app op OP_WRITE_SMS). Setting
 * it needs a system signature; without one the call is refused and only logged.
 */
public class SmsWriteOpUtils {
    private static final String TAG = "DataTransfer/SmsWriteOpUtils";

    public static boolean isWriteEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OP_WRITE_SMS,
                context.getApplicationInfo().uid, context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void setWriteEnabled(Context context, boolean enabled) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        try {
            appOps.setMode(AppOpsManager.OP_WRITE_SMS, context.getApplicationInfo().uid,
                    context.getPackageName(), enabled ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
        } catch (SecurityException e) {
            MyLogger.logE(TAG, "setWriteEnabled refused:" + e.toString());
        }
    }
}
