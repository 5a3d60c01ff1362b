/*
 * Reports connectivity from the active NetworkInfo of ConnectivityManager; having no active
 * network, or no service, counts as offline.
 */
package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telnovel.tudcsdk.constant.TudcConstant;

/**
 * Whether the device is online, and over which kind of network.
 */
public class NetWorkUtil {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Returns one of TudcConstant.NET_WIFI, NET_MOBILE or NET_NULL.
     */
    public static String getNetType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return TudcConstant.NET_NULL;
        }
        // Wi-Fi maps to NET_WIFI; any other connected type, such as Ethernet or Bluetooth, counts
        // as NET_MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? TudcConstant.NET_WIFI : TudcConstant.NET_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
