// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (pre-v20 API as called).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }
}
