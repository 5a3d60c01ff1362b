/*
 * Bottom-anchored window that shows one native ad with a title, a description, a call-to-action
 * and a close button, with no icon. bindNativeAd inflates the inner layout into the TAdNativeClean
 * container of the content view and assigns the headline, body and call-to-action roles. It fills
 * the text, passes the views to nativeAd.registerViews and finally connects the close button to
 * this class's onClick. The window then hides itself when that button is tapped. Nothing is bound
 * unless the ad, a non-empty ad type and the ad info are all present.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class Uc2UpwardAdView extends UpwardAdBase implements View.OnClickListener {

    public Uc2UpwardAdView(Context context) {
        super(context);
    }

    private final String logTag = "UC2UpwardWindAdShow";

    @Override
    protected int getLayoutId() {
        return R.layout.uc_type2_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle style, TAdNative nativeAd, String adType, final TAdNativeInfo adInfo, Drawable iconDrawable, Drawable bannerDrawable) {
        if (nativeAd != null && !TextUtils.isEmpty(adType) && adInfo != null) {
            TAdNativeClean nativeView = contentView.findViewById(R.id.uc2_type2_wn_native_rl);
            // Inflated without attaching; addNativeAdView then adds it to the container.
            LinearLayout fbView = (LinearLayout) LayoutInflater.from(context)
                    .inflate(R.layout.uc_type2_real_layout, nativeView, false);
            ImageView close = fbView.findViewById(R.id.uc_type2_close);
            TextView click = fbView.findViewById(R.id.uc_type2_click);
            TextView title = fbView.findViewById(R.id.uc_type2_title);
            TextView des = fbView.findViewById(R.id.uc_type2_des);

            nativeView.addNativeAdView(fbView, adInfo);
            nativeView.setHeadlineView(title);

            nativeView.setCallToActionView(click);
            nativeView.setBodyView(des);
            nativeView.setVisibility(View.VISIBLE);
            title.setText(adInfo.getTitle());
            des.setText(adInfo.getDescription());
            // The install string replaces the button text only for app-install ads from this
            // source.
            if (adInfo.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
                click.setText(context.getResources().getString(R.string.install));
            }
            // The close button is left out of this list, so it is never handed to registerViews.
            List<View> allDisableViews = new ArrayList<>();
            allDisableViews.add(title);
            allDisableViews.add(click);
            allDisableViews.add(des);
            allDisableViews.add(fbView);

            if (nativeAd != null) {
                nativeAd.registerViews(nativeView, allDisableViews, adInfo);
            }

            // Wired only after a successful bind, so a window whose bind was skipped has no close
            // handler.
            close.setOnClickListener(this);

            CS.Log().d(logTag, "initView finished");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; clicks on any other view are ignored.
        if (v.getId() == R.id.uc_type2_close) {
            hide();
        }
    }
}
