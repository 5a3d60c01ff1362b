/*
 * Binds one native ad into a dialog whose look a style object tunes: tag position, arrow icon,
 * button texts, icon shape and board background. bindNativeAd inflates the ad card, fills its text
 * and decides which icon and image views to show. It then registers those asset views with the
 * TAdNativeClean container from the window layout and registers the clickable views with the ad
 * object. The cancel button closes the dialog. The ad type id decides the extras: "9014" may show
 * an arrow, and "8014" shows an ad tag.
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
import com.android.core.stormui.utils.AdViewStyler;
import com.android.core.stormui.widget.CircleImageView;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CommonType4Dialog extends AdTagDialog implements View.OnClickListener {
    private final String logTag = "CommonDialogType4WindAdShow";

    public CommonType4Dialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_wind_main;
    }

    /**
     * Returns early, leaving the dialog unbound, if the ad object, type id or ad info is missing.
     * A null style is replaced by a default AdStyle so the style getters below can be called. The
     * style passed in is modified: its forward button text is overwritten by the ad's
     * call-to-action when that text is non-empty.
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

        if (style == null) {
            style = new AdStyle();
        }

        TAdNativeClean tAdNativeClean = (TAdNativeClean) contentView.findViewById(R.id.common_wind_main_tc);
        // Inflated with the container as parent for its layout params, but not attached here. The
        // card is handed to addNativeAdView further down instead.
        FrameLayout adLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.common_dialog_type4_real_layout, tAdNativeClean, false);

        TextView titleTv = (TextView) adLayout.findViewById(R.id.common_dialog_type4_title);
        TextView descriptionTv = (TextView) adLayout.findViewById(R.id.common_dialog_type4_des);
        GifImageView iconImgView = (GifImageView) adLayout.findViewById(R.id.common_dialog_type4_icon);
        CircleImageView cornerImgView = (CircleImageView) adLayout.findViewById(R.id.common_dialog_type4_corner_icon);
        GifImageView imageView = (GifImageView) adLayout.findViewById(R.id.common_dialog_type4_image);
        TextView clickTv = (TextView) adLayout.findViewById(R.id.common_dialog_type4_click);
        TextView cancelTv = (TextView) adLayout.findViewById(R.id.common_dialog_type4_cancel);
        ImageView arrowImg = (ImageView) adLayout.findViewById(R.id.common_dialog_type4_go);
        FrameLayout imageRl = (FrameLayout) adLayout.findViewById(R.id.common_dialog_type4_content_view);

        // Only tag slots 2 to 5 are looked up. adTag1View is not assigned in this method, so a tag
        // position of "1" shows no tag here unless that field was set elsewhere.
        adTag2View = (TextView) adLayout.findViewById(R.id.common_dialog_type4_AD_2);
        adTag3View = (TextView) adLayout.findViewById(R.id.common_dialog_type4_AD_3);
        adTag4View = (TextView) adLayout.findViewById(R.id.common_dialog_type4_AD_4);
        adTag5View = (TextView) adLayout.findViewById(R.id.common_dialog_type4_AD_5);

        // AdViewStyler decides from the type id and ad info whether the main image starts out
        // visible. The image block further down keys off that visibility.
        AdViewStyler.setImageVisibility(adTypeId, nativeInfo, imageView);
        titleTv.setText(nativeInfo.getTitle());
        descriptionTv.setText(nativeInfo.getDescription());

        // "9014" shows the arrow only if the style allows it, "8014" shows the ad tag, and any
        // other id shows neither.
        switch (adTypeId) {
            case "9014":
                if (style.isArrowIconShow()) {
                    arrowImg.setVisibility(View.VISIBLE);
                }
                break;
            case "8014":
                showAdTag(style);
                break;
        }
        // A null or empty call-to-action keeps the style's own forward text.
        if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
            style.setForwardBtnText(nativeInfo.getAdCallToAction());
        }
        AdViewStyler.applyForwardButton(clickTv, style);
        AdViewStyler.applyCancelButton(cancelTv, style);
        // Icon type "2" picks the round corner icon; any other type picks the gif icon. At most
        // one of the two becomes visible, and neither does if the ad has no icon. getIconType and
        // getBoardForm must not return null, because equals is called on them.
        if (AdViewStyler.hasIcon(nativeInfo)) {
            if (style.getIconType().equals("2")) {
                cornerImgView.setVisibility(View.VISIBLE);
            } else {
                iconImgView.setVisibility(View.VISIBLE);
            }
        }
        // Board form "1" sets a framed background on the card; any other value keeps the layout's
        // default.
        if (style.getBoardForm().equals("1")) {
            adLayout.setBackgroundResource(R.drawable.commdialog_parent_bg);
        }

        CS.Log().d(logTag,"boardForm:="+style.getBoardForm());
        CS.Log().d(logTag,"Adstyle:="+style.toString());

        tAdNativeClean.addNativeAdView(adLayout, nativeInfo);
        tAdNativeClean.setHeadlineView(titleTv);
        tAdNativeClean.setBodyView(descriptionTv);

        // Visibility set above only marks which view is wanted. The view is registered as the icon
        // only if a drawable was supplied; otherwise it is hidden. Example: hasIcon true, icon
        // type "2" and iconDrawable null leaves both icon views gone.
        if (iconImgView.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                iconImgView.setImageDrawable(iconDrawable);
                tAdNativeClean.setIconView(iconImgView);
            } else {
                iconImgView.setVisibility(View.GONE);
            }
        }

        if (cornerImgView.getVisibility() == View.VISIBLE) {
            if (iconDrawable != null) {
                cornerImgView.setImageDrawable(iconDrawable);
                tAdNativeClean.setIconView(cornerImgView);
            } else {
                cornerImgView.setVisibility(View.GONE);
            }
        }

        // The frame imageRl is shown only once an image drawable is set, so a missing drawable
        // leaves both the image and its frame hidden.
        if (imageView.getVisibility() == View.VISIBLE) {
            if (imageDrawable != null) {
                imageView.setImageDrawable(imageDrawable);
                tAdNativeClean.setImageView(imageView);
                imageRl.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        tAdNativeClean.setCallToActionView(clickTv);
        tAdNativeClean.setVisibility(View.VISIBLE);

        // Every listed view is registered as clickable, hidden ones and the whole card included.
        // The cancel button is left out, so tapping it closes the dialog and does not count as an
        // ad click.
        List<View> clickViews = new ArrayList<View>();
        clickViews.add(titleTv);
        clickViews.add(iconImgView);
        clickViews.add(imageView);
        clickViews.add(arrowImg);
        clickViews.add(clickTv);
        clickViews.add(descriptionTv);
        clickViews.add(adLayout);

        if (tAdNative != null) {
            tAdNative.registerViews(tAdNativeClean, clickViews, nativeInfo);
        }

        // Cancel routes through onClick, which ignores taps while the enter animation runs.
        cancelTv.setOnClickListener(this);

        CS.Log().d(logTag, "initView finished");
    }


    /**
     * Hides the window only when the enter animation is not running, so a tap during entry does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (!animating) {
            hide();
        }
    }
}
