package com.velsatec.misdk.utils;

import android.util.Log;

/**
 * The SDK's log, written at error level while Configuration's debug flag is on.
 */
public class L {
    private static final String TAG = "misdk";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (Configuration.isDebug()) {
            Log.e(tag, "" + msg);
        }
    }
}
