package com.zero.iad.core.utils;

import android.util.Log;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ToastUtil;
import com.zero.iad.core.config.TAdManager;

/**
 * The SDK's log. Debug lines are written only in debug mode (TAdManager.isDebug), errors always.
 * The resource messages name the network being asked and are also toasted in debug mode.
 */
public class AdLogger {

    private static final String PREFIX = "iad_";
    private static final AdLogger INSTANCE = new AdLogger();

    private AdLogger() {
    }

    public static AdLogger getInstance() {
        return INSTANCE;
    }

    public static AdLogger getLogger() {
        return INSTANCE;
    }

    public static AdLogger L() {
        return INSTANCE;
    }

    public void d(String tag, String msg) {
        if (TAdManager.isDebug()) {
            Log.d(PREFIX + tag, String.valueOf(msg));
        }
    }

    public void e(String tag, String msg) {
        Log.e(PREFIX + tag, String.valueOf(msg));
    }

    public void logResource(String tag, int resId) {
        if (TAdManager.isDebug() && CoreUtil.getContext() != null) {
            String msg = CoreUtil.getContext().getString(resId);
            d(tag, msg);
            ToastUtil.showToast(msg);
        }
    }

    public void toast(String tag, int resId) {
        logResource(tag, resId);
    }

    public void showToast(String tag, int resId) {
        logResource(tag, resId);
    }

    public void a(String tag, int resId) {
        logResource(tag, resId);
    }
}
