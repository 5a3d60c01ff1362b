// Stand-in for Google Mobile Ads' com.google.android.gms.ads.InterstitialAd (pre-v20): loads never fill.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return false;
    }

    public boolean isLoaded() {
        return false;
    }

    /**
     * Unlike the real one, this does not throw when the ad unit ID is unset.
     */
    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(listener);
    }

    public void show() {
    }
}
