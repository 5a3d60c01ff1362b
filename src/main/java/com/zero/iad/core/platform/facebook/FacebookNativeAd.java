/*
 * Loads a Facebook Audience Network native ad for a bound AdItem and turns it into a TAdNativeInfo
 * for the TAdListener. loadAd replaces any earlier NativeAd, and the listener it attaches reports
 * each outcome to TrackDispatcher with type_code "2" before notifying the TAdListener. A loaded ad
 * whose title or description MediaControl flags as sensitive is reported as SENSITIVE_ERROR
 * instead of as loaded. registerView attaches the caller's views to the loaded ad and fires the
 * impression trackers and onAdShow, and unregisterView and destroy release the ad.
 */
package com.zero.iad.core.platform.facebook;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.config.MediaControl;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.NativeAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FacebookNativeAd extends AdPlatformBase implements NativeAdPlatform {

    private String placementId;
    private TAdListener listener;
    private NativeAd nativeAd;
    private AdItem adItem;

    public FacebookNativeAd(IAd ad) {
        super(ad);
    }

    @Override
    public boolean isSdkAvailable() {
        boolean isAvailable = true;
        try {
            Class.forName("com.facebook.ads.NativeAd");
        } catch (Exception e) {
            e.printStackTrace();
            isAvailable = false;
            AdLogger.getInstance().e("AdNativeFacebook", "Platform not exists");
        }
        return isAvailable;
    }

    /**
     * Returns null until the first loadAd with a bound item.
     */
    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void loadAd() {
        // Without a bound item loadAd does nothing. bindAdItem stores any non-null item even when
        // its source is not AD_FAN.
        if (adItem != null) {

            // The old ad's listener is detached before it is destroyed, so its callbacks cannot
            // reach the TAdListener after it is replaced.
            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                nativeAd.destroy();
            }
            // placementId is read here, so setPlacementId must come before loadAd.
            nativeAd = new NativeAd(CoreUtil.getContext(), placementId);
            AdLogger.getInstance().logResource("AdNativeFacebook", R.string.request_fb_native);
            nativeAd.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLogger.getInstance().e("AdNativeFacebook", adError.getErrorMessage());
                    // The code is converted before the validity check, but the result is used only
                    // when isAdValid() holds.
                    TAdError error = PlatformUtil.convertErrorCode(adError.getErrorCode());
                    if (FacebookNativeAd.this.isAdValid()) {
                        HashMap<String, String> statParams = buildStatParams();
                        // type_code "2" here, versus "1" in the AdMob classes, and status carries
                        // the SDK error code.
                        statParams.put("type_code", "2");
                        statParams.put("status", String.valueOf(adError.getErrorCode()));
                        TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
                        if (listener != null) {
                            listener.onError(error);
                        }
                    }
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // When isAdValid() is false the whole load path is skipped, with no tracking
                    // event and no callback.
                    if (FacebookNativeAd.this.isAdValid()) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String timeNow = sdf.format(new Date(System.currentTimeMillis()));
                        AdLogger.getInstance().d("AdNativeFacebook", timeNow + " : facebook nativeAd onAdLoaded");

                        // A null ad produces neither onAdLoaded nor onError for the listener.
                        if (ad != null) {
                            AdLogger.getInstance().logResource("AdNativeFacebook", R.string.request_fb_complete);

                            TAdNativeInfo tAdNativeInfo = PlatformUtil.toNativeInfo(ad);
                            // Either field alone is enough. A sensitive title with a clean
                            // description is still reported as SENSITIVE_ERROR.
                            if (MediaControl.isSensitiveContent(tAdNativeInfo.getTitle())
                                    || MediaControl.isSensitiveContent(tAdNativeInfo.getDescription())) {
                                HashMap<String, String> statParams = buildStatParams();
                                statParams.put("type_code", "2");
                                // The tracked status is the code of TAdError.SENSITIVE_ERROR, so
                                // this rejection is logged like an SDK error.
                                statParams.put("status", String.valueOf(TAdError.SENSITIVE_ERROR.getErrorCode()));
                                TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
                                if (listener != null) {
                                    listener.onError(TAdError.SENSITIVE_ERROR);
                                }
                            } else {
                                HashMap<String, String> statParams = buildStatParams();
                                statParams.put("type_code", "2");
                                statParams.put("status", "200");
                                TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);

                                if (listener != null) {
                                    listener.onAdLoaded(tAdNativeInfo);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Unlike the load callbacks, clicks are not gated by isAdValid() and have no
                    // debounce, so every click sends the click trackers.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String timeNow = sdf.format(new Date(System.currentTimeMillis()));
                    AdLogger.getInstance().d("AdNativeFacebook", timeNow + " : facebook nativeAd onAdClicked");

                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                }

                // Impressions are tracked in registerView, not through this SDK callback.
                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            AdLogger.getInstance().d("AdNativeFacebook", "facebook nativeAd called loadAd");

            startTime = System.currentTimeMillis();
            nativeAd.loadAd();
        }
    }

    @Override
    public void registerView(View view, List<View> viewlList, TAdNativeInfo nativeInfo) {
        // Needs a view and an ad that has finished loading. Each call that passes sends the
        // impression trackers and onAdShow again.
        if (view != null && nativeAd != null && nativeAd.isAdLoaded()) {
            nativeAd.registerViewForInteraction(view, viewlList);

            if (adItem != null && adItem.getImptrackers() != null) {
                TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
            }
            if (listener != null) {
                listener.onAdShow();
            }
        }
    }

    @Override
    public void unregisterView() {
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        // Only an item from AD_FAN returns true.
        return this.adItem != null && this.adItem.getAdSource() == AdSource.AD_FAN;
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
    public void destroy() {
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.destroy();
        }
        // Clearing the item makes a later loadAd a no-op until bindAdItem runs again.
        if (adItem != null) {
            adItem = null;
        }
        AdLogger.getInstance().d("AdNativeFacebook", "destroy");
    }
}
