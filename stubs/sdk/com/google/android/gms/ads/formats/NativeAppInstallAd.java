// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd (pre-v20).
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * The library class also has price and store getters.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Double getStarRating();

    public abstract NativeAd.Image getIcon();

    public abstract List<NativeAd.Image> getImages();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
