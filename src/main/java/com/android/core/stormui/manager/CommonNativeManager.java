/*
 * Chooses how a loaded native ad is presented based on fromType and forwards show and hide calls
 * to that delegate. Type 2 uses NativeAdPresenter, while type 1 and every other value use
 * AdLaunchHandler, so delegate is never null after construction. Once onHide has run, the object
 * ignores further onShow calls.
 */
package com.android.core.stormui.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.impl.ShowStateListener;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.activity.AdLaunchHandler;
import com.android.core.stormui.native_ad.window.NativeAdPresenter;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;

public class CommonNativeManager implements ShowStateListener {

    private ShowStateListener delegate = null;
    private boolean closed = false;

    public CommonNativeManager(AdStyle style,Context context,int fromType, final String slotId, InterceptListener listener,
                               TAdNative adNative, TAdNativeInfo nativeAdInfo, Drawable icon, Drawable image) {
        // The style, ad objects and drawables are handed unchanged to whichever delegate is built.
        switch (fromType) {
            case 1:
                delegate = new AdLaunchHandler(style,context, fromType, slotId,listener,adNative,nativeAdInfo,icon,image);
                CS.Log().d("CommonNativeManager", "use ActivityAdManager to show ad");
                break;
            case 2:
                delegate = new NativeAdPresenter(style,context,fromType,slotId,listener,adNative,nativeAdInfo,icon,image);
                CS.Log().d("CommonNativeManager", "use WindAdManager to show ad");
                break;
            // Unknown types fall back to AdLaunchHandler, so an unexpected fromType still presents
            // the ad instead of doing nothing.
            default:
                delegate = new AdLaunchHandler(style,context, fromType, slotId,listener,adNative,nativeAdInfo,icon,image);
                CS.Log().d("CommonNativeManager", "use ActivityAdManager to show ad");
                break;
        }
    }

    @Override
    public void onShow() {
        // closed turns true only in onHide, and assigning false here happens only when it is
        // already false, so showing after a hide stays blocked.
        if (delegate != null && !closed) {
            delegate.onShow();
            closed = false;
        }
    }

    @Override
    public void onHide() {
        if(delegate != null) {
            delegate.onHide();
            closed = true;
        }
    }
}
