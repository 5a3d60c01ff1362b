/*
 * Shows and hides a native ad window for one slot when told through ShowStateListener. Each onShow
 * replaces any window it created earlier with a fresh one from AdViewFactory, and onHide removes
 * it.
 */
package com.android.core.stormui.banner;

import android.content.Context;
import android.text.TextUtils;

import com.android.core.stormui.factory.AdViewFactory;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.impl.ShowStateListener;
import com.android.core.stormui.native_ad.window.NativeAdWindow;

public class WindBannerManager implements ShowStateListener {

    private Context context;
    private String slotId;
    private String custom = "";
    private int styleType = -1;
    private NativeAdWindow adManager;
    private InterceptListener listener;
    
    public WindBannerManager(Context context, int fromType, String slotId, String custom, InterceptListener listener, int styleType) {
        this.context = context;
        this.slotId = slotId;
        this.listener = listener;
        this.custom = custom;
        this.styleType = styleType;
    }

    @Override
    public void onShow() {
        // Nothing happens when custom is null or empty, and any window already shown stays as it
        // is.
        if(TextUtils.isEmpty(custom)) {
            return;
        }
        // Hides the previous window first so this manager never has two windows up at once.
        if(adManager != null){
            adManager.hide();
            adManager = null;
        }
        adManager = new AdViewFactory().createAdView(slotId,context);
        if(adManager != null){
            adManager.setListener(listener);
            // With a styleType of -1 the window gets the listener but no onEvent call.
            if(styleType != -1){
                adManager.onEvent(custom,slotId,styleType);
            }
        }
    }

    @Override
    public void onHide() {
        // Safe to call repeatedly; after the first hide adManager is null and later calls do
        // nothing.
        if (adManager != null) {
            adManager.hide();
            adManager = null;
        }
    }
}
