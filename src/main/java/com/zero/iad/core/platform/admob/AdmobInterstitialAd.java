/*
 * Loads one AdMob interstitial per comma-separated placement id at the same time and decides which
 * loaded ad to surface. Each AdmobInterstitialLoader reports through the single
 * interstitialListener, and the Handler created in loadAd runs the deliveries. A success from the
 * first placement is delivered at once. A success from any other placement starts a wait of the
 * AdItem's wait time and is delivered at the end of that wait, unless the first placement's
 * delivery cancels the wait first. Failures are counted across the round, and the TAdListener sees
 * one error only after as many failures as there are placements. show() displays the ad that
 * notifyLoaded stored and fires the impression trackers.
 */
package com.zero.iad.core.platform.admob;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

import com.google.android.gms.ads.InterstitialAd;
import com.zero.iad.core.R;
import com.zero.iad.core.track.TrackDispatcher;
import com.zero.iad.core.bean.AdItem;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.http.request.TrackingUtil;
import com.zero.iad.core.impl.AdmobIntersititiaListener;
import com.zero.iad.core.impl.IAd;
import com.zero.iad.core.impl.InterstitialAdPlatform;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.platform.AdPlatformBase;
import com.zero.iad.core.utils.AdLogger;
import com.zero.iad.core.utils.PlatformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AdmobInterstitialAd extends AdPlatformBase implements InterstitialAdPlatform {

    private InterstitialAd interstitialAd;
    private ArrayList<String> placementIds;
    private TAdListener listener;
    /**
     * True while a delayed delivery for a non-first placement is pending, so only the first
     * non-first placement to load starts a wait.
     */
    private boolean waitingForDelay = false;
    /**
     * Created in loadAd on the calling thread, and set to null by cancelWait after a delivery,
     * which makes handleLoaded ignore any later loads of that round.
     */
    private Handler handler;

    /**
     * Loaders of the current round, destroyed before the next round starts and in destroy.
     */
    private List<AdmobInterstitialLoader> loaders = new ArrayList<>();
    private AdItem adItem;
    private long lastClickTime;

    // Shared by all loaders through the one listener, so it tallies failures across every
    // placement of a load round. loadAd restarts it for each round.
    private int errorCount = 0;

    private final AdmobIntersititiaListener interstitialListener = new AdmobIntersititiaListener() {

        @Override
        public void onAdLoaded(InterstitialAd interstitialAd, String placementId) {
            handleLoaded(interstitialAd, placementId);
            // A success clears the shared failure tally. For example, with 3 placements, a
            // failure, then a success, then a failure leaves the count at 1, and no error is
            // reported.
            errorCount = 0;
        }

        @Override
        public void onAdClicked(String placementId) {
            long curTime = System.currentTimeMillis();
            // Uses the same 2-second click debounce as the banner, and click trackers and
            // onAdClicked fire only for counted clicks.
            if (curTime - lastClickTime > 2 * 1000) {
                if (adItem != null && adItem.getClkUrlsList() != null) {
                    TrackingUtil.sendClickTrackers("", adItem.getClkUrlsList(), adItem.getCacheNum());
                }
                lastClickTime = curTime;
                if (listener != null) {
                    listener.onAdClicked();
                }
                AdLogger.getInstance().d("AdInterstitialAdmob", "onAdClicked plaformId:=" + placementId);
            }
        }

        @Override
        public void onError(TAdError error, String placementId) {
            if (placementIds != null && placementIds.size() > 0) {
                errorCount++;
                AdLogger.getInstance().e("AdInterstitialAdmob", "onError count:=" + errorCount + " plaformId is := " + placementId);
                // Equivalent to errorCount >= size. With 3 placements, the third failure reports
                // an error and resets the tally to 0.
                if (errorCount > placementIds.size() || errorCount == placementIds.size()) {
                    if (AdmobInterstitialAd.this.isAdValid()) {
                        HashMap<String, String> statParams = buildStatParams();
                        statParams.put("type_code", "1");
                        // Only the error code of the failure that reached the threshold is
                        // reported, and it is the raw SDK code that AdmobInterstitialLoader
                        // wrapped.
                        statParams.put("status", String.valueOf(error.getErrorCode()));
                        TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
                        TAdError adError = PlatformUtil.convertErrorCode(error.getErrorCode());
                        AdLogger.getInstance().e("AdInterstitialAdmob", adError.getErrorMessage());
                        if (listener != null) {
                            listener.onError(adError);
                        }
                    }
                    // The reset happens whether or not the error was reported, so the next failure
                    // starts a new count.
                    errorCount = 0;
                }
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    };

    public AdmobInterstitialAd(IAd ad) {
        super(ad);
    }

    @Override
    public void setContext(Context context) {
    }

    @Override
    public boolean isSdkAvailable() {
        boolean isAvailable = true;
        try {
            Class.forName("com.google.android.gms.ads.InterstitialAd");
        } catch (Exception e) {
            isAvailable = false;
            AdLogger.getInstance().e("AdInterstitialAdmob", "Platform not exists");
        }
        return isAvailable;
    }


    @Override
    @RequiresPermission("android.permission.INTERNET")
    public void loadAd() {
        // A load needs both a bound item and at least one placement id, and otherwise only logs.
        if (adItem != null && placementIds != null && placementIds.size() > 0) {
            AdLogger.getInstance().logResource("AdInterstitialAdmob", R.string.request_google_interstitial);
            if (handler == null) {
                // The no-argument Handler binds to the calling thread's Looper, so loadAd must run
                // on a thread that has one.
                handler = new Handler();
            }
            // Detaching the previous round's loaders first keeps their late callbacks from
            // counting toward this round's errors or deliveries.
            destroyLoaders();
            errorCount = 0;
            AdLogger.getInstance().d("AdInterstitialAdmob", "mPlacementIds size is := " + placementIds.size());
            startTime = System.currentTimeMillis();
            // Loaders start in list order, and the id at index 0 is the one handleLoaded delivers
            // without waiting.
            for (int index = 0; index < placementIds.size(); index++) {
                AdmobInterstitialLoader eachLoader = new AdmobInterstitialLoader(interstitialListener);
                eachLoader.loadInterstitial(placementIds.get(index));
                loaders.add(eachLoader);
            }
        } else {
            AdLogger.getInstance().d("AdInterstitialAdmob", "mAdItem is null");
        }
    }

    @Override
    public void show() {
        // Does nothing until notifyLoaded has stored an ad that is still loaded, so no onAdShow or
        // impression trackers fire before that.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            if (listener != null) {
                listener.onAdShow();
            }
            if (adItem != null && adItem.getImptrackers() != null) {
                TrackingUtil.sendImpTrackers("", adItem.getImptrackers(), adItem.getCacheNum());
            }
        }
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null ? interstitialAd.isLoaded() : false;
    }

    @Override
    public boolean bindAdItem(AdItem adItem) {
        this.adItem = adItem;
        return adItem != null && adItem.getAdSource() == AdSource.AD_ADMOB;
    }

    // The first placement is delivered at once; any other starts a wait of the item's wait time.
    private synchronized void handleLoaded(final InterstitialAd interstitialAd, final String placementId) {
        // The position lookup compares whole strings, so a placement id must match its entry in
        // the split list exactly.
        if (placementIds == null || !(placementIds.size() > 0)) return;
        // A delay of 0 posts the delivery to the Handler's Looper instead of running it inline,
        // and cancelWait in that runnable drops any pending wait for another placement.
        if (placementIds.indexOf(placementId) == 0) {
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdLogger.getInstance().d("AdInterstitialAdmob", "onLoadAd plaformId is first plaformId:=" + placementId);
                        cancelWait();
                        notifyLoaded(interstitialAd);
                    }
                }, 0L);
            }
        } else if (!waitingForDelay && handler != null) {
            // getWaitTime() is in seconds; for example, 3 gives a 3000 ms delay before this
            // placement's ad is delivered.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdLogger.getInstance().d("AdInterstitialAdmob", "onLoadAd end wait:=" + adItem.getWaitTime() + "s plaformId:=" + placementId);
                    cancelWait();
                    notifyLoaded(interstitialAd);

                }
            }, adItem.getWaitTime() * 1000);
            waitingForDelay = true;
            AdLogger.getInstance().d("AdInterstitialAdmob", "onLoadAd start wait:=" + adItem.getWaitTime() + "s plaformId:=" + placementId);
        }
    }

    private void cancelWait() {
        if (handler != null) {
            // Passing null removes every pending runnable on this handler, including a pending
            // wait.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        waitingForDelay = false;
    }

    private void notifyLoaded(InterstitialAd interstitialAd) {
        if (AdmobInterstitialAd.this.isAdValid()) {
            HashMap<String, String> statParams = buildStatParams();
            statParams.put("type_code", "1");
            statParams.put("status", "200");
            TrackDispatcher.dispatchThirdEvent(adRef, statParams, true);
            // Stored only when isAdValid() holds, so show and isLoaded see only ads that were
            // reported.
            this.interstitialAd = interstitialAd;
            if (listener != null) {
                AdLogger.getInstance().d("AdInterstitialAdmob", "ineter admob load ad is finish ,back to parent");
                listener.onAdLoaded();
            }
        }
    }


    @Override
    public void setPlacementId(String placementId) {
        if (!TextUtils.isEmpty(placementId)) {
            // For example, "a,b" becomes [a, b]. No trimming is done, so "a, b" keeps " b" with
            // its space. Null or empty input leaves the previous list.
            String[] split = placementId.split(",");
            if (placementIds == null) {
                placementIds = new ArrayList<>();
            }
            placementIds.clear();
            placementIds.addAll(Arrays.asList(split));
        }
    }

    @Override
    public void setAdListener(TAdListener listener) {
        this.listener = listener;
    }

    private void destroyLoaders() {
        if (loaders != null && loaders.size() > 0) {
            for (AdmobInterstitialLoader loader : loaders) {
                loader.destroy();
            }
            loaders.clear();
        }
    }

    @Override
    public void destroy() {
        AdLogger.getInstance().d("AdInterstitialAdmob", "destroy");
        // Detaches and drops the delivered ad first, then releases every loader of the round.
        if (interstitialAd != null) {
            interstitialAd.setAdListener(null);
            interstitialAd = null;
        }
        destroyLoaders();
    }

}
