/*
 * Fills the shared dialog layout with one native ad using the type 1 layout. The placement id, the
 * style and the ad info decide which optional views appear. A view stays shown only if its
 * drawable was also passed. The filled layout and its parts go to the TAdNativeClean container,
 * and the close button hides the dialog.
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
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class Type1Dialog extends AdTagDialog implements View.OnClickListener {
    private final String tag = "CommonDialogType1WindAdShow";

    public Type1Dialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_dialog_wind_main;
    }

    @Override
    public void bindNativeAd(AdStyle style, TAdNative tAdNative, String placementId, TAdNativeInfo info, Drawable iconDrawable, Drawable imageDrawable) {
        // Without an ad, a placement id or the info, nothing is bound and the content stays empty.
        // This check also keeps placementId non-null for the string switch below, which would
        // throw NullPointerException on null.
        if (tAdNative != null && !TextUtils.isEmpty(placementId) && info != null) {
            // A missing style falls back to a default AdStyle, so the style getters below always
            // have an object to call.
            if (style == null)
                style = new AdStyle();
            TAdNativeClean tNativeVideo = contentView.findViewById(R.id.common_wind_main_tc);
            // The container is passed as parent only to get its layout params. attachToRoot is
            // false because addNativeAdView attaches the layout later.
            FrameLayout dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.common_dialog_type1_real_layout, tNativeVideo, false);
            ImageView close = dialogView.findViewById(R.id.common_dialog_type1_close);
            TextView title = dialogView.findViewById(R.id.common_dialog_type1_title);
            TextView description = dialogView.findViewById(R.id.common_dialog_type1_des);
            GifImageView iconGifImage = dialogView.findViewById(R.id.common_dialog_type1_icon);
            GifImageView imageGifImageView = dialogView.findViewById(R.id.common_dialog_type1_image);
            TextView calltoaction = dialogView.findViewById(R.id.common_dialog_type1_click);
            ImageView arrowIconImageView = dialogView.findViewById(R.id.common_dialog_type1_go);
            FrameLayout imageContentView = dialogView.findViewById(R.id.common_dialog_type1_content_view);

            // The five inherited ad-tag fields point at this layout's views before the placement
            // switch, where showAdTag may run.
            adTag1View = dialogView.findViewById(R.id.common_dialog_type1_AD_1);
            adTag2View = dialogView.findViewById(R.id.common_dialog_type1_AD_2);
            adTag3View = dialogView.findViewById(R.id.common_dialog_type1_AD_3);
            adTag4View = dialogView.findViewById(R.id.common_dialog_type1_AD_4);
            adTag5View = dialogView.findViewById(R.id.common_dialog_type1_AD_5);

            // The icon is turned on when the info carries an icon with either a drawable or a
            // non-empty URL. The iconDrawable argument decides later whether it stays visible.
            if (info.getIcon() != null) {
                if (info.getIcon().getIconDrawable()!= null) {
                    iconGifImage.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(info.getIcon().getIconUrl())) {
                        iconGifImage.setVisibility(View.VISIBLE);
                    }
                }
            }

            AdViewStyler.setImageVisibility(placementId, info, imageGifImageView);
            title.setText(info.getTitle());
            description.setText(info.getDescription());

            // Only two ids change the layout. 9011 shows the arrow when the style allows it, and
            // 8011 shows the ad tags. Any other id gets neither.
            switch (placementId) {
                case "9011":
                    if (style.isArrowIconShow()) {
                        arrowIconImageView.setVisibility(View.VISIBLE);
                    }
                    break;
                case "8011":
                    showAdTag(style);
                    break;
            }

            // A non-empty call-to-action text from the ad replaces the style's forward button text
            // before the button is styled.
            if (!TextUtils.isEmpty(info.getAdCallToAction())) {
                style.setForwardBtnText(info.getAdCallToAction());
            }
            AdViewStyler.applyForwardButton(calltoaction, style);
            // Board form "1" sets the commdialog_parent_bg background. Any other value keeps the
            // layout's own background.
            if (style.getBoardForm().equals("1")) {
                dialogView.setBackgroundResource(R.drawable.commdialog_parent_bg);
            }
            CS.Log().d(tag, "boardForm:=" + style.getBoardForm());
            CS.Log().d(tag, "Adstyle:=" + style.toString());

            // The layout is added to the container first. Its parts are then assigned as headline,
            // body, icon, image and call-to-action views.
            tNativeVideo.addNativeAdView(dialogView, info);
            tNativeVideo.setHeadlineView(title);
            tNativeVideo.setBodyView(description);
            // Example: the info has an icon URL but iconDrawable is null. The icon was turned on
            // above, and here it goes GONE without being registered.
            if (iconGifImage.getVisibility() == View.VISIBLE) {
                if (iconDrawable != null) {
                    iconGifImage.setImageDrawable(iconDrawable);
                    tNativeVideo.setIconView(iconGifImage);
                } else {
                    iconGifImage.setVisibility(View.GONE);
                }
            }
            // The image frame is shown only together with a drawn image. With a null
            // imageDrawable, the image goes GONE and the frame keeps its layout visibility.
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
            // Every part, including views that ended up GONE, plus the whole layout go to
            // registerViews as click targets.
            List<View> clickView = new ArrayList<>();
            clickView.add(title);
            clickView.add(iconGifImage);
            clickView.add(imageGifImageView);
            clickView.add(arrowIconImageView);
            clickView.add(calltoaction);
            clickView.add(description);
            clickView.add(dialogView);
            if (tAdNative != null) {
                tAdNative.registerViews(tNativeVideo, clickView, info);
            }

            close.setOnClickListener(this);
            CS.Log().d(tag, "initView finished");
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while the inherited animating flag is set.
        if (!animating) {
            this.hide();
        }

    }
}
