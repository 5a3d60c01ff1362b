/*
 * Adapts the StartApp SDK interstitial to the AdPlatformBase and InterstitialAdPlatform contract.
 * bindAdItem stores the AdItem that later tracking uses, and setAdListener stores the callback.
 * loadAd lazily creates one StartAppAd and requests a fill; show displays it only once the SDK
 * reports it ready. SDK callbacks go to the private onLoad, onError, onShow and onClick helpers.
 * These send tracking (a third-party stat event for load results, impression and click trackers
 * for display) and then notify the listener. destroy closes and drops the StartAppAd, so a later
 * loadAd builds a fresh one.
 */
package com.zero.iad.core.platform.startapp;

import android.Manifest;
import android.content.Context;
import android.support.annotation.RequiresPermission;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.impl.InterstitialAdPlatform;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;

import java.util.HashMap;

public class StartAppInterstitial extends AdPlatformBase implements InterstitialAdPlatform {

    /**
     * Created lazily by loadAd and reused across loads, then set to null by destroy; isLoaded and
     * show check it for null before use.
     */
    private StartAppAd startAppAd;
    private TAdListener adListener;
    /**
     * Set by bindAdItem even when that call returns false, and read by the tracking helpers; it
     * may be null, which the impression and click helpers tolerate.
     */
    private AdItem adItem;

    /**
     * Time of the last click forwarded to onClick; it starts at 0, so the first click always
     * passes the 2000 ms check in adClicked.
     */
    private long lastClickTime;

    public StartAppInterstitial(IAd iAd) {
        super(iAd);
    }

    @Override
    public boolean isSdkAvailable() {
        try {
            // Probing by class name lets the platform be skipped when the StartApp library is
            // absent from the classpath, instead of failing at first use.
            Class.forName("com.startapp.android.publish.adsCommon.StartAppAd");
        } catch (Exception e) {
            AdLogger.L().e("AdInterstitialStartApp", "startApp platform not exists");
            return false;
        }
        return true;
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    @Override
    public void loadAd() {
        AdLogger.L().d("AdInterstitialStartApp", "request startApp interstitialAd start");
        if (startAppAd == null) {
            startAppAd = new StartAppAd(CoreUtil.getContext());
        }
        // When an ad is already ready, no request is made and neither onLoad nor onError runs, so
        // the listener hears nothing from this call.
        if (!startAppAd.isReady()) {
            // Stored in the inherited startTime field just before the request and passed along
            // with the result.
            startTime = System.currentTimeMillis();
            startAppAd.loadAd(StartAppAd.AdMode.AUTOMATIC, new AdEventListener() {

                @Override
                public void onReceiveAd(Ad ad) {
                    AdLogger.L().d("AdInterstitialStartApp", "start-app interstitial ad is loaded");
                    onLoad(adItem, startTime);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    AdLogger.L().d("AdInterstitialStartApp", "start-app interstitial ad load fail");
                    // Every StartApp failure is reported as BAD_FILL, whose error code becomes the
                    // status value in the stat event.
                    onError(adItem, TAdError.BAD_FILL, startTime);
                }
            });
        }
    }

    @Override
    public void show() {
        // Does nothing if loadAd was never called, the ad was destroyed, or no fill has arrived
        // yet.
        if (startAppAd != null && startAppAd.isReady()) {
            startAppAd.showAd(new AdDisplayListener() {
                @Override
                public void adHidden(Ad ad) {
                }

                @Override
                public void adDisplayed(Ad ad) {
                    onShow(adItem);
                }

                @Override
                public void adClicked(Ad ad) {
                    long currentClickTime = System.currentTimeMillis();
                    // Clicks within 2000 ms of the last forwarded one are dropped. For example,
                    // clicks at t=10000 and t=11500 send one event, and a third at t=12100 (2100
                    // ms after the first) is sent.
                    if (currentClickTime - lastClickTime > 2000) {
                        onClick(adItem);
                        lastClickTime = currentClickTime;
                    }
                }
            });
        }
    }

    @Override
    public boolean isLoaded() {
        return startAppAd != null && startAppAd.isReady();
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        // Returns true only for a non-null item whose source is AD_START_APP, though the item is
        // stored either way.
        return adItem != null && adItem.getAdSource() == AdSource.AD_START_APP;
    }

    /**
     * The context is not kept, because loadAd builds the StartAppAd from CoreUtil.getContext();
     * the placement id below is likewise ignored.
     */
    @Override
    public void setContext(Context context) {
    }

    @Override
    public void setPlacementId(String placementId) {
    }

    @Override
    public void setAdListener(TAdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void destroy() {
        AdLogger.L().d("AdInterstitialStartApp", "destroy");
        if (startAppAd != null) {
            // After this, isLoaded returns false and show does nothing until loadAd runs again.
            startAppAd.close();
            startAppAd = null;
        }
    }

    private void onLoad(AdItem item, long start) {
        // Both the stat event and the listener callback are skipped when the inherited isAdValid
        // check fails.
        if (isAdValid()) {
            HashMap<String, String> params = buildStatParams();
            params.put("type_code", "3");
            // Success is reported with status 200, while onError puts the TAdError code there
            // under the same type_code.
            params.put("status", "200");
            TrackDispatcher.dispatchThirdEvent(adRef, params, true);
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        }
    }

    private void onError(AdItem item, TAdError error, long start) {
        if (isAdValid()) {
            HashMap<String, String> params = buildStatParams();
            params.put("type_code", "3");
            params.put("status", String.valueOf(error.getErrorCode()));
            TrackDispatcher.dispatchThirdEvent(adRef, params, true);
            if (adListener != null) {
                adListener.onError(error);
            }
        }
    }

    private void onShow(AdItem item) {
        // Impression trackers are sent only when the bound item carries them; the listener is
        // notified regardless.
        if (item != null && item.getImptrackers() != null) {
            TrackingUtil.sendImpTrackers("", item.getImptrackers(), item.getCacheNum());
        }
        if (adListener != null) {
            adListener.onAdShow();
        }
    }

    private void onClick(AdItem item) {
        if (item != null && item.getClkUrlsList() != null) {
            TrackingUtil.sendClickTrackers("", item.getClkUrlsList(), item.getCacheNum());
        }
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }
}
