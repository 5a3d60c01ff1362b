/*
 * Base for ad event callbacks. Every method has an empty body, so subclasses override only the
 * events they handle. The onAdLoaded overloads cover no payload, one compatible Ad, one native
 * info, or a list, and the two serve-response hooks receive parameter maps.
 */
package com.zero.iad.core.impl;

import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.compatible.Ad;

import java.util.HashMap;
import java.util.List;

public abstract class TAdListener {

    public void onAdLoaded() {
        /*默认空实现*/
    }

    public void onAdLoaded(Ad interstitialAd) {
        /*默认空实现*/
    }

    public void onAdLoaded(TAdNativeInfo info) {
        /*默认空实现*/
    }

    public void onAdLoaded(List<TAdNativeInfo> infoList) {
        /*默认空实现*/
    }

    public void onAdClosed() {
        /*默认空实现*/
    }

    public void onAdShow() {
        /*默认空实现*/
    }
    public void onError(TAdError error) {
        /*默认空实现*/
    }

    public void onAdClicked() {
        /*默认空实现*/
    }

    public void onTimeOut() {
        /*默认空实现*/
    }

    public void selfServeResponse(HashMap<String,String> params){}

       public void thirdServeResponse(HashMap<String,String> params){}

    public void onStartLoad(String plamentid) {}
}
