/*
 * Bottom-anchored window that shows one native ad in the funny-video layout. bindNativeAd inflates
 * an inner ad layout and adds it to the TAdNativeClean container found in the window's content
 * view. It then assigns the headline, body, call-to-action and icon roles and fills the title and
 * description text. Last, it passes every filled view to nativeAd.registerViews. Nothing happens
 * unless the ad, a non-empty ad type and the ad info are all present.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.core.stormui.R;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.log.CS;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class FunnyVideoUpwardAdView extends UpwardAdBase {

    public FunnyVideoUpwardAdView(Context context) {
        super(context);
    }

    private final String logTag = "FunnyVideoUpwardWindAdShow";

    @Override
    protected int getLayoutId() {
        return R.layout.funny_vodeo_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle style, TAdNative nativeAd, String adType, TAdNativeInfo adInfo, Drawable iconDrawable, Drawable bannerDrawable) {
        if (nativeAd != null && !TextUtils.isEmpty(adType) && adInfo != null) {
            TAdNativeClean nativeView = contentView.findViewById(R.id.funny_video_wn_native_rl);
            // Inflated with attachToRoot false, so it joins the container only through
            // addNativeAdView below.
            LinearLayout fbView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.funny_video_real_layout, nativeView, false);
            TextView click = fbView.findViewById(R.id.funny_video_click);
            TextView title = fbView.findViewById(R.id.funny_video_title);
            TextView des = fbView.findViewById(R.id.funny_video_des);
            GifImageView ad_icon = fbView.findViewById(R.id.funny_video_icon);

            // Makes the icon visible when the ad info offers either an icon drawable or an icon
            // URL. Otherwise the icon keeps whatever visibility the inflated layout gives it.
            if (adInfo != null && adInfo.getIcon() != null) {
                if (adInfo.getIcon().getIconDrawable() != null) {
                    ad_icon.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(adInfo.getIcon().getIconUrl())) {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            }

            nativeView.addNativeAdView(fbView, adInfo);
            nativeView.setHeadlineView(title);
            // The image shown is always the iconDrawable argument, never the drawable in the ad
            // info. If that argument is null, the icon is hidden even when the ad info has one.
            if (ad_icon.getVisibility() == View.VISIBLE) {
                if (iconDrawable != null) {
                    ad_icon.setImageDrawable(iconDrawable);
                    nativeView.setIconView(ad_icon);
                } else {
                    ad_icon.setVisibility(View.GONE);
                }
            }

            nativeView.setCallToActionView(click);
            nativeView.setBodyView(des);
            nativeView.setVisibility(View.VISIBLE);
            title.setText(adInfo.getTitle());
            des.setText(adInfo.getDescription());
            // Only app-install ads from this source get the install label; every other ad keeps
            // the button text from the layout.
            if (adInfo.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
                click.setText(context.getResources().getString(R.string.install_funny_video));
            }
            // The icon stays in this list even when it was set to GONE above.
            List<View> allDisableViews = new ArrayList<>();
            allDisableViews.add(title);
            allDisableViews.add(click);
            allDisableViews.add(des);
            allDisableViews.add(ad_icon);
            allDisableViews.add(fbView);

            if (nativeAd != null) {
                nativeAd.registerViews(nativeView, allDisableViews, adInfo);
            }

            CS.Log().d(logTag, "initView finished");
        }
    }
}
