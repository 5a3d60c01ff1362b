/*
 * Runs the Admob native platform over one or more comma-separated placement ids. bindAdItem,
 * setPlacementId and setAdListener must be called before loadAd. loadAd then starts one
 * AdmobAdLoader per id, all reporting to one shared AdmobTadListener. A result from the first id
 * is delivered at once. A result from a later id starts a single wait of the item's wait time,
 * after which it is delivered unless a first-id result arrives sooner. Failures are counted, and
 * one error is tracked and passed on only when the count reaches the number of ids. registerView
 * and clicks send the item's tracking URLs.
 */
package com.zero.iad.core.platform.admob;

import android.Manifest;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;
import android.view.View;

import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.impl.AdmobTadListener;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.NativeAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.http.request.TrackingUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdmobNativeLoader extends AdPlatformBase implements NativeAdPlatform {

    /**
     * Order matters: the id at index 0 is preferred and its result is delivered without waiting.
     */
    private ArrayList<String> placementIds;
    private TAdListener listener;
    private AdmobTadListener adListener;
    /**
     * Set to null once a round delivers or on destroy. While null, further loaded results are
     * dropped until loadAd creates a new one.
     */
    private Handler handler = new Handler();
    /**
     * Marks that a delayed delivery from a non-first id is queued, so later non-first results in
     * the same round queue nothing.
     */
    private boolean waitStarted = false;
    private List<AdmobAdLoader> loaders = new ArrayList<>();
    private AdItem adItem;
    private int adCount = 1;
    // Counts failures across all placement ids of one round. It is reset at the start of a round,
    // after a success or after the failure is reported.
    private int errorCount = 0;

    public AdmobNativeLoader(IAd ad, int adCount) {
        super(ad);
        this.adCount = adCount;
        adListener = new AdmobTadListener() {

            @Override
            public void onAdLoaded(final ArrayList<TAdNativeInfo> adMobNativeInfo, final String placementId) {
                dispatchLoaded(adMobNativeInfo, placementId);
                // A success clears the failure count, so failures before it cannot combine with
                // later ones to trigger an error.
                errorCount = 0;
            }

            @Override
            public void onError(TAdError error, String plaformId) {
                if (placementIds != null && placementIds.size() > 0) {
                    errorCount++;
                    AdLogger.L().e("AdNativeAdmob", "onError count:=" + errorCount + " plaformId is:=" + plaformId);
                    // With ids "a,b,c" the first two failures are silent and the third reports.
                    // With a single id the first failure reports.
                    if (errorCount > placementIds.size() || errorCount == placementIds.size()) {

                        // Tracking and the error callback need a valid ad, but the counter is
                        // reset either way so the next round starts from zero.
                        if (isAdValid()) {
                            HashMap<String, String> params = buildStatParams();
                            params.put("type_code", "1");
                            params.put("status", String.valueOf(error.getErrorCode()));
                            TrackDispatcher.dispatchThirdEvent(adRef, params, true);

                            TAdError tAdError = PlatformUtil.convertErrorCode(error.getErrorCode());
                            AdLogger.L().e("AdNativeAdmob", "error code is " + tAdError.getErrorCode() + " ,error message is " + tAdError.getErrorMessage());
                            AdLogger.L().e("AdNativeAdmob", "load admob native is error,error count is := " + errorCount + ",back to parent");
                            if (listener != null) {
                                listener.onError(tAdError);
                            }
                        }

                        errorCount = 0;
                    }
                }
            }

            @Override
            public void onAdClicked(final String plaformId) {
                if (listener != null) {
                    // Click trackers are sent only when a listener is set, right before the
                    // listener is told.
                    if (adItem != null && adItem.getClkUrlsList() != null) {
                        TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                    }
                    listener.onAdClicked();
                    AdLogger.L().d("AdNativeAdmob", "onAdClicked plaformId:=" + plaformId);
                }
            }

        };
    }

    @Override
    public boolean isSdkAvailable() {
        boolean exists;
        try {
            // Both format classes must be loadable; if either is missing, the platform reports
            // itself unavailable.
            Class.forName("com.google.android.gms.ads.formats.NativeAppInstallAd");
            Class.forName("com.google.android.gms.ads.formats.NativeContentAd");
            exists = true;
        } catch (Exception e) {
            exists = false;
            AdLogger.L().e("AdNativeAdmob", "Platform not exists");
        }
        return exists;
    }

    @Override
    @RequiresPermission(Manifest.permission.INTERNET)
    public void loadAd() {

        // Precondition: bindAdItem and a non-empty setPlacementId must have run, otherwise nothing
        // is requested.
        if (adItem == null || placementIds == null || placementIds.size() <= 0) {
            AdLogger.L().d("AdNativeAdmob", "mAdItem is null");
            return;
        }

        AdLogger.L().a("AdNativeAdmob", R.string.request_google_native);
        if (handler == null) {
            handler = new Handler();
        } else {
            // Removes any delivery still queued from a previous round.
            handler.removeCallbacksAndMessages(null);
        }
        waitStarted = false;
        errorCount = 0;
        startTime = System.currentTimeMillis();
        // Loaders from the previous round lose their listener, so their late results cannot reach
        // this round.
        clearLoaders();
        AdLogger.L().d("AdNativeAdmob", "mPlacementIds size is := " + placementIds.size());
        //多ID模式
        for (int i = 0; i < placementIds.size(); i++) {
            AdmobAdLoader loader = new AdmobAdLoader(adListener, adCount);
            IAd ad = adRef != null ? adRef.get() : null;
            // The request comes from the owning ad when it is still available; null falls back to
            // the default image options in AdmobAdLoader.
            TAdRequest adRequest = ad != null ? ad.getAdRequest() : null;
            loader.startLoad(placementIds.get(i), adItem, adRequest);
            loaders.add(loader);
        }
    }

    private void clearLoaders() {
        if (loaders != null && loaders.size() > 0) {
            for (AdmobAdLoader loader: loaders) {
                loader.destroy();
            }
           loaders.clear();
        }

    }

    private synchronized void dispatchLoaded(final ArrayList<TAdNativeInfo> adMobNativeInfo, final String plaformId) {
        if (placementIds != null && placementIds.size() > 0) {
            // An id not in the list gives -1 and takes the delayed path like any later id.
            int index = placementIds.indexOf(plaformId);
            if (index == 0) {
                if (handler != null) {
                    // Posting with zero delay still goes through the handler. When it runs,
                    // notifyLoaded also cancels any pending delayed delivery from a later id.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.L().d("AdNativeAdmob", "onLoadAd plaformId is first plaformId:=" + plaformId);
                            notifyLoaded(adMobNativeInfo);
                        }

                    }, 0);
                }
            } else {
                // Example with wait time 3: if the second id loads first, its ads are delivered
                // after 3000 ms. If the first id loads within those 3 s, its ads win and the
                // delayed run is removed. Results from a third id meanwhile are ignored.
                if (!waitStarted && handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.L().d("AdNativeAdmob", "onLoadAd end wait:=" + adItem.getWaitTime() + "s plaformId:=" + plaformId);
                            notifyLoaded(adMobNativeInfo);
                        }

                    }, adItem.getWaitTime() * 1000);
                    waitStarted = true;
                    AdLogger.L().d("AdNativeAdmob", "onLoadAd start wait:=" + adItem.getWaitTime() + "s plaformId:=" + plaformId);
                }
            }
        }
    }

    private void notifyLoaded(ArrayList<TAdNativeInfo> adInfos) {
        if (handler != null) {
            // Nulling the handler ends the round: dispatchLoaded then schedules nothing until the
            // next loadAd.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        waitStarted = false;
        if (isAdValid()) {
            HashMap<String, String> params = buildStatParams();
            params.put("type_code", "1");
            params.put("status", "200");
            TrackDispatcher.dispatchThirdEvent(adRef, params, true);

            if (listener != null) {
                AdLogger.L().d("AdNativeAdmob", "native admob load ad is finish ,back to parent");
                listener.onAdLoaded(adInfos);
            }
        }
    }

    @Override
    public void unregisterView() {
    }

    @Override
    public void registerView(View convertView, List<View> mClickViews, TAdNativeInfo info) {
        // Impression trackers are sent on every registerView call; unregisterView has nothing to
        // undo.
        if (adItem != null && adItem.getImptrackers() != null) {
            TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
        }
        if (listener != null) {
            listener.onAdShow();
        }
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        // The item is stored even when its source is not Admob; the return value tells the caller
        // whether this platform applies.
        this.adItem = adItem;
        return adItem != null && adItem.getAdSource() == AdSource.AD_ADMOB;
    }

    @Override
    public void setPlacementId(String value) {
        // An empty value keeps the previous ids. Ids are split on commas without trimming, so "a,
        // b" yields " b".
        if (!TextUtils.isEmpty(value)) {
            String[] ids = value.split(",");
            if (placementIds == null) {
                placementIds = new ArrayList<>();
            }

            placementIds.clear();
            placementIds.addAll(Arrays.asList(ids));
        }
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void destroy() {
        // Loaders are detached before the listener and handler are cleared, so no result from them
        // can arrive after destroy.
        clearLoaders();
        adItem = null;
        listener = null;
        AdLogger.L().d("AdNativeAdmob", "destroy");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
