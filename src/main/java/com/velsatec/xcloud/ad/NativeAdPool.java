/*
 * Loads native ads through the SDK and passes each one to the base pool. requestAd rejects a null
 * slot id and creates a TAdNative, which it keeps in nativeAds. It attaches a listener in which
 * only the single-info onAdLoaded queues an entity carrying both the info and the TAdNative. The
 * other loaded overloads only log. shouldStopAfterLoad returns true, so the worker delivers the
 * first ad it takes and ends. destroy stops the base pool and destroys every TAdNative requested.
 */
package com.velsatec.xcloud.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.util.Preconditions;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.compatible.Ad;
import com.zero.iad.core.impl.TAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeAdPool extends AbstractAdPool {

    /**
     * Entries stay after loading, so destroy also destroys TAdNatives whose ads were already
     * delivered through an entity.
     */
    List<TAdNative> nativeAds = new ArrayList<>();

    public NativeAdPool(Context context) {
        super(context);
    }

    /**
     * The support library marks Preconditions as restricted, and this annotation silences that
     * lint check.
     */
    @SuppressLint("RestrictedApi")
    @Override
    public void requestAd(String slotId, final ADType type) {
        // A null slotId throws NullPointerException before any SDK object is created or recorded.
        Preconditions.checkNotNull(slotId);
        final TAdNative nativeAd = new TAdNative(context, slotId);
        nativeAds.add(nativeAd);
        nativeAd.setAdRequest(new TAdRequest.TAdRequestBuild()
                .setListener(new TAdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        MyLogger.logD("adTag", "" + type + " onAdLoaded ()");
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        super.onAdLoaded(ad);
                        MyLogger.logD("adTag", "" + type + " onAdLoaded ad");
                    }

                    @Override
                    public void onAdLoaded(TAdNativeInfo tAdNativeInfo) {
                        super.onAdLoaded(tAdNativeInfo);
                        MyLogger.logD("adTag", "" + type + " onAdLoaded tAdNativeInfo");
                        // Only this overload queues an ad. The entity keeps the TAdNative so the
                        // receiver has the info together with the object it came from.
                        addAd(new AdEntity.NativeAdEntity(type.getPriority(), tAdNativeInfo, nativeAd));
                    }

                    @Override
                    public void onAdLoaded(List<TAdNativeInfo> list) {
                        // Ads that arrive as a list are logged but not queued.
                        super.onAdLoaded(list);
                        MyLogger.logD("adTag", "" + type + " onAdLoaded list");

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

                })
                .build());
        // The load starts only after the listener is attached, so its callbacks are received.
        nativeAd.loadAd();
        // Reports the request event through the base method when the network check passes.
        super.requestAd(slotId, type);
    }

    @Override
    boolean shouldStopAfterLoad() {
        // The worker delivers one ad and ends. For example, if an AD_MOB_AD ad (0) and an FB_AD ad
        // (1000) both loaded before the delayed start, the AD_MOB_AD one is delivered and the
        // other stays queued until destroy clears it.
        return true;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Iterates without a lock, so requestAd must not add entries while this runs.
        for (TAdNative nativeAd : nativeAds) {
            nativeAd.destroy();
        }
        nativeAds.clear();
    }
}
