/*
 * Binds one native ad into a football-themed dialog with a close icon, title, description, an
 * optional icon and an optional main image. bindNativeAd inflates the card into the TAdNativeClean
 * container and picks icon and image visibility from the ad info. It registers the asset views
 * with the container and the clickable views with the ad object. The close icon hides the dialog
 * once the enter animation has ended. The style argument is not read.
 */
package com.android.core.stormui.native_ad.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

public class FootBall1Dialog extends AnimatedDialog implements View.OnClickListener {
    private final String tag = "FootBall1DialogWindAdShow";
    public FootBall1Dialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.football_type1_wind_main;
    }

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

        TAdNativeClean tAdNativeClean = (TAdNativeClean) contentView.findViewById(R.id.football_type1_wn_native_layout);
        FrameLayout adLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.football_type1_real_layout, tAdNativeClean, false);

        ImageView closeIcon = (ImageView) adLayout.findViewById(R.id.football_type1_close);
        TextView titleTv = (TextView) adLayout.findViewById(R.id.football_type1_title);
        TextView descriptionTv = (TextView) adLayout.findViewById(R.id.football_type1_des);
        GifImageView iconImgView = (GifImageView) adLayout.findViewById(R.id.football_type1_icon);
        GifImageView imageView = (GifImageView) adLayout.findViewById(R.id.football_type1_image);

        // The icon is wanted when the ad info's icon has a drawable or a non-empty URL. The image
        // also needs AdTypeIds.isGroupA to accept the type id; for any other type it stays hidden.
        if (nativeInfo != null) {
            if (nativeInfo.getIcon() != null) {
                if (nativeInfo.getIcon().getIconDrawable() != null) {
                    iconImgView.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(nativeInfo.getIcon().getIconUrl())) {
                        iconImgView.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (nativeInfo.getImage() != null && AdTypeIds.isGroupA(adTypeId)) {
                if (nativeInfo.getImage().getDrawable() != null) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(nativeInfo.getImage().getUrl())) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // The card is passed to the container before its views are registered as headline, icon,
        // image and body.
        tAdNativeClean.addNativeAdView(adLayout, nativeInfo);
        tAdNativeClean.setHeadlineView(titleTv);

        // Example: the ad has an icon URL but iconDrawable is null. The view was made visible
        // above, is hidden again here, and no icon view is registered.
        if (iconImgView.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                iconImgView.setImageDrawable(iconDrawable);
                tAdNativeClean.setIconView(iconImgView);
            } else {
                iconImgView.setVisibility(View.GONE);
            }
        }

        if (imageView.getVisibility() == View.VISIBLE) {
            if (imageDrawable != null) {
                imageView.setImageDrawable(imageDrawable);
                tAdNativeClean.setImageView(imageView);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
        tAdNativeClean.setBodyView(descriptionTv);
        tAdNativeClean.setVisibility(View.VISIBLE);

        // Title and description are filled in whichever asset views ended up visible.
        titleTv.setText(nativeInfo.getTitle());
        descriptionTv.setText(nativeInfo.getDescription());

        // The close icon is not in this list, so tapping it only closes the dialog and is not
        // reported as an ad click.
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(titleTv);
        clickViews.add(iconImgView);
        clickViews.add(imageView);
        clickViews.add(descriptionTv);
        clickViews.add(adLayout);

        if(tAdNative != null) {
            tAdNative.registerViews(tAdNativeClean, clickViews, nativeInfo);
        }

        // Close routes through onClick, which ignores taps while the enter animation runs.
        closeIcon.setOnClickListener(this);

        CS.Log().d(tag, "initView finished");
    }

    /**
     * Hides the dialog only after the enter animation has finished.
     */
    @Override
    public void onClick(View v) {
        if (!animating) {
            hide();
        }
    }
}
