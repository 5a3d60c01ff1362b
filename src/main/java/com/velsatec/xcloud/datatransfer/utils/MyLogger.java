package com.velsatec.xcloud.datatransfer.utils;

import android.util.Log;

/**
 * Log helper used by the transfer engine and the screens: one tag and one message per line.
 */
public class MyLogger {
    public static void logD(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
