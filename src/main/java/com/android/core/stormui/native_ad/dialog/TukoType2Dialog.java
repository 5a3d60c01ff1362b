/*
 * Binds one native ad into a dialog with a title, description, an optional main image, a click
 * button and a text close control; unlike the other dialogs it has no icon view. bindNativeAd
 * inflates the card into the TAdNativeClean container. It shows the image only for type ids that
 * AdTypeIds.isGroupB accepts, and only when a drawable is supplied. It registers the asset and
 * clickable views, and relabels the click button when the ad's source is
 * AdSource.AD_ADMOB_APP_INSTALL. The close control hides the dialog after the enter animation
 * ends.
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
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class TukoType2Dialog extends AnimatedDialog implements View.OnClickListener {
    private final String tag = "TukoType2DialogWindAdShow";
    public TukoType2Dialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tuko_type2_wind_main;
    }

    /**
     * Returns early when the ad object, type id or ad info is missing. The style argument is not
     * read.
     */
    @Override
    public void bindNativeAd(AdStyle style, TAdNative tAdNative, String adTypeId, TAdNativeInfo nativeInfo, Drawable iconDrawable, Drawable imageDrawable) {
        if (tAdNative == null) {
            return;
        }
        if (TextUtils.isEmpty(adTypeId)) {
            return;
        }
        if (nativeInfo == null) {
            return;
        }

        TAdNativeClean tAdNativeClean = (TAdNativeClean) contentView.findViewById(R.id.tuko_type2_wn_native_layout);
        LinearLayout adLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tuko_type2_real_layout, tAdNativeClean, false);

        TextView closeIcon = (TextView) adLayout.findViewById(R.id.tuko_type2_close);
        TextView titleTv = (TextView) adLayout.findViewById(R.id.tuko_type2_title);
        TextView descriptionTv = (TextView) adLayout.findViewById(R.id.tuko_type2_des);
        GifImageView imageView = (GifImageView) adLayout.findViewById(R.id.tuko_type2_image);
        TextView clickTv = (TextView) adLayout.findViewById(R.id.tuko_type2_click);
        // The image is considered only for type ids accepted by AdTypeIds.isGroupB, not the group
        // A check the other dialogs use. It also needs a drawable or a non-empty URL in the ad
        // info.
        if (nativeInfo != null && nativeInfo.getImage() != null && AdTypeIds.isGroupB(adTypeId)) {
            if (nativeInfo.getImage().getDrawable() != null) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(nativeInfo.getImage().getUrl())) {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        }

        tAdNativeClean.addNativeAdView(adLayout, nativeInfo);
        tAdNativeClean.setHeadlineView(titleTv);

        // Kept only when imageDrawable is non-null; otherwise it is hidden and not registered as
        // the image view.
        if (imageView.getVisibility() == View.VISIBLE) {
            if (imageDrawable != null) {
                imageView.setImageDrawable(imageDrawable);
                tAdNativeClean.setImageView(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        tAdNativeClean.setBodyView(descriptionTv);
        tAdNativeClean.setCallToActionView(clickTv);
        tAdNativeClean.setVisibility(View.VISIBLE);

        titleTv.setText(nativeInfo.getTitle());
        descriptionTv.setText(nativeInfo.getDescription());

        // For this source the button shows the install string resource. Any other source keeps the
        // layout's own text.
        if (nativeInfo.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
            clickTv.setText(context.getResources().getString(R.string.install));
        }

        // The close control is not in this list, so it only dismisses the dialog and is not
        // reported as an ad click.
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(titleTv);
        clickViews.add(imageView);
        clickViews.add(clickTv);
        clickViews.add(descriptionTv);
        clickViews.add(adLayout);

        if (tAdNative != null) {
            tAdNative.registerViews(tAdNativeClean, clickViews, nativeInfo);
        }

        closeIcon.setOnClickListener(this);

        CS.Log().d(tag, "initView finished");
    }

    /**
     * Hides the dialog only when the enter animation is no longer running.
     */
    @Override
    public void onClick(View v) {
        if (!animating) {
            hide();
        }
    }
}
