/*
 * Loads Google Mobile Ads native ads for one placement id and hands the result to an
 * AdmobTadListener. startLoad registers app-install and/or content callbacks according to the
 * item's admob type, then builds an AdLoader and requests adCount ads. Each ad is converted to
 * TAdNativeInfo and kept only if its title and description pass the sensitivity check. Both
 * callbacks add to one shared list, which is sent once the loader stops loading. Load failures,
 * and the user leaving the app (reported as a click), are forwarded with the placement id. destroy
 * only drops the listener, so any later callbacks have nowhere to report.
 */
package com.zero.iad.core.platform.admob;

import android.Manifest;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresPermission;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.transsion.core.CoreUtil;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.AdmobTadListener;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.config.MediaControl;

import java.util.ArrayList;

/**
 * comment: admob native 支持单 PID、混 PID<br/>
 */

public class AdmobAdLoader {

    /**
     * Receives every result of this loader; destroy sets it to null, after which all callbacks
     * stay silent.
     */
    private AdmobTadListener listener;
    /**
     * Assigned only at the end of startLoad, after the callbacks are registered; the callbacks
     * read it to ask whether more ads are still pending.
     */
    private AdLoader adLoader;
    /**
     * Number of ads passed to loadAds; the constructor always overwrites this default.
     */
    private int adCount = 1;

    public AdmobAdLoader(AdmobTadListener listener, int adCount) {
        this.listener = listener;
        this.adCount = adCount;
    }

    @RequiresPermission(Manifest.permission.INTERNET)
    public void startLoad(final String placementId, @NonNull AdItem adItem, TAdRequest adRequest) {
        // Shared by the install and content callbacks, so one delivered batch can mix both kinds;
        // each startLoad call gets a fresh list.
        final ArrayList<TAdNativeInfo> tempList = new ArrayList<>();
        AdLogger.L().d("AdNativeAdmobLoadUtil", "real start load admob ad ,mPlacementId is:=" + placementId);

        /**
         * NativeAppInstallAd ：安装模式广告
         */
        AdLoader.Builder adLoadBuilder = new AdLoader.Builder(CoreUtil.getContext(), placementId);
        // Together with the content check below: types 1 and 4 request both kinds, 3 only install
        // ads and 2 only content ads; any other type registers neither callback.
        if (adItem.getAdmob_type() == 1 || adItem.getAdmob_type() == 3 || adItem.getAdmob_type() == 4) {
            AdLogger.L().d("AdNativeAdmobLoadUtil", "load native ad with install, load type is " + adItem.getAdmob_type());
            adLoadBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd admobAd) {
                    if (adLoader != null) {
                        TAdNativeInfo ad = PlatformUtil.toNativeInfo(admobAd);
                        AdLogger.L().a("AdNativeAdmobLoadUtil", R.string.request_google_native_complete);
                        AdLogger.L().d("AdNativeAdmobLoadUtil", "AdmodAd title : " + ad.getTitle() + "\nAdmodAd description : " + ad.getDescription() + " mPlacementId:=" + placementId);
                        // An ad is dropped if either its title or its description is sensitive. A
                        // dropped ad still reaches the isLoading check below, so it can be the one
                        // that ends the batch.
                        if (!MediaControl.isSensitiveContent(ad.getTitle()) && !MediaControl.isSensitiveContent(ad.getDescription())) {
                            ad.setShowType(AdmobShowType.ADMOB_AD_TYPE_FOR_INSTALL);
                            tempList.add(ad);

                        }

                        // Delivery happens only when the loader reports nothing pending, so
                        // earlier callbacks just collect. For example, with adCount 3 and all ads
                        // arriving, the last callback sends every kept ad. If all were filtered
                        // out, SENSITIVE_ERROR is sent instead.
                        if (!adLoader.isLoading()) {
                            if (listener != null) {
                                if (tempList.size() > 0) {
                                    listener.onAdLoaded(tempList, placementId);
                                } else {
                                    listener.onError(TAdError.SENSITIVE_ERROR);
                                }
                            }
                        }
                    } else {
                        // Taken if a callback runs while the field has not been assigned.
                        AdLogger.L().e("AdNativeAdmobLoadUtil", "adLoader is null");
                        if (listener != null) {
                            listener.onError(TAdError.ADMOB_ADLOADER_IS_NULL);
                        }
                    }
                }

            });
        }

        /**
         * NativeContentAd : 内容模式广告
         */
        if (adItem.getAdmob_type() == 1 || adItem.getAdmob_type() == 2 || adItem.getAdmob_type() == 4) {
            AdLogger.L().d("AdNativeAdmobLoadUtil", "load native ad with content , load type is " + adItem.getAdmob_type());
            adLoadBuilder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd admobAd) {
                    if (adLoader != null) {
                        TAdNativeInfo ad = PlatformUtil.toNativeInfo(admobAd);
                        AdLogger.L().a("AdNativeAdmobLoadUtil",R.string.request_google_native_content);
                        AdLogger.L().d("AdNativeAdmobLoadUtil", "AdmodAd title : " + ad.getTitle() + "AdmodAd description : " + ad.getDescription() + " mPlacementId:=" + placementId);
                        if (!MediaControl.isSensitiveContent(ad.getTitle()) && !MediaControl.isSensitiveContent(ad.getDescription())) {
                            ad.setShowType(AdmobShowType.ADMOB_AD_TYPE_FOR_CONTENT);
                            tempList.add(ad);
                        }
                        if (!adLoader.isLoading()) {
                            if (listener != null) {
                                if (tempList.size() > 0) {
                                    listener.onAdLoaded(tempList, placementId);
                                } else {
                                    listener.onError(TAdError.SENSITIVE_ERROR);

                                }
                            }
                        }
                    } else {
                        AdLogger.L().e("AdNativeAdmobLoadUtil", "adLoader is null");
                        if (listener != null) {
                            listener.onError(TAdError.ADMOB_ADLOADER_IS_NULL);
                        }
                    }
                }
            });
        }
        // Image assets come back as URLs only when the request asks for them; with a null request
        // the option is false.
        adLoader = adLoadBuilder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (listener != null) {
                    // The SDK error code is wrapped with an empty message and the placement id,
                    // which the caller uses to count failures per round.
                    listener.onError(new TAdError(errorCode, ""), placementId);
                }
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the application is the only click signal this loader forwards.
                super.onAdLeftApplication();
                if (listener != null) {
                    listener.onAdClicked(placementId);
                }
            }

        }).withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(adRequest != null && adRequest.isUrlsForImage()).build()).build();
        // Skips the request if this loader is already busy.
        if (adLoader != null && !adLoader.isLoading()) {
            adLoader.loadAds(new AdRequest.Builder().build(), adCount);
        }
    }


    /**
     * The AdLoader is neither stopped nor released here; only the listener link is cut.
     */
    public void destroy() {
        listener = null;
        AdLogger.L().d("AdNativeAdmobLoadUtil", "AdNativeAdmobLoadUtil destroy");
    }
}
