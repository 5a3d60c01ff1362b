/*
 * Reports network state: a short label for the connection type, and whether an active network is
 * available.
 */
package com.android.core.stormui.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;

import com.transsion.core.utils.NetUtil;

public class NetworkUtil {


    @NonNull
    public static String getNetworkTypeName() {
        // Codes -1, 1, 2, 3 and -101 from NetUtil.getNetworkType map to no, 2G, 3G, 4G and wifi.
        // Any other code stays "other", so the result is never null.
        String netType = "other";
        switch (NetUtil.getNetworkType()) {
            case -1:
                netType = "no";
                break;
            case 1:
                netType = "2G";
                break;
            case 2:
                netType = "3G";
                break;
            case 3:
                netType = "4G";
                break;
            case -101:
                netType = "wifi";
                break;
        }

        return (netType);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connective = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null != connective) {
            // Uses isAvailable rather than a connected check. A missing connectivity service or no
            // active network also gives false.
            NetworkInfo info = connective.getActiveNetworkInfo();
            //连接有效
            if (null != info && info.isAvailable()) {
                return true;
            }
        }

        //无连接和连接无效
        return false;
    }
}
