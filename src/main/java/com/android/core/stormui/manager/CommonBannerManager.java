/*
 * Picks a banner delegate by fromType and forwards show and hide calls to it, logging each one.
 * Once onHide has run, later onShow calls are dropped for the life of this object.
 */
package com.android.core.stormui.manager;

import android.content.Context;

import com.android.core.stormui.banner.WindBannerManager;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.impl.ShowStateListener;
import com.android.core.stormui.log.CS;

public class CommonBannerManager implements ShowStateListener {
    
    private ShowStateListener delegate = null;
    private boolean closed = false;
    
    public CommonBannerManager(Context context, final int fromType, final String slotId, String custom, InterceptListener listener, int styleType) {
        // Any fromType other than 2 leaves delegate null, so both onShow and onHide do nothing.
        switch (fromType) {
            // only the window-based type shows a banner
            case 2:
                delegate = new WindBannerManager(context, fromType, slotId, custom, listener, styleType);
                CS.Log().d("CommonBannerManager", "use WindAdManager to show ad");
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onShow() {
        // closed becomes true in onHide and no path sets it back to false, so an instance shows
        // only until its first hide.
        if (delegate != null && !closed) {
            CS.Log().d("CommonBannerManager", "WindAdManager showAd() to show ad");
            delegate.onShow();
            closed = false;
        }
    }
    
    @Override
    public void onHide() {
        if(delegate != null) {
            CS.Log().d("CommonBannerManager", "WindAdManager closeAd() to close ad");
            delegate.onHide();
            closed = true;
        }
    }
}
