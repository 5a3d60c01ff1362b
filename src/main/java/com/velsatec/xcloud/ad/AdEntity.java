/*
 * Ad wrapper ordered by an int priority. Its subclasses hold either a loaded native ad with its
 * info or an interstitial ad.
 */
package com.velsatec.xcloud.ad;

import android.support.annotation.NonNull;

import com.zero.iad.core.ad.TAdInterstitial;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;

public class AdEntity implements Comparable<AdEntity> {

    private int priority;

    public AdEntity(int priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(@NonNull AdEntity o) {
        // Subtracting gives ascending order, so with ADType values SELF_AD (-1) comes before
        // AD_MOB_AD (0), which comes before FB_AD (1000).
        return priority - o.priority;
    }

    public static class NativeAdEntity extends AdEntity {
        public TAdNativeInfo tAdNativeInfo;
        public TAdNative tAdNative;

        public NativeAdEntity(int priority, TAdNativeInfo tAdNativeInfo, TAdNative tAdNative) {
            super(priority);
            this.tAdNativeInfo = tAdNativeInfo;
            this.tAdNative = tAdNative;
        }
    }

    public static class InterstitialAdEntity extends AdEntity {
        public TAdInterstitial tAdInterstitial;

        public InterstitialAdEntity(int priority, TAdInterstitial tAdInterstitial) {
            super(priority);
            this.tAdInterstitial = tAdInterstitial;
        }
    }
}
