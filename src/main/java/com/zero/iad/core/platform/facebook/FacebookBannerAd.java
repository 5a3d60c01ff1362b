/*
 * Adapts the Facebook Audience Network banner to the AdPlatform and AdViewCreator contracts. The
 * caller sets placement, listener and banner type, calls createView to build the AdView with its
 * listener, and then calls loadAd. Load results and errors are tracked through TrackDispatcher and
 * forwarded to the listener only while the owning ad is still valid. Clicks are throttled and
 * reported to the item's click trackers.
 */
package com.zero.iad.core.platform.facebook;

import android.content.Context;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zero.iad.core.R;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
import com.zero.iad.core.impl.AdViewCreator;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.HashMap;

public class FacebookBannerAd extends AdPlatformBase implements AdViewCreator, AdPlatform {

    private String placementId;
    private TAdListener listener;
    private AdView adView;
    private AdItem adItem;
    private AdSize adSize;
    private long lastClickTime;
    private int bannerType;

    public FacebookBannerAd(IAd tAd) {
        super(tAd);
    }

    /**
     * Stores the item even when it does not match; returns true only for a non-null item whose
     * source is AD_FAN.
     */
    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        return this.adItem != null && adItem.getAdSource() == AdSource.AD_FAN;
    }

    @Override
    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdSize(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Maps banner type 0, 1 and 2 to heights 50, 90 and the 250 rectangle. Any other value keeps
     * the adSize from an earlier call, which is null on the first call.
     */
    @Override
    public View createView(Context context) {
        switch (bannerType) {
            case 0:
                adSize = AdSize.BANNER_HEIGHT_50;
                break;

            case 1:
                adSize = AdSize.BANNER_HEIGHT_90;
                break;

            case 2:
                adSize = AdSize.RECTANGLE_HEIGHT_250;
                break;
            default:
                break;
        }
        adView = new AdView(context, placementId, adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // Callbacks arriving after a timeout, or after the owning ad was collected, are
                // ignored entirely, including tracking.
                if (isAdValid()) {
                    AdLogger.getInstance().e("AdBannerFacebook", adError.getErrorMessage());
                    HashMap<String, String> params = buildStatParams();
                    // Error and load events share type_code 2 and differ in status: the Facebook
                    // error code here, 200 on success.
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
                // Clicks within 2000 ms of the last accepted one are ignored. With clicks at 10000
                // and 11500 the second is dropped, while one at 12100 passes. lastClickTime starts
                // at 0, so the first click passes.
                if (current - lastClickTime > 2000) {

                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }

                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    lastClickTime = current;
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Recorded at view creation rather than in loadAd, so during spans from createView to the
        // load result.
        startTime = System.currentTimeMillis();

        return adView;
    }

    /**
     * Detects the Facebook SDK by looking up its AdView class by name.
     */
    @Override
    public boolean isSdkAvailable() {
        boolean result;
        try {
            Class.forName("com.facebook.ads.AdView");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.getInstance().e("AdBannerFacebook", "Platform not exists");
            result = false;
        }
        return result;
    }

    @Override
    public void loadAd() {
        AdLogger.getInstance().logResource("AdBannerFacebook", R.string.request_fb_banner);

        // createView must run first, otherwise adView is null here.
        adView.loadAd();
    }

    @Override
    public void destroy() {
        // The listener is removed before the view is destroyed. Nulling adView makes a repeat call
        // only log.
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        AdLogger.getInstance().d("AdBannerFacebook", "destroy");
    }
}
