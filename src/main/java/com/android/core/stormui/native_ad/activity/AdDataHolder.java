/*
 * Process-wide singleton that holds one native ad, its info, icon and banner drawables and an
 * intercept callback. The code that starts an ad activity fills it, and the started activity can
 * read these objects, which are not put in the Intent. Setters store the references as given.
 * clear returns every field to its default, so a new ad starts from an empty holder.
 */
package com.android.core.stormui.native_ad.activity;

import android.graphics.drawable.Drawable;

import com.android.core.stormui.impl.InterceptListener;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;

public class AdDataHolder {

    private static AdDataHolder instance = null;

    private int adId = -1;
    private TAdNative nativeAd;
    private TAdNativeInfo adInfo;
    private InterceptListener callback;
    private Drawable iconDrawable = null;
    private Drawable bannerDrawable = null;


    /**
     * Synchronized so that two threads calling at the same moment cannot create two instances.
     */
    public static synchronized AdDataHolder getInstance() {
        if (instance == null) {
            instance = new AdDataHolder();
        }
        return instance;
    }

    public void setAdId(int pId){
        this.adId = pId;
    }

    public TAdNative getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(TAdNative pAd) {
        this.nativeAd = pAd;
    }

    public TAdNativeInfo getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(TAdNativeInfo pInfo) {
        this.adInfo = pInfo;
    }

    public InterceptListener getCallback() {
        return callback;
    }

    public void setCallback(InterceptListener pCallback){
        this.callback = pCallback;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public Drawable getBannerDrawable() {
        return bannerDrawable;
    }

    public void setBannerDrawable(Drawable bannerDrawable) {
        this.bannerDrawable = bannerDrawable;
    }

    /**
     * Resets adId to -1 and every reference to null, including the callback and both drawables.
     */
    public void clear(){
        adId = -1;
        nativeAd = null;
        adInfo = null;
        callback = null;
        iconDrawable = null;
        bannerDrawable = null;
    }
}
