/*
 * Loads a single AdMob interstitial for one placement id and passes its SDK callbacks, tagged with
 * that id, to an AdmobIntersititiaListener. AdmobInterstitialAd creates one loader per placement
 * and calls destroy to cut it off between rounds.
 */
package com.zero.iad.core.platform.admob;

import android.support.annotation.RequiresPermission;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.impl.AdmobIntersititiaListener;
import com.zero.iad.core.utils.AdLogger;

public class AdmobInterstitialLoader {
    private InterstitialAd interstitialAd;
    private AdmobIntersititiaListener listener;

    public AdmobInterstitialLoader(AdmobIntersititiaListener listener) {
        this.listener = listener;
    }

    @RequiresPermission("android.permission.INTERNET")
    public void loadInterstitial(final String placementId) {
        // The final local lets onAdLoaded hand over this exact instance even after destroy has
        // cleared the field.
        final InterstitialAd ad = new InterstitialAd(CoreUtil.getContext());
        interstitialAd = ad;
        interstitialAd.setAdUnitId(placementId);
        AdLogger.getInstance().d("AdInterstitiaAdmobLoadUtil", "real start load admob inter ad, placement id is:=" + placementId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
                if (listener != null) {
                    listener.onAdClicked(placementId);
                }
            }

            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded(ad, placementId);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                if (listener != null) {
                    // The SDK's integer error code becomes the TAdError code that
                    // AdmobInterstitialAd later reports.
                    listener.onError(new TAdError(i, "admob inter is fail to load"), placementId);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onAdClosed();
                }
            }
        });
        // The request is sent only when the ad is neither loading nor already loaded.
        if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
            AdRequest interstitialReq = new AdRequest.Builder().build();
            interstitialAd.loadAd(interstitialReq);
        }
    }

    public void destroy() {
        // The listener is cleared first, so SDK callbacks that arrive later fail their null check
        // and are dropped.
        listener = null;
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        AdLogger.getInstance().d("AdInterstitiaAdmobLoadUtil", "AdInterstitiaAdmobLoadUtil destroy");
    }
}
