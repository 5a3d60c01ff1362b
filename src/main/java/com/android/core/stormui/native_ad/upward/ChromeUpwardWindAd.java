/*
 * Shows a native ad in a floating window pinned to the bottom of the screen, which plays an enter
 * animation on show. onShow sets animating and starts the animation; the end callback clears the
 * flag and calls listener.onIntercept(). Until then, onClick ignores taps on close and nope.
 * bindNativeAd inflates the content row into the native_layout container and adjusts the button
 * row by slot id. It shows the icon and top content only when the ad data carries them, then
 * registers the clickable views with the TAdNative.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.core.stormui.R;
import com.android.core.stormui.anim.AnimationAdapter;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.log.CS;
import com.android.core.stormui.native_ad.window.NativeAdWindow;
import com.android.core.stormui.utils.AdTypeIds;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.widget.TAdNativeClean;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

/**Chrome上拉悬浮窗
 *
 */
public class ChromeUpwardWindAd extends NativeAdWindow implements View.OnClickListener{
    /**
     * Tag for every debug line this class writes through CS.Log().
     */
    private final String logTag="ChromeUpwardWindAdShow";
    /**
     * Loaded on the first onShow and reused on later shows, so its listener is attached only once.
     */
    private Animation enterAnimation;

    /**
     * True from the start of the enter animation until its end callback; onClick drops taps while
     * it is true.
     */
    private boolean animating = false;
    public ChromeUpwardWindAd(Context context) {
        super(context);

    }

    @Override
    protected void onCreate() {
        // Gravity BOTTOM on the inherited window params pins the window to the bottom edge of the
        // screen.
        layoutParams.gravity = Gravity.BOTTOM;

    }



    @Override
    protected int getLayoutId() {
        return R.layout.chrom_wind_main;
    }

    @Override
    public void onShow() {
        if (enterAnimation == null) {
            enterAnimation = AnimationUtils.loadAnimation(context, R.anim.ad_upware_enter);
            enterAnimation.setAnimationListener(new AnimationAdapter() {


                @Override
                public void onAnimationEnd(Animation animation) {
                    // The flag is cleared before onIntercept is called, so taps on close and nope
                    // are accepted from then on.
                    animating = false;
                    if (listener != null) {
                        listener.onIntercept();
                    }
                }
            });
        }
        animating = true;
        // The content is made visible before the animation starts, so the animation runs on a
        // shown view.
        contentView.setVisibility(View.VISIBLE);
        contentView.startAnimation(enterAnimation);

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


        //创建广告内容层布局
        TAdNativeClean nativeAdView = contentView
                .findViewById(R.id.native_layout);
        // attachToRoot is false, so the row takes the container's layout params but is attached
        // only by addNativeAdView below.
        LinearLayout nativeRealView =(LinearLayout) LayoutInflater
                .from(context).inflate(R.layout.chrome_real_layout, nativeAdView, false);

        ImageView close = nativeRealView.findViewById(R.id.ad_input_close);
        TextView nope = nativeRealView.findViewById(R.id.ad_input_nope);
        TextView click = nativeRealView.findViewById(R.id.ad_input_click);
        TextView title = nativeRealView.findViewById(R.id.ad_input_title);
        TextView introduce = nativeRealView.findViewById(R.id.ad_input_des);
        GifImageView icon = nativeRealView.findViewById(R.id.ad_input_icon);
        LinearLayout buttongroup = nativeRealView.findViewById(R.id.chrom_button_ll);
        LinearLayout top_content=nativeRealView.findViewById(R.id.top_content_view);
        GifImageView adImage = nativeRealView.findViewById(R.id.ad_input_image);



        // Slot 003 removes the whole button row, so click and nope are never registered later.
        // Slots 101 and 102 keep the row but recolour nope's text and change click's background.
        if ("003".equals(appSlotId)) {
            buttongroup.setVisibility(View.GONE);
        }else if ("101".equals(appSlotId) || "102".equals(appSlotId)) {
            nope.setTextColor(context.getResources().getColor(R.color.color_ffa0a0a0));
            click.setBackgroundResource(R.drawable.opera_click_bg);
        }

        // The icon shows when the ad carries either a drawable or a non-empty URL. With neither,
        // or with no icon object, it keeps the layout's visibility.
        if(nativeInfo!=null){
            if(nativeInfo.getIcon()!=null){
                if(nativeInfo.getIcon().getIconDrawable()!=null){
                    icon.setVisibility(View.VISIBLE);
                }else if(!TextUtils.isEmpty(nativeInfo.getIcon().getIconUrl())){
                    icon.setVisibility(View.VISIBLE);
                }
            }


            if(nativeInfo.getImage()!=null){

                // The top content block is considered only for slots in AdTypeIds group A, and
                // then only when the image has a drawable or a URL.
                if(AdTypeIds.isGroupA(appSlotId)){
                    if(nativeInfo.getImage().getDrawable()!=null){
                        top_content.setVisibility(View.VISIBLE);
                    }else if(!TextUtils.isEmpty(nativeInfo.getImage().getUrl())){
                        top_content.setVisibility(View.VISIBLE);
                    }
                }


            }
        }


        nativeAdView.addNativeAdView(nativeRealView,nativeInfo);
        nativeAdView.setHeadlineView(title);

        // A visible view without a drawable from the caller is hidden again instead of being
        // handed to the container empty.
        if(icon.getVisibility()==View.VISIBLE){
            if (iconDrawable != null) {
                icon.setImageDrawable(iconDrawable);
                nativeAdView.setIconView(icon);
            }else {
                icon.setVisibility(View.GONE);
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

        nativeAdView.setBodyView(introduce);
        // With the button row gone, as for slot 003, no call-to-action view is given to the
        // container.
        if (buttongroup.getVisibility()==View.VISIBLE) {
            nativeAdView.setCallToActionView(click);
        }
        nativeAdView.setVisibility(View.VISIBLE);
        title.setText(nativeInfo.getTitle());
        introduce.setText(nativeInfo.getDescription());

        // The whole content row is a click target as well as its parts, and click joins only when
        // the button row shows. Example: slot 003 registers five views (title, icon, image,
        // description and the row).
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(icon);
        clickViews.add(adImage);
        if (buttongroup.getVisibility() == View.VISIBLE) {
            clickViews.add(click);
        }
        clickViews.add(introduce);
        clickViews.add(nativeRealView);
        if (tAdNative != null) {
            tAdNative.registerViews(nativeAdView, clickViews, nativeInfo);
        }

        // Close always gets the listener; nope gets it only when the button row is shown.
        close.setOnClickListener(this);
        if (buttongroup.getVisibility() == View.VISIBLE) {
            nope.setOnClickListener(this);
        }


        CS.Log().d(logTag,"initView finished");




    }



    @Override
    public void onClick(View view) {
        // Both dismiss paths are dropped while the enter animation runs.
        if (!animating) {

            if (view.getId() == R.id.ad_input_close) {

                hide();
            }else if(view.getId()==R.id.ad_input_nope){

                hide();
            }
        }
    }
}
