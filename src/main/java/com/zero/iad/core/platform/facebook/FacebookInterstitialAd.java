/*
 * Adapts the Facebook Audience Network interstitial to InterstitialAdPlatform. loadAd creates a
 * fresh InterstitialAd for the stored placement, attaches a listener and starts loading. Load
 * results and errors are tracked and passed to the TAdListener while the owning ad is valid. show
 * displays the ad only once it is loaded, then fires the item's impression trackers and onAdShow.
 * Dismissal releases the SDK ad and reports onAdClosed, and clicks are throttled and sent to the
 * item's click trackers.
 */
package com.zero.iad.core.platform.facebook;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterstitialAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.HashMap;

public class FacebookInterstitialAd extends AdPlatformBase implements InterstitialAdPlatform {

    /**
     * Must be set before loadAd, which reads it when constructing the SDK ad.
     */
    private String placementId;
    private TAdListener listener;
    private InterstitialAd interstitialAd;
    private AdItem adItem;
    private long lastClickTime;


    public FacebookInterstitialAd(IAd iad) {
        super(iad);
    }

    /**
     * Returns false when the SDK's InterstitialAd class cannot be found by name, and logs the
     * failure.
     */
    @Override
    public boolean isSdkAvailable() {
        boolean result;
        try {
            Class.forName("com.facebook.ads.InterstitialAd");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.getInstance().e("AdInterstitialFacebook", "Platform not exists");
            result = false;
        }
        return result;
    }

    @Override
    public void loadAd() {
        AdLogger.getInstance().logResource("AdInterstitialFacebook", R.string.request_fb_interstitial);
        // Each call builds a new SDK ad from CoreUtil's context and replaces the instance
        // previously held in the field.
        interstitialAd = new InterstitialAd(CoreUtil.getContext(), placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The dismissed ad is released at once, so isLoaded turns false and another loadAd
                // is needed before the next show.
                if (interstitialAd != null) {
                    interstitialAd.setAdListener(null);
                    interstitialAd.destroy();
                    interstitialAd = null;
                }
                if (listener != null) {
                    listener.onAdClosed();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Errors are always logged. Tracking and the listener are skipped when the owning
                // ad timed out or is gone.
                AdLogger.getInstance().e("AdInterstitialFacebook", adError.getErrorMessage());
                if (isAdValid()) {
                    HashMap<String, String> params = buildStatParams();
                    // status holds the Facebook error code here and 200 in onAdLoaded; both use
                    // type_code 2.
                    params.put("type_code", "2");
                    params.put("status", String.valueOf(adError.getErrorCode()));
                    TrackDispatcher.dispatchThirdEvent(adRef, params, true);
                    TAdError tAdError = PlatformUtil.convertErrorCode(adError.getErrorCode());
                    if (listener != null) {
                        listener.onError(tAdError);
                    }
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (isAdValid()) {
                    HashMap<String, String> params = buildStatParams();
                    params.put("type_code", "2");
                    params.put("status", "200");
                    TrackDispatcher.dispatchThirdEvent(adRef, params, true);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                long current = System.currentTimeMillis();
                // Clicks within 2000 ms of the previous accepted one are dropped. For example,
                // with clicks at 5000 and 6500 the second is ignored, since 1500 is not above
                // 2000.
                if (current - lastClickTime > 2000) {

                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    lastClickTime = current;
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        // Taken just before loading, so during measures the load time.
        startTime = System.currentTimeMillis();
        interstitialAd.loadAd();
    }

    @Override
    public void destroy() {
        // Same cleanup as on dismissal; afterwards isLoaded returns false.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }
        AdLogger.getInstance().d("AdInterstitialFacebook", "destroy");
    }

    @Override
    public void show() {
        // A show before loading finishes does nothing and fires no callback.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();

            // Impression trackers are sent here, right after show, while onLoggingImpression stays
            // empty.
            if (adItem != null && adItem.getImptrackers() != null) {
                TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
            }

            if (listener != null) {
                listener.onAdShow();
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    /**
     * The item is kept even on a mismatch, and show and clicks still use its trackers; the result
     * is true only for AD_FAN.
     */
    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        return this.adItem != null && adItem.getAdSource() == AdSource.AD_FAN;
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }


}
