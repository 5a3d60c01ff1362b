/*
 * Shows a native ad inside an animated dialog. bindNativeAd inflates a row with a title, a
 * description, an optional image and an action button into the TAdNativeClean container of the
 * dialog layout. It gives the row and its parts to that container and to TAdNative, then wires the
 * close text to onClick. The image can appear only for ad type ids in group B, and only when a
 * drawable is passed in. Tapping close hides the dialog unless an animation is running.
 */
package com.android.core.stormui.native_ad.dialog;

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
import com.android.core.stormui.utils.AdTypeIds;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class UcType1DialogAdView extends AnimatedDialog implements View.OnClickListener {
    private final String logTag = "UC1DialogWindAdShow";

    public UcType1DialogAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.uc_type1_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle adStyle, TAdNative mNative, String adTypeId, TAdNativeInfo nativeAd,
                             Drawable iconDrawable, Drawable imageDrawable) {
        // If any of these arguments is missing, the dialog stays unbound and its close text never
        // gets a click listener.
        if (mNative == null || TextUtils.isEmpty(adTypeId) || nativeAd == null) {
            return;
        }
        TAdNativeClean mNativeAdLayout = (TAdNativeClean) contentView.findViewById(R.id.UC_type1_wn_native_layout);

        // Inflating against the container without attaching gives the row the container's layout
        // params. addNativeAdView below is the call that actually adds it.
        LinearLayout select = (LinearLayout) LayoutInflater.from(context)
                .inflate(R.layout.uc_type1_real_layout, mNativeAdLayout, false);
        TextView ignoreTv = (TextView) select.findViewById(R.id.UC_type1_close);
        TextView title = (TextView) select.findViewById(R.id.UC_type1_title);
        TextView des = (TextView) select.findViewById(R.id.UC_type1_des);
        GifImageView image = (GifImageView) select.findViewById(R.id.UC_type1_image);
        TextView clickTv = (TextView) select.findViewById(R.id.UC_type1_click);

        // The image is made visible when the ad carries an image with either a drawable or a
        // non-empty URL. In every other case its visibility stays as the layout set it.
        if (nativeAd != null && nativeAd.getImage() != null && AdTypeIds.isGroupB(adTypeId)) {
            if (nativeAd.getImage().getDrawable() != null) {
                image.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(nativeAd.getImage().getUrl())) {
                image.setVisibility(View.VISIBLE);
            }
        }
        mNativeAdLayout.addNativeAdView(select, nativeAd);
        mNativeAdLayout.setHeadlineView(title);
        // A visible image still needs the preloaded imageDrawable. For example, an ad with only an
        // image URL and a null imageDrawable has its image set to GONE and never passed to
        // setImageView, so the dialog shows text only.
        if (image.getVisibility() == View.VISIBLE) {
            if (imageDrawable != null) {
                image.setImageDrawable(imageDrawable);
                mNativeAdLayout.setImageView(image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
        mNativeAdLayout.setBodyView(des);
        mNativeAdLayout.setCallToActionView(clickTv);
        mNativeAdLayout.setVisibility(View.VISIBLE);

        title.setText(nativeAd.getTitle());
        des.setText(nativeAd.getDescription());

        // The image view goes into this list even when hidden, and the whole row is added last.
        // registerViews therefore always receives five views.
        List<View> views = new ArrayList<>();
        views.add(title);
        views.add(image);
        views.add(clickTv);
        views.add(des);
        views.add(select);

        if (mNative != null) {
            mNative.registerViews(mNativeAdLayout,views, nativeAd);
        }
        ignoreTv.setOnClickListener(this);
        CS.Log().d(logTag, "initView finished");
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the inherited animating flag is set.
        if (!animating) {
            hide();
        }
    }
}
