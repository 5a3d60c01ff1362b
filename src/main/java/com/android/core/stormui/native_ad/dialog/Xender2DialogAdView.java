/*
 * Shows a native ad in an animated dialog with an icon, a large image, a title, a description and
 * a button. bindNativeAd inflates that layout into the TAdNativeClean container and decides which
 * of the icon and image to show from the ad info, the type id group and the drawables passed in.
 * It then registers the parts with TAdNative and hooks the close image to onClick. Closing hides
 * the dialog unless an animation is running.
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
import com.zero.iad.core.constants.AdSource;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class Xender2DialogAdView extends AnimatedDialog implements View.OnClickListener{
    private final String logTag = "Xender2DialogWindAdShow";

    public Xender2DialogAdView(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.xender_type2_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle adStyle, TAdNative mNative, String adTypeId, TAdNativeInfo nativeAd,
                             Drawable iconDrawable, Drawable imageDrawable) {
        // A missing ad source, type id or ad info leaves everything unbound, including the close
        // listener.
        if (mNative == null || TextUtils.isEmpty(adTypeId) || nativeAd == null) {
            return;
        }
        TAdNativeClean mNativeAdLayout = (TAdNativeClean) contentView.findViewById(R.id.xender_type2_wn_native_layout);

        FrameLayout select = (FrameLayout) LayoutInflater.from(context)
                .inflate(R.layout.xender_type2_real_layout, mNativeAdLayout, false);
        // The close control here is an ImageView, not text. It gets its click listener only at the
        // very end of a successful bind.
        ImageView ignoreTv = (ImageView) select.findViewById(R.id.xender_type2_close);
        TextView title = (TextView) select.findViewById(R.id.xender_type2_title);
        TextView des = (TextView) select.findViewById(R.id.xender_type2_des);
        GifImageView icon = (GifImageView) select.findViewById(R.id.xender_type2_icon);
        GifImageView image = (GifImageView) select.findViewById(R.id.xender_type2_image);
        TextView clickTv = (TextView) select.findViewById(R.id.xender_type2_bt);

        // The icon depends only on the ad having an icon drawable or icon URL. The large image
        // also needs AdTypeIds.isGroupA to accept the type id, so in another group only the icon
        // can show.
        if (nativeAd != null) {
            if (nativeAd.getIcon() != null) {
                if (nativeAd.getIcon().getIconDrawable() != null) {
                    icon.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(nativeAd.getIcon().getIconUrl())) {
                    icon.setVisibility(View.VISIBLE);
                }
            }
            if (nativeAd.getImage() != null && AdTypeIds.isGroupA(adTypeId)) {
                if (nativeAd.getImage().getDrawable() != null) {
                    image.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(nativeAd.getImage().getUrl())) {
                    image.setVisibility(View.VISIBLE);
                }
            }
        }
        mNativeAdLayout.addNativeAdView(select, nativeAd);
        mNativeAdLayout.setHeadlineView(title);
        // Each slot is kept only if its drawable arrived. An ad with an icon URL but a null
        // iconDrawable gets its icon set to GONE and skips setIconView. The image is then judged
        // separately in the same way, so either can survive without the other.
        if (icon.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
                mNativeAdLayout.setIconView(icon);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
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

        // Only the AD_ADMOB_APP_INSTALL source replaces the button text with the install string.
        // Every other source keeps the text from the layout.
        if (nativeAd.getSource() == AdSource.AD_ADMOB_APP_INSTALL) {
            clickTv.setText(context.getResources().getString(R.string.install));
        }

        // Hidden icon or image views stay in the list, so registerViews always gets the same six
        // views in this order, whatever is shown.
        List<View> views = new ArrayList<>();
        views.add(title);
        views.add(icon);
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
