/*
 * Reads the app's package name and label from the CoreUtil Context, returning "" before
 * CoreUtil.init.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.transsion.core.CoreUtil;

/**
 * The app's package name and label, read through the CoreUtil Context.
 */
public class AppUtil {

    public static String getPkgName() {
        Context ctx = CoreUtil.getContext();
        return ctx == null ? "" : ctx.getPackageName();
    }

    public static String getAppName() {
        Context ctx = CoreUtil.getContext();
        if (ctx == null) {
            return "";
        }
        ApplicationInfo info = ctx.getApplicationInfo();
        // The label comes from the PackageManager, so a label resource is resolved to text. A
        // missing ApplicationInfo or label gives "".
        CharSequence label = info == null ? null : ctx.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }
}
