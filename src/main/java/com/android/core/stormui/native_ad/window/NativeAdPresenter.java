/*
 * Turns show and hide notifications into the lifecycle of one ad window. On show it builds a fresh
 * window for the placement through AdViewFactory, binds the stored ad, style and drawables, and
 * shows the window. On hide it hides and drops that window. Everything it binds is fixed at
 * construction, so repeated shows render the same ad.
 */
package com.android.core.stormui.native_ad.window;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.factory.AdViewFactory;
import com.android.core.stormui.impl.ShowStateListener;
import com.android.core.stormui.impl.InterceptListener;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;

public class NativeAdPresenter implements ShowStateListener {
    private Context context;
    private TAdNative nativeAd;
    private String placementId;
    private InterceptListener listener;
    private TAdNativeInfo nativeAdInfo;
    private NativeAdWindow dialog;
    private final AdStyle style;
    private final Drawable iconDrawable;
    private final Drawable imageDrawable;

    public NativeAdPresenter(AdStyle style, Context context, int layoutId, String placementId, InterceptListener adConfig,
                             TAdNative adNative, TAdNativeInfo adNativeInfo, Drawable iconDrawable, Drawable imageDrawable) {
        this.context = context;
        this.placementId = placementId;
        this.listener = adConfig;
        this.nativeAd = adNative;
        this.nativeAdInfo = adNativeInfo;
        this.style = style;
        this.iconDrawable = iconDrawable;
        this.imageDrawable = imageDrawable;
    }

    @Override
    public void onShow() {
        // If the ad, the placement id or the info is missing, a show request does nothing and
        // leaves any current window in place.
        if (nativeAd != null && !TextUtils.isEmpty(placementId) && nativeAdInfo != null) {
            // Replace any window that is still showing
            if (dialog != null) {
                dialog.hide();
                dialog = null;
            }
            // A new window is built for every show, because hide detaches and clears the old one.
            // If the factory returns null, nothing is shown.
            dialog = new AdViewFactory().createAdView(placementId, context);
            if (dialog != null) {
                // The listener is set before show so a later hide can report the cancel. Binding
                // comes before show so the content is filled first.
                dialog.setListener(listener);
                dialog.bindNativeAd(style, nativeAd, placementId, nativeAdInfo, iconDrawable, imageDrawable);
                dialog.show();
            }
        }
    }

    @Override
    public void onHide() {
        if (this.dialog != null) {
            this.dialog.hide();
            this.dialog = null;
        }
    }
}
