/*
 * Fills the shared dialog layout with one native ad using the type 3 layout, which has a cancel
 * button and both a plain and a round corner icon. It sets text first, then decides arrow, ad-tag,
 * icon and image visibility from the placement id, the style and the ad info. Next it drops any
 * image view whose drawable is missing. Last, it hands the layout and its parts to the
 * TAdNativeClean container and registers click views with the ad. The cancel button hides the
 * dialog unless the inherited animating flag is set.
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

public class Type3Dialog extends AdTagDialog implements View.OnClickListener {
    private final String tag = "CommonDialogType3WindAdShow";

    public Type3Dialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle style, TAdNative tAdNative, String placementId, TAdNativeInfo info, Drawable iconDrawable, Drawable imageDrawable) {
        // A missing ad, placement id or info leaves the content unbound. The check also keeps
        // placementId non-null for the string switch, which would otherwise throw
        // NullPointerException.
        if (tAdNative != null && !TextUtils.isEmpty(placementId) && info != null) {
            // Falls back to a default AdStyle, so every style getter below has an object to call.
            if (style == null)
                style = new AdStyle();

            TAdNativeClean tNativeVideo = contentView.findViewById(R.id.common_wind_main_tc);
            // The container is used as parent only for layout params. addNativeAdView adds the
            // layout to it later.
            FrameLayout realLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.common_dialog_type3_real_layout, tNativeVideo, false);
            TextView title = realLayout.findViewById(R.id.common_dialog_type3_title);
            TextView description = realLayout.findViewById(R.id.common_dialog_type3_des);
            GifImageView iconGifImage = realLayout.findViewById(R.id.common_dialog_type3_icon);
            CircleImageView cornerIconImageViw = realLayout.findViewById(R.id.common_dialog_type3_corner_icon);
            GifImageView imageGifImageView = realLayout.findViewById(R.id.common_dialog_type3_image);
            TextView calltoaction = realLayout.findViewById(R.id.common_dialog_type3_click);
            TextView cancelView = realLayout.findViewById(R.id.common_dialog_type3_cancel);
            ImageView arrowIconImageView = realLayout.findViewById(R.id.common_dialog_type3_go);
            FrameLayout imageContentView = realLayout.findViewById(R.id.common_dialog_type3_content_view);

            // These inherited tag fields are set before the switch, because showAdTag may run
            // there.
            adTag1View = realLayout.findViewById(R.id.common_dialog_type3_AD_1);
            adTag2View = realLayout.findViewById(R.id.common_dialog_type3_AD_2);
            adTag3View = realLayout.findViewById(R.id.common_dialog_type3_AD_3);
            adTag4View = realLayout.findViewById(R.id.common_dialog_type3_AD_4);
            adTag5View = realLayout.findViewById(R.id.common_dialog_type3_AD_5);

            // Image visibility starts from AdViewStyler's decision on the placement id and the
            // info. A null imageDrawable below still hides the image.
            AdViewStyler.setImageVisibility(placementId, info, imageGifImageView);
            title.setText(info.getTitle());
            description.setText(info.getDescription());

            // 9013 shows the arrow when the style allows it, and 8013 shows the ad tags. Any other
            // placement id changes neither.
            switch (placementId) {
                case "9013":
                    if (style.isArrowIconShow()) {
                        arrowIconImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "8013":
                    showAdTag(style);
                    break;
            }

            // A non-empty call-to-action text from the ad replaces the style's forward button
            // text.
            if (!TextUtils.isEmpty(info.getAdCallToAction())) {
                style.setForwardBtnText(info.getAdCallToAction());
            }
            AdViewStyler.applyForwardButton(calltoaction, style);
            // The forward and cancel buttons are both styled from this one AdStyle.
            AdViewStyler.applyCancelButton(cancelView, style);
            // Icon type "2" shows the round corner icon instead of the plain one
            if (AdViewStyler.hasIcon(info)) {
                // With no icon in the info, neither icon view is turned on here.
                if (style.getIconType().equals("2")) {
                    cornerIconImageViw.setVisibility(View.VISIBLE);
                } else {
                    iconGifImage.setVisibility(View.VISIBLE);
                }

            }
            // Board form "1" applies the commdialog_parent_bg background. Any other value leaves
            // the layout's background.
            if (style.getBoardForm().equals("1")) {
                realLayout.setBackgroundResource(R.drawable.commdialog_parent_bg);
            }
            CS.Log().d(tag, "boardForm:=" + style.getBoardForm());
            CS.Log().d(tag, "Adstyle:=" + style.toString());

            tNativeVideo.addNativeAdView(realLayout, info);
            tNativeVideo.setHeadlineView(title);
            tNativeVideo.setBodyView(description);
            // Both icon views are checked in turn. A visible one gets iconDrawable and is
            // registered as the icon view, or goes GONE if iconDrawable is null.
            if (iconGifImage.getVisibility() == View.VISIBLE) {
                if (iconDrawable != null) {
                    iconGifImage.setImageDrawable(iconDrawable);
                    tNativeVideo.setIconView(iconGifImage);
                } else {
                    iconGifImage.setVisibility(View.GONE);
                }
            }
            if (cornerIconImageViw.getVisibility() == View.VISIBLE) {
                if (iconDrawable != null) {
                    cornerIconImageViw.setImageDrawable(iconDrawable);
                    tNativeVideo.setIconView(cornerIconImageViw);
                } else {
                    cornerIconImageViw.setVisibility(View.GONE);
                }
            }
            // The image frame shows only with a drawn image. Otherwise the image goes GONE and the
            // frame keeps its layout visibility.
            if (imageGifImageView.getVisibility() == View.VISIBLE) {
                if (imageDrawable != null) {
                    imageGifImageView.setImageDrawable(imageDrawable);
                    tNativeVideo.setImageView(imageGifImageView);
                    imageContentView.setVisibility(View.VISIBLE);
                } else {
                    imageGifImageView.setVisibility(View.GONE);
                }
            }
            tNativeVideo.setCallToActionView(calltoaction);
            tNativeVideo.setVisibility(View.VISIBLE);
            // All parts, even ones that ended up GONE, and the whole layout are passed as click
            // targets.
            List<View> clickView = new ArrayList<>();
            clickView.add(title);
            clickView.add(iconGifImage);
            clickView.add(imageGifImageView);
            clickView.add(arrowIconImageView);
            clickView.add(calltoaction);
            clickView.add(description);
            clickView.add(realLayout);
            if (tAdNative != null) {
                tAdNative.registerViews(tNativeVideo, clickView, info);
            }
            // Only the cancel button calls this dialog's onClick.
            cancelView.setOnClickListener(this);
            CS.Log().d(tag, "initView finished");
        }
    }

    @Override
    public void onClick(View view) {
        // A click during an animation does nothing.
        if (!animating) {
            this.hide();
        }

    }
}
