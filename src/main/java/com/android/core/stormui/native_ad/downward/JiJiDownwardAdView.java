/*
 * Fills a top-of-screen ad window with a row containing an icon, a title and a description, and no
 * action button. An upward fling on the row closes the window. bindNativeAd inflates the row into
 * the window's TAdNativeClean container and keeps the icon only when both the ad info and a
 * supplied drawable allow it. It registers the parts with TAdNative and installs onTouch, which
 * forwards events to the inherited gestureDetector unless an animation is running.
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
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class JiJiDownwardAdView extends DownwardWindAdView implements View.OnTouchListener{
    private final String logTag = "JiJiDownwardWindAdShow";

    public JiJiDownwardAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.jiji_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle adStyle, TAdNative mNative,String adTypeId, TAdNativeInfo nativeAd,
                             Drawable iconDrawable, Drawable imageDrawable) {
        // A missing argument skips binding, so the touch listener is never set and a fling has no
        // effect.
        if (mNative == null || TextUtils.isEmpty(adTypeId) || nativeAd == null) {
            return;
        }
        TAdNativeClean mNativeAdLayout = (TAdNativeClean) contentView.findViewById(R.id.jiji_win_native_rl);

        // The window layout here is the same as FootballType3DownwardAdView's, but this row has no
        // button.
        LinearLayout select = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.jiji_real_layout, mNativeAdLayout, false);
        TextView title = (TextView) select.findViewById(R.id.jiji_title);
        TextView des = (TextView) select.findViewById(R.id.jiji_des);
        GifImageView icon = (GifImageView) select.findViewById(R.id.jiji_icon);
        // An icon with a drawable or a non-empty URL makes the view visible. Without one, the
        // layout's visibility stands.
        if (nativeAd != null && nativeAd.getIcon() != null) {
            if (nativeAd.getIcon().getIconDrawable() != null) {
                icon.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(nativeAd.getIcon().getIconUrl())) {
                icon.setVisibility(View.VISIBLE);
            }
        }
        mNativeAdLayout.addNativeAdView(select, nativeAd);
        mNativeAdLayout.setHeadlineView(title);
        // A visible icon with no iconDrawable is set to GONE and not given to setIconView. The row
        // then shows only the title and description.
        if (icon.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
                mNativeAdLayout.setIconView(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }

        // With no button in this row, only the headline, icon and body slots are assigned.
        mNativeAdLayout.setBodyView(des);
        mNativeAdLayout.setVisibility(View.VISIBLE);

        title.setText(nativeAd.getTitle());
        des.setText(nativeAd.getDescription());

        // The row itself is not registered, only these three views. The icon is included even when
        // hidden.
        List<View> views = new ArrayList<>();
        views.add(title);
        views.add(icon);
        views.add(des);

        if (mNative != null) {
            mNative.registerViews(mNativeAdLayout,views, nativeAd);
        }

        select.setOnTouchListener(this);
        // Long-clickable lets the row take the down event on its own during an animation, when
        // onTouch returns false, so the rest of the gesture still arrives here.
        select.setLongClickable(true);
        CS.Log().d(logTag, "initView finished");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CS.Log().d(logTag, "onTouch...");
        boolean ret = false;
        do {
            // During an animation the detector is skipped and false is returned. Otherwise the
            // event goes to the detector and returning true consumes it, which keeps the rest of
            // the gesture coming to this row.
            if (animating) {
                break;
            }
            gestureDetector.onTouchEvent(event);
            ret = true;
        } while (false);
        return ret;
    }
}
