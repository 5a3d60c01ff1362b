/*
 * TAdListener subclass adding placement-aware load, click and error callbacks for interstitial
 * ads; every body is empty.
 */
package com.zero.iad.core.impl;

import com.google.android.gms.ads.InterstitialAd;
import com.zero.iad.core.bean.TAdError;

public class AdmobIntersititiaListener extends TAdListener {
    public void onAdLoaded(InterstitialAd interstitialAd ,String placementid) {

    }

    public void onAdClicked(String placementid) {

    }


    public void onError(TAdError error,String placementid) {

    }
}
