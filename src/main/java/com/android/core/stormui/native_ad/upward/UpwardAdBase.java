/*
 * Base for the bottom-anchored ad windows. It sets bottom gravity on creation and, when shown,
 * makes the content visible and calls the listener's onIntercept.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.android.core.stormui.native_ad.window.NativeAdWindow;

public abstract class UpwardAdBase extends NativeAdWindow {

    public UpwardAdBase(Context context) {
        super(context);
    }

    @Override
    protected void onCreate() {
        layoutParams.gravity = Gravity.BOTTOM;
    }

    @Override
    public void onShow() {
        // If the content view is null, nothing is shown and the listener is not called.
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.onIntercept();
            }
        }
    }
}
