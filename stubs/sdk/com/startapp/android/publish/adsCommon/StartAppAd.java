// Stand-in for StartApp's com.startapp.android.publish.adsCommon.StartAppAd: loads never fill.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class StartAppAd extends Ad {
    private static boolean splashDisabled;

    public enum AdMode {
        AUTOMATIC
    }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
        splashDisabled = true;
    }

    public boolean isReady() {
        return false;
    }

    public boolean loadAd(AdMode mode, final AdEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(StartAppAd.this);
                }
            }
        });
        return true;
    }

    /**
     * Never shows anything or calls the listener and returns false, unlike StartApp, which shows a
     * loaded ad.
     */
    public boolean showAd(AdDisplayListener listener) {
        return false;
    }

    public void close() {
    }
}
