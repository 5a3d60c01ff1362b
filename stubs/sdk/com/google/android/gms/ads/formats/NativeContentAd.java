// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd (pre-v20).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * The library class also has logo and advertiser getters.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract List<NativeAd.Image> getImages();

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
