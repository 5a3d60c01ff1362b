/*
 * Fills a top-of-screen ad window with a row containing an icon, a title, a description and an
 * action button, and lets an upward fling on that row close it. bindNativeAd inflates the row into
 * the window's TAdNativeClean container and keeps the icon only when the ad has one and a drawable
 * was supplied. It registers the parts with TAdNative and sets itself as the row's touch listener.
 * onTouch passes events to the inherited gestureDetector while no animation runs.
 */
package com.android.core.stormui.native_ad.downward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

public class FootballType3DownwardAdView extends DownwardWindAdView implements View.OnTouchListener{
    private final String logTag = "FootBallType3DownwardWindAdShow";
    public FootballType3DownwardAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jiji_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle adStyle, TAdNative mNative,String adTypeId, TAdNativeInfo nativeAd,
                             Drawable iconDrawable, Drawable imageDrawable) {
        // Any missing argument leaves the row uninflated and no touch listener attached, so no
        // fling can close the window.
        if (mNative == null || TextUtils.isEmpty(adTypeId) || nativeAd == null) {
            return;
        }
        TAdNativeClean mNativeAdLayout = (TAdNativeClean) contentView.findViewById(R.id.jiji_win_native_rl);

        LinearLayout select = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.football_type3_real_layout, mNativeAdLayout, false);
        TextView title = (TextView) select.findViewById(R.id.football_type3_title);
        TextView des = (TextView) select.findViewById(R.id.football_type3_des);
        GifImageView icon = (GifImageView) select.findViewById(R.id.football_type3_icon);
        TextView clickTv = (TextView) select.findViewById(R.id.football_type3_click);
        // The icon becomes visible when the ad's icon has a drawable or a non-empty URL. Otherwise
        // it keeps its layout visibility.
        if (nativeAd != null && nativeAd.getIcon() != null) {
            if (nativeAd.getIcon().getIconDrawable() != null) {
                icon.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(nativeAd.getIcon().getIconUrl())) {
                icon.setVisibility(View.VISIBLE);
            }
        }
        mNativeAdLayout.addNativeAdView(select, nativeAd);
        mNativeAdLayout.setHeadlineView(title);
        // A null iconDrawable turns a visible icon GONE and keeps it out of setIconView. For
        // example, an ad with an icon URL whose image did not load shows text and the button only.
        if (icon.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
                mNativeAdLayout.setIconView(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        mNativeAdLayout.setBodyView(des);
        mNativeAdLayout.setCallToActionView(clickTv);
        mNativeAdLayout.setVisibility(View.VISIBLE);

        title.setText(nativeAd.getTitle());
        des.setText(nativeAd.getDescription());

        // Only the AD_ADMOB_APP_INSTALL source swaps in the install string. Every other source
        // keeps the layout's button text.
        if (nativeAd.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
            clickTv.setText(context.getResources().getString(R.string.install));
        }

        // The row itself is left out of this list. registerViews gets only these four child views,
        // the hidden icon included.
        List<View> views = new ArrayList<>();
        views.add(title);
        views.add(clickTv);
        views.add(icon);
        views.add(des);

        if (mNative != null) {
            mNative.registerViews(mNativeAdLayout,views, nativeAd);
        }

        // onTouch returns false, so the row's own touch handling still runs. Being long-clickable
        // makes it accept the down event, and without that the following move and up events would
        // not reach onTouch and the detector would never see a fling.
        select.setOnTouchListener(this);
        select.setLongClickable(true);
        CS.Log().d(logTag, "initView finished");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Events that arrive during an animation never reach the detector.
        if (!animating) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning false lets the row's default handling run as well.
        return false;
    }
}
