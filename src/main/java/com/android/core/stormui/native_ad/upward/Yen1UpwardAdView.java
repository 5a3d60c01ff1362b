/*
 * Bottom-anchored window that shows one native ad with only a title, an icon and a call-to-action,
 * and no description. bindNativeAd inflates the Yen type-1 inner layout into the TAdNativeClean
 * container of the shared UC type-2 window layout. It assigns the headline, call-to-action and
 * icon roles and sets the title. Last, it passes the filled views to nativeAd.registerViews. It
 * does nothing unless the ad, a non-empty ad type and the ad info are all present.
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

public class Yen1UpwardAdView extends UpwardAdBase {

    public Yen1UpwardAdView(Context context) {
        super(context);
    }

    private final String logTag = "TukoType1UpwardWindAdShow";

    @Override
    protected int getLayoutId() {
        return R.layout.uc_type2_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle style, TAdNative nativeAd, String adType, TAdNativeInfo adInfo, Drawable iconDrawable, Drawable bannerDrawable) {
        if (nativeAd != null && !TextUtils.isEmpty(adType) && adInfo != null) {
            TAdNativeClean nativeView = contentView.findViewById(R.id.uc2_type2_wn_native_rl);
            // attachToRoot is false; addNativeAdView below is what puts it in the container.
            LinearLayout fbView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.yen_type1_real_layout, nativeView, false);
            TextView click = fbView.findViewById(R.id.yen_type1_click);
            TextView title = fbView.findViewById(R.id.yen_type1_title);
            GifImageView ad_icon = fbView.findViewById(R.id.yen_type1_icon);

            // Shows the icon when the ad info has an icon drawable or a non-empty icon URL.
            // Otherwise the layout's own visibility stays.
            if (adInfo != null && adInfo.getIcon() != null) {
                if (adInfo.getIcon().getIconDrawable() != null) {
                    ad_icon.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(adInfo.getIcon().getIconUrl())) {
                    ad_icon.setVisibility(View.VISIBLE);
                }
            }

            nativeView.addNativeAdView(fbView, adInfo);
            nativeView.setHeadlineView(title);
            // The image comes from the iconDrawable argument only. If that argument is null, the
            // icon is hidden and never set as the icon view.
            if (ad_icon.getVisibility() == View.VISIBLE) {
                if (iconDrawable != null) {
                    ad_icon.setImageDrawable(iconDrawable);
                    nativeView.setIconView(ad_icon);
                } else {
                    ad_icon.setVisibility(View.GONE);
                }
            }

            // No body view is set because this layout has no description field.
            nativeView.setCallToActionView(click);
            nativeView.setVisibility(View.VISIBLE);
            title.setText(adInfo.getTitle());
            // App-install ads from this source show the install string on the button; others keep
            // the layout text.
            if (adInfo.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
                click.setText(context.getResources().getString(R.string.install));
            }
            // The hidden icon is still added, along with the container layout itself.
            List<View> allDisableViews = new ArrayList<>();
            allDisableViews.add(title);
            allDisableViews.add(click);
            allDisableViews.add(ad_icon);
            allDisableViews.add(fbView);

            if (nativeAd != null) {
                nativeAd.registerViews(nativeView, allDisableViews, adInfo);
            }

            CS.Log().d(logTag, "initView finished");
        }
    }
}
