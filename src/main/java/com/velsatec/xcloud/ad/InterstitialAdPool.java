/*
 * Loads interstitial ads through the SDK and queues each loaded one in the base pool. requestAd
 * creates a TAdInterstitial and tracks it until it loads. It registers a listener whose onAdLoaded
 * wraps the ad with its source's priority and calls addAd. Then it starts the load and reports the
 * request. shouldStopAfterLoad returns false, so the worker keeps delivering ads until destroy.
 * destroy stops the base pool and destroys interstitials still loading.
 */
package com.velsatec.xcloud.ad;

import android.content.Context;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.zero.iad.core.ad.TAdInterstitial;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.impl.TAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InterstitialAdPool extends AbstractAdPool {

    /**
     * Holds ads that were requested but have not loaded yet. The list is wrapped with
     * Collections.synchronizedList, and destroy locks it while it iterates, as that wrapper
     * requires.
     */
    List<TAdInterstitial> interstitialAds = Collections.synchronizedList(new ArrayList<TAdInterstitial>(2));

    public InterstitialAdPool(Context context) {
        super(context);
    }

    @Override
    public void requestAd(String slotId, final ADType type) {
        final TAdInterstitial interstitialAd = new TAdInterstitial(context, slotId);
        interstitialAds.add(interstitialAd);
        interstitialAd.setAdRequest(new TAdRequest.TAdRequestBuild()
                .setListener(new TAdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        MyLogger.logD("adTag", "" + type + " onAdLoaded ()");
                        // The entity takes the source's priority, which decides its place in the
                        // base queue.
                        addAd(new AdEntity.InterstitialAdEntity(type.getPriority(), interstitialAd));
                        // Removed once queued, so destroy does not destroy an ad the queue already
                        // holds.
                        interstitialAds.remove(interstitialAd);
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        MyLogger.logD("adTag", "" + type + " onAdClosed");
                    }

                    @Override
                    public void onAdShow() {
                        super.onAdShow();
                        MyLogger.logD("adTag", "" + type + " onAdShow");
                    }

                    @Override
                    public void onError(TAdError error) {
                        super.onError(error);
                        MyLogger.logD("adTag", "" + type + " onError " + error.getErrorMessage());
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        MyLogger.logD("adTag", "onAdClicked");
                    }

                    @Override
                    public void onTimeOut() {
                        super.onTimeOut();
                        MyLogger.logD("adTag", "onTimeOut");
                    }

                }).showByApk(true)
                .build());
        // The listener is set on the request before the load starts, so the load's callbacks reach
        // it.
        interstitialAd.loadAd();
        // The base method reports the request event if the network check passes.
        super.requestAd(slotId, type);
    }

    @Override
    boolean shouldStopAfterLoad() {
        // With false, the worker stays alive and delivers every interstitial that loads later.
        return false;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Iterating a synchronized list needs this lock, or a concurrent remove from onAdLoaded
        // could break the loop.
        synchronized (interstitialAds) {
            for (TAdInterstitial interstitialAd : interstitialAds) {
                interstitialAd.destroy();
            }
            interstitialAds.clear();
        }
    }
}
