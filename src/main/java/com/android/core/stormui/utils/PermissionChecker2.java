/*
 * Checks two app privileges: whether the app may draw overlay windows, and whether it shares the
 * system or shell user ID.
 */
package com.android.core.stormui.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

public class PermissionChecker2 {

    public static boolean hasOverlayPermission(Context context) {
        return checkOverlayOp(context, context.getPackageName());
    }

    /**
     * Before KitKat the answer is always true. From KitKat up to before M, mode stays 0, which
     * equals MODE_ALLOWED, so the result is also true; only M and later ask AppOpsManager about
     * OPSTR_SYSTEM_ALERT_WINDOW.
     */
    private static boolean checkOverlayOp(Context context, String pkgName) {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    AppOpsManager mgr = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                    mode = mgr.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), pkgName);
                } catch (Exception e) {
                    // If the query throws, mode stays 0 and the check passes.
                    e.printStackTrace();
                }
            }
            // MODE_ALLOWED and MODE_DEFAULT pass; MODE_IGNORED, MODE_ERRORED or any other mode
            // fail.
            if (mode != AppOpsManager.MODE_ALLOWED && mode != AppOpsManager.MODE_DEFAULT) {
                return false;
            }
        }
        return result;
    }

    public static boolean isSystemOrShellUid(Context context, String pkgName) {
        boolean result = false;
        String sharedUserId = null;
        try {
            PackageManager pm = context.getPackageManager();
            if (null != pm) {
                // The sharedUserId looked up is always that of the app's own package.
                PackageInfo pkgInfo = pm.getPackageInfo(context.getPackageName(), 0);
                sharedUserId = pkgInfo.sharedUserId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(sharedUserId)) {
            // Up to KitKat a system user ID counts, after KitKat only a shell user ID. A missing
            // or unreadable sharedUserId gives false.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                if (sharedUserId.equalsIgnoreCase("android.uid.system")) {//系统权限
                    result = true;
                }
            } else {
                if (sharedUserId.equalsIgnoreCase("android.uid.shell")) {//shell权限
                    result = true;
                }
            }
        }
        return (result);
    }
}
