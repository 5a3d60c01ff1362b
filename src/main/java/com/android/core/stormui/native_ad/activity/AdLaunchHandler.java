/*
 * Reacts to the show and hide events of one native ad. On show, it looks up the activity
 * registered for the ad type and puts the ad objects into the AdDataHolder singleton. It then
 * starts that activity with the ad id, the type and the optional style as extras. On hide, it
 * broadcasts the close action of the same route, so onHide only has an effect after onShow has
 * found a route.
 */
package com.android.core.stormui.native_ad.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.android.core.stormui.factory.AdShowActivityMapper;
import com.android.core.stormui.factory.AdShowActivityMapper.AdShowTarget;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.impl.InterceptListener;
import com.android.core.stormui.impl.ShowStateListener;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;

public class AdLaunchHandler implements ShowStateListener{


    private Context context;
    private String adType;

    private TAdNative nativeAd;
    private TAdNativeInfo adInfo;
    private final AdStyle style;
    /**
     * Set only by onShow. It stays null until then, and while it is null onHide does nothing.
     */
    private AdShowTarget route;

    private InterceptListener callback;
    private final Drawable iconDrawable;
    private final Drawable bannerDrawable;

    public AdLaunchHandler(AdStyle style, Context pContext, int pId, String pType, InterceptListener pCallback, TAdNative pNativeAd,
                           TAdNativeInfo info, Drawable iconDrawable, Drawable bannerDrawable) {
        this.context = pContext;
        this.adType = pType;
        this.callback = pCallback;
        this.nativeAd = pNativeAd;
        this.adInfo = info;
        this.style = style;
        this.iconDrawable = iconDrawable;
        this.bannerDrawable = bannerDrawable;
    }

    @Override
    public void onShow() {
        if (nativeAd != null && adInfo != null) {
            Intent intent;
            // A new mapper is made on each show. A null route or a null activity class leaves the
            // holder untouched and starts nothing.
            AdShowActivityMapper mapper = new AdShowActivityMapper();
            route = mapper.getActivityInfo(adType);
            if (route != null) {
                Class<?> aClass = route.getActivityClass();
                if (aClass != null) {
                    intent = new Intent(context, aClass);
                    // Clears the holder first so that fields from an earlier ad cannot remain. The
                    // holder is filled before startActivity, so the data is already in place when
                    // the activity is launched.
                    AdDataHolder.getInstance().clear();
                    // The id is the sum of the two hash codes and wraps on int overflow; for
                    // example, hash codes 10 and 20 give 30. The same sum is put in the
                    // "zero_ad_id" extra below.
                    AdDataHolder.getInstance().setAdId(nativeAd.hashCode() + this.adInfo.hashCode());
                    AdDataHolder.getInstance().setNativeAd(this.nativeAd);
                    AdDataHolder.getInstance().setAdInfo(this.adInfo);
                    AdDataHolder.getInstance().setIconDrawable(this.iconDrawable);
                    AdDataHolder.getInstance().setBannerDrawable(this.bannerDrawable);
                    AdDataHolder.getInstance().setCallback(this.callback);

                    // Required because the context may not be an Activity, and starting an
                    // activity from any other context needs a new task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("zero_ad_id", nativeAd.hashCode() + this.adInfo.hashCode());
                    intent.putExtra("zero_type", adType);
                    // The style extra is left out when no style was given, so the receiver gets no
                    // value for that key.
                    if (style != null) {
                        intent.putExtra("zero_ad_style", style);
                    }
                    context.startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onHide() {
        // Nothing is broadcast if onShow never ran or found no route, or if the route's close
        // action is empty.
        if (route != null) {
            String action = route.getCloseAction();
            if (!TextUtils.isEmpty(action)) {
                Intent intent = new Intent(action);
                context.sendBroadcast(intent);
            }
        }
    }
}
