/*
 * Wraps an AdMob banner view for the ad core. A caller sets the placement id and size type, binds
 * an AdItem, then calls createView to build the AdView with its listener and loadAd to request an
 * ad. The SDK callbacks are turned into TrackDispatcher events and TAdListener calls, and load
 * results are reported only while isAdValid() holds. loadAd does nothing until createView has run,
 * and after destroy a new createView is needed.
 */
package com.zero.iad.core.platform.admob;

import android.content.Context;
import android.support.annotation.RequiresPermission;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zero.iad.core.R;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdPlatform;
import com.zero.iad.core.impl.AdViewCreator;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.HashMap;

public class AdmobBannerAd extends AdPlatformBase implements AdViewCreator, AdPlatform {
    private AdView adView;
    /**
     * Read only inside createView, so a later setPlacementId does not change a view that already
     * exists.
     */
    private String placementId = "";
    /**
     * Maps to an AdSize in createView: 1 is LARGE_BANNER, 2 is MEDIUM_RECTANGLE, and 0 or any
     * other value is BANNER.
     */
    private int adSizeType = 0;
    private TAdListener listener = null;
    private AdItem adItem;
    /**
     * Time of the last counted click in milliseconds, used to drop repeat leave-application
     * callbacks within 2 seconds.
     */
    private long lastClickTime;

    public AdmobBannerAd(IAd ad) {
        super(ad);
    }

    @Override
    public void setAdSize(int adSizeType) {
        this.adSizeType = adSizeType;
    }

    @Override
    public View createView(Context context) {
        adView = new AdView(context);
        adView.setAdUnitId(placementId);

        // For example, adSizeType 3 matches no case and falls to the default, giving BANNER.
        switch (adSizeType) {
            case 1:
                adView.setAdSize(AdSize.LARGE_BANNER);
                break;
            case 2:
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                break;
            case 0:
            default:
                adView.setAdSize(AdSize.BANNER);
                break;
        }
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (listener != null) {
                    listener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // When isAdValid() is false the failure is dropped completely, with no tracking
                // event and no listener call.
                if (AdmobBannerAd.this.isAdValid()) {
                    HashMap<String, String> statParams = buildStatParams();
                    statParams.put("type_code", "1");
                    // Carries the raw SDK error code, while convertErrorCode maps the same code to
                    // the TAdError passed to the listener.
                    statParams.put("status", String.valueOf(i));
                    TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
                    TAdError error = PlatformUtil.convertErrorCode(i);
                    AdLogger.getInstance().e("AdBannerAdmob", error.getErrorMessage());
                    if (listener != null) {
                        listener.onError(error);
                    }
                }
            }

            @Override
            public void onAdLeftApplication() {
                long curTime = System.currentTimeMillis();
                // Counts a click only if more than 2000 ms have passed since the last counted one;
                // for example, a second callback 1500 ms after the first is ignored and leaves
                // lastClickTime unchanged.
                if (curTime - lastClickTime > 2 * 1000) {
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    if (listener != null) {
                        listener.onAdClicked();
                    }
                    lastClickTime = curTime;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AdmobBannerAd.this.isAdValid()) {
                    HashMap<String, String> statParams = buildStatParams();
                    statParams.put("type_code", "1");
                    // "200" marks success in the same status key that holds SDK error codes on
                    // failure.
                    statParams.put("status", "200");
                    TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }

        });

        // The inherited startTime is stamped when the view is built, not when loadAd sends the
        // request.
        startTime = System.currentTimeMillis();
        return adView;
    }

    @Override
    public boolean isSdkAvailable() {
        boolean isAvailable = true;
        try {
            // Probes the classpath for the AdMob view class, and any exception, such as
            // ClassNotFoundException, counts as the SDK being absent.
            Class.forName("com.google.android.gms.ads.AdView");
        } catch (Exception e) {
            isAvailable = false;
            AdLogger.getInstance().e("AdBannerAdmob", "Platform not exists");
        }
        return isAvailable;
    }

    @Override
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd() {
        // A no-op before createView or after destroy, because both leave adView null.
        if (adView != null) {
            AdLogger.getInstance().logResource("AdBannerAdmob", R.string.request_google_banner);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        // The item is stored even when the check fails, but only an item from AD_ADMOB returns
        // true.
        return adItem != null && adItem.getAdSource() == AdSource.AD_ADMOB;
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
        if (adView != null) {
            // The listener is detached before destroying, so later SDK callbacks cannot reach this
            // object's TAdListener.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
        AdLogger.getInstance().d("AdBannerAdmob", "destroy");
    }
}
