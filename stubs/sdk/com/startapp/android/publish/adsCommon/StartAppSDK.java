// Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppSDK: remembers the app id only.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppSDK {
    private static String appId;

    public static void init(Context context, String applicationId, boolean returnAds) {
        appId = applicationId;
    }
}
