/*
 * Banner window that keeps the base layout but pins it to the screen's top.
 */
package com.android.core.stormui.banner;

import android.content.Context;
import android.view.Gravity;

public class TopBannerView extends BaseBannerView {
    private final String tag = "SelfBannerDownwordward";
    
    public TopBannerView(Context context) {
        super(context);
    }
    
    @Override
    protected void layoutWindow() {
        super.layoutWindow();
        // Set after the base layout so it overrides any gravity applied there.
        layoutParams.gravity = Gravity.TOP;
    }
}
