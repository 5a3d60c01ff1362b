/*
 * Binds a native ad into an upward floating window whose look is chosen by slot id. bindNativeAd
 * inflates a FrameLayout content row into the common_downward_win container. A first switch picks
 * which optional parts show: the close button, the arrow, the button row, and the large image with
 * its own close button. A second switch places one ad tag for slots 8001 to 8004, then icons and
 * images are resolved against the caller's drawables. The final visibilities decide the
 * call-to-action view and the click list, and every dismiss control routes to onClick, which hides
 * the window.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

/**通用上拉悬浮窗
 *
 */
public class CommonUpwardWindAd extends UpwardAdBase  implements View.OnClickListener{
    /**
     * Tag for every debug line this class writes through CS.Log().
     */
    private final String logTag="CommonUpwardWindAdShow";

    public CommonUpwardWindAd(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {

        // The outer layout must hold the common_downward_win container that bindNativeAd looks up.
        return R.layout.common_downward_wind_main;
    }


    @Override
    public void bindNativeAd(AdStyle adStyle,
                             TAdNative tAdNative,
                             String appSlotId,
                             TAdNativeInfo nativeInfo,
                             Drawable iconDrawable,
                             Drawable imageDrawable) {

        // Without the ad object, a slot id or the ad data, nothing can be bound or registered, so
        // the window is left unfilled.
        if (tAdNative == null || TextUtils.isEmpty(appSlotId) || nativeInfo == null) {
            return;
        }

        // Later steps read and write the style without checks, so a null style is replaced first.
        if (adStyle == null) {
            adStyle=new AdStyle();
        }

        //创建广告内容层布局
        TAdNativeClean nativeAdView = contentView
                .findViewById(R.id.common_downward_win);
        // The cast expects a FrameLayout root in common_upward_real_layout; another root type
        // would fail here.
        FrameLayout nativeRealView =(FrameLayout) LayoutInflater
                .from(context).inflate(R.layout.common_upward_real_layout, nativeAdView, false);


        ImageView image_close = nativeRealView.findViewById(R.id.common_upward_image_close);
        ImageView close = nativeRealView.findViewById(R.id.common_upward_close);
        TextView nope = nativeRealView.findViewById(R.id.common_upward_nope);
        TextView click = nativeRealView.findViewById(R.id.common_upward_click);
        TextView title = nativeRealView.findViewById(R.id.common_upward_title);
        TextView introduce = nativeRealView.findViewById(R.id.common_upward_des);
        GifImageView icon =nativeRealView.findViewById(R.id.common_upward_icon);
        CircleImageView circleIcon=nativeRealView.findViewById(R.id.common_upward_corner_icon);
        GifImageView adImage = nativeRealView.findViewById(R.id.common_upward_image);
        ImageView go=nativeRealView.findViewById(R.id.common_upward_go);
        TextView adTag1 = nativeRealView.findViewById(R.id.common_upward_AD_1);
        TextView adTag2 = nativeRealView.findViewById(R.id.common_upward_AD_2);
        TextView adTag3 = nativeRealView.findViewById(R.id.common_upward_AD_3);
        TextView adTag4 = nativeRealView.findViewById(R.id.common_upward_AD_4);
        TextView adTag5 = nativeRealView.findViewById(R.id.common_upward_AD_5);
        LinearLayout buttonGroup = nativeRealView.findViewById(R.id.common_upward_button_ll);



        title.setText(nativeInfo.getTitle());
        introduce.setText(nativeInfo.getDescription());



        // Slots pair up by last digit. 1 shows the top close button, 2 shows a styled
        // forward/cancel button row, 3 shows the large image with its close button, and 4 shows
        // the button row with the image. 8001 matches 9001 apart from the log line, 8002 drops the
        // arrow, and 8003 matches 9003.
        switch (appSlotId) {
            case "9001": {
                close.setVisibility(View.VISIBLE);
                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                if(adStyle.getBoardForm().equals("1")){
                    nativeRealView.setBackgroundResource(R.drawable.commupward_parent_bg);
                }
                CS.Log().d(logTag,"boardForm:="+adStyle.getBoardForm());
                break;
            }
            case "9002": {
                buttonGroup.setVisibility(View.VISIBLE);
                // The ad's own call-to-action text overrides the style's forward text before both
                // buttons are styled.
                if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                    adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                }

                AdViewStyler.applyForwardButton(click,adStyle);
                AdViewStyler.applyCancelButton(nope,adStyle);
                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                if(adStyle.getBoardForm().equals("1")){
                    nativeRealView.setBackgroundResource(R.drawable.commupward_parent_bg);
                }
                break;
            }
            case "9003": {

                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);
                // The image close button follows the image's visibility as just decided. The
                // drawable check below can still hide the image afterwards.
                if (adImage.getVisibility() == View.VISIBLE) {
                    image_close.setVisibility(View.VISIBLE);
                }



                break;
            }





            // Unlike 9003, this variant shows the image without its close button, and adds the
            // button row.
            case "9004": {
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);

                buttonGroup.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                    adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                }

                AdViewStyler.applyForwardButton(click,adStyle);
                AdViewStyler.applyCancelButton(nope,adStyle);
                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }

                break;
            }

            case "8001": {
                close.setVisibility(View.VISIBLE);
                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                if(adStyle.getBoardForm().equals("1")){
                    nativeRealView.setBackgroundResource(R.drawable.commupward_parent_bg);
                }

                break;
            }

            case "8002": {
                buttonGroup.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                    adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                }

                AdViewStyler.applyForwardButton(click,adStyle);
                AdViewStyler.applyCancelButton(nope,adStyle);

                if(adStyle.getBoardForm().equals("1")){
                    nativeRealView.setBackgroundResource(R.drawable.commupward_parent_bg);
                }
                break;
            }

            case "8003": {

                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);
                if (adImage.getVisibility() == View.VISIBLE) {
                    image_close.setVisibility(View.VISIBLE);
                }



                break;
            }

            // Like 9004, but without the arrow and with the image close button.
            case "8004": {
                buttonGroup.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
                    adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
                }

                AdViewStyler.applyForwardButton(click,adStyle);
                AdViewStyler.applyCancelButton(nope,adStyle);
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);
                if (adImage.getVisibility() == View.VISIBLE) {
                    image_close.setVisibility(View.VISIBLE);
                }

                break;
            }

            // Unlisted slots get only the optional arrow.
            default: {

                if(adStyle.isArrowIconShow()){
                    go.setVisibility(View.VISIBLE);
                }
                break;
            }





        }

        // Only slots 8001 to 8004 show an ad tag, placed by AdStyle's position "1" to "5"; any
        // other position falls back to tag 2. Position "5" needs the image visible at this point.
        // For example, under 8001 setImageVisibility is never called, so tag 5 appears only if the
        // layout itself leaves the image visible.
        switch (appSlotId) {


            case "8001":
            case "8002":
            case "8003":
            case "8004":
                switch (adStyle.getAdTagPosition()){
                    case "1":
                        adTag1.setVisibility(View.VISIBLE);
                        AdViewStyler.applyTagBackground(adTag1,adStyle);
                        break;
                    case "2":
                        adTag2.setVisibility(View.VISIBLE);
                        AdViewStyler.applyTagBackground(adTag2,adStyle);
                        break;
                    case "3":
                        adTag3.setVisibility(View.VISIBLE);
                        AdViewStyler.applyTagBackground(adTag3,adStyle);
                        break;
                    case "4":
                        adTag4.setVisibility(View.VISIBLE);
                        AdViewStyler.applyTagBackground(adTag4,adStyle);
                        break;
                    case "5":
                        if (adImage.getVisibility() == View.VISIBLE) {
                            adTag5.setVisibility(View.VISIBLE);
                            AdViewStyler.applyTagBackground(adTag5,adStyle);
                        }
                        break;
                    default:
                        adTag2.setVisibility(View.VISIBLE);
                        AdViewStyler.applyTagBackground(adTag2,adStyle);
                        break;
                }
                break;


        }





        CS.Log().d(logTag,"Adstyle:="+adStyle.toString());

        // iconType "2" picks the round icon view and any other value picks the gif icon, and only
        // when hasIcon is true.
        if(AdViewStyler.hasIcon(nativeInfo)){
            if(adStyle.getIconType().equals("2")){
                circleIcon.setVisibility(View.VISIBLE);
            }else {
                icon.setVisibility(View.VISIBLE);
            }

        }


        nativeAdView.addNativeAdView(nativeRealView,nativeInfo);
        nativeAdView.setHeadlineView(title);
        nativeAdView.setBodyView(introduce);

        // A visible icon or image without a drawable from the caller is hidden again rather than
        // registered empty.
        if(icon.getVisibility()==View.VISIBLE){
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
                nativeAdView.setIconView(icon);
            }else {
                icon.setVisibility(View.GONE);
            }
        }

        if(circleIcon.getVisibility()==View.VISIBLE){
            if (iconDrawable != null) {
                circleIcon.setImageDrawable(iconDrawable);
                nativeAdView.setIconView(circleIcon);
            }else {
                circleIcon.setVisibility(View.GONE);
            }
        }

        if(adImage.getVisibility()==View.VISIBLE){
            if (imageDrawable != null) {
                adImage.setImageDrawable(imageDrawable);
                nativeAdView.setImageView(adImage);
            }else {
                adImage.setVisibility(View.GONE);
            }
        }

        // The container gets click when only the button row shows, and the arrow when only the
        // arrow shows. When both show (9002 or 9004 with the arrow enabled), or when neither
        // shows, no call-to-action view is set.
        if (buttonGroup.getVisibility() == View.VISIBLE && go.getVisibility() == View.GONE) {
            nativeAdView.setCallToActionView(click);
        }else if(go.getVisibility()==View.VISIBLE && buttonGroup.getVisibility()==View.GONE){
            nativeAdView.setCallToActionView(go);
        }

        nativeAdView.setVisibility(View.VISIBLE);

        // Click joins the list only with the button row. The arrow is never added, and the whole
        // content row always is.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(icon);
        clickViews.add(circleIcon);
        clickViews.add(adImage);
        if (buttonGroup.getVisibility() == View.VISIBLE) {
            clickViews.add(click);
        }
        clickViews.add(introduce);
        clickViews.add(nativeRealView);
        if (tAdNative != null) {
            tAdNative.registerViews(nativeAdView, clickViews, nativeInfo);
        }

        // Both close buttons get the listener whether shown or not; nope gets it only when the
        // button row shows.
        close.setOnClickListener(this);
        image_close.setOnClickListener(this);
        if (buttonGroup.getVisibility() == View.VISIBLE) {
            nope.setOnClickListener(this);
        }


        CS.Log().d(logTag,"initView finished");




    }



    @Override
    public void onClick(View view) {
        // Every view wired to this listener dismisses, so the tapped view is not checked and no
        // animation flag is consulted.
        hide();
    }


}
