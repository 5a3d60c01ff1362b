package com.zero.iad.core.utils;

/**
 * Network name for the trackers ("wifi", "4G", ...), the same as the UI library reports.
 */
public class NetworkUtil {

    public static String getNetType() {
        return com.android.core.stormui.utils.NetworkUtil.getNetworkTypeName();
    }
}
