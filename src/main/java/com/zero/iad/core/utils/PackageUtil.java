/*
 * Tells whether a package is installed at or above a minimum versionCode. It answers false for a
 * null context or name and for an unknown package.
 */
package com.zero.iad.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageUtil {

    /**
     * True when the package is installed at versionCode or newer.
     */
    public static boolean isInstalled(Context context, String packageName, int versionCode) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Example: installed versionCode 5 passes a minimum of 5 and fails a minimum of 6.
            return info != null && info.versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
