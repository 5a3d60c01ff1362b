package com.telnovel.tudcsdk.utils;

import android.util.Log;

import com.telnovel.tudcsdk.constant.BuildApkConfig;

import java.io.File;

/**
 * Logging of the SDK; quiet unless BuildApkConfig is in debug mode.
 */
public class LogUtils {

    public static void i(String tag, String msg) {
        if (BuildApkConfig.isDebugModel()) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (BuildApkConfig.isDebugModel()) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Creates the directory and its parents when missing.
     */
    public static boolean mkdirectory(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
