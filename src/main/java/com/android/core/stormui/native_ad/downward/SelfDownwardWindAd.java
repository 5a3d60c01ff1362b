/*
 * Fills a drop-down floating window with a native ad. bindNativeAd inflates a content row into the
 * TAdNativeClean container found in the inherited contentView and fills it from the TAdNativeInfo.
 * It then picks which optional views to show from the slot id and AdStyle, and registers the
 * clickable views with the TAdNative. The close and drop buttons hide the window, and touches on
 * the row go to the inherited gesture detector. Both are ignored while the inherited animating
 * flag is set.
 */
package com.android.core.stormui.native_ad.downward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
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

/**自渲染下拉悬浮窗
 *
 */
public class SelfDownwardWindAd extends DownwardWindAdView implements View.OnClickListener,View.OnTouchListener{
    /**
     * Tag for every debug line this class writes through CS.Log().
     */
    private final String logTag="SelfDownwardWindAdShow";

    public SelfDownwardWindAd(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        // Outer layout of the window; bindNativeAd expects the common_downward_win container
        // inside it.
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

        // Later steps read and write the style without checks, so a null style is replaced before
        // any of them runs.
        if (adStyle == null) {
            //默认样式
            adStyle = new AdStyle();
        }

        //创建广告内容层布局
        TAdNativeClean nativeAdView = contentView
                .findViewById(R.id.common_downward_win);
        // attachToRoot is false, so the row takes the container's layout params but is attached
        // only by addNativeAdView below.
        LinearLayout nativeRealView =(LinearLayout) LayoutInflater
                .from(context).inflate(R.layout.common_downward_real_layout, nativeAdView, false);


        TextView title = nativeRealView.findViewById(R.id.common_downward_title);
        TextView introduce = nativeRealView.findViewById(R.id.common_downward_des);
        GifImageView icon = nativeRealView.findViewById(R.id.common_downward_icon);
        TextView click = nativeRealView.findViewById(R.id.common_downward_click);
        ImageView nope = nativeRealView.findViewById(R.id.common_downward_close);
        GifImageView adImage = nativeRealView.findViewById(R.id.common_downward_image);
        ImageView drop=nativeRealView.findViewById(R.id.common_downward_drop);
        CircleImageView circleIcon=nativeRealView.findViewById(R.id.common_downward_corner_icon);
        LinearLayout content_parent=nativeRealView.findViewById(R.id.content_parent);



        title.setText(nativeInfo.getTitle());
        introduce.setText(nativeInfo.getDescription());



        // Slot 9021 switches the row to the bordered background when boardForm is "1", and slot
        // 9022 lets AdViewStyler decide whether the large image shows. Any other slot leaves the
        // image at whatever visibility the layout gives it.
        switch (appSlotId) {

            case "9021": {

                if(adStyle.getBoardForm().equals("1")){
                    content_parent.setBackgroundResource(R.drawable.commdownward_parent_bg);
                }
                CS.Log().d(logTag,"boardForm:="+adStyle.getBoardForm());

                break;
            }


            case "9022": {
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);

                break;
            }





            default:

                break;

        }

        //设置按钮标题
        if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
            // The ad's own call-to-action text overwrites the style's forward-button text, so
            // applyForwardButton shows it. When that text is empty, the style's text stays.
            adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
        }

        AdViewStyler.applyForwardButton(click,adStyle);

        // Only one icon view is turned on: iconType "2" picks the round CircleImageView and any
        // other value picks the GifImageView.
        if(AdViewStyler.hasIcon(nativeInfo)){
            if(adStyle.getIconType().equals("2")){
                circleIcon.setVisibility(View.VISIBLE);
            }else {
                icon.setVisibility(View.VISIBLE);
            }

        }

        CS.Log().d(logTag,"Adstyle:="+adStyle.toString());

        nativeAdView.addNativeAdView(nativeRealView,nativeInfo);
        nativeAdView.setHeadlineView(title);
        nativeAdView.setBodyView(introduce);

        // An icon view turned on above still needs a drawable. When the caller passed none, the
        // view is hidden again and not given to the container. Example: hasIcon true, iconType "1"
        // and iconDrawable null leave the gif icon gone.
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
                // The drop handle appears only when the image is shown and dragIcon equals 1.
                if(adStyle.getDragIcon()== 1){
                    drop.setVisibility(View.VISIBLE);
                }

            }else {
                adImage.setVisibility(View.GONE);
            }
        }




        nativeAdView.setCallToActionView(click);
        nativeAdView.setVisibility(View.VISIBLE);

        // All six views are passed to registerViews whatever their visibility, so a hidden icon or
        // image is still in the list.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(icon);
        clickViews.add(circleIcon);
        clickViews.add(adImage);
        clickViews.add(click);
        clickViews.add(introduce);
        if (tAdNative != null) {
            tAdNative.registerViews(nativeAdView, clickViews, nativeInfo);
        }

        // Close and drop are left out of clickViews; their taps go to onClick instead, which hides
        // the window.
        nope.setOnClickListener(this);
        drop.setOnClickListener(this);
        nativeRealView.setOnTouchListener(this);
        nativeRealView.setLongClickable(true);


        CS.Log().d(logTag,"initView finished");



    }



    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        CS.Log().d(logTag,"onTouch...");
        // While animating is set the event is not consumed. Otherwise each event goes to the
        // inherited gesture detector, and returning true claims the rest of the gesture.
        if (animating) {
            return false;
        }
        gestureDetector.onTouchEvent(motionEvent);
        return true;
    }




    @Override
    public void onClick(View view) {
        // A tap on close or drop cannot start hide() while animating is set; outside that time
        // both hide the window.
        if(!animating){
            if (view.getId() == R.id.common_downward_close) {

                hide();
            }else if(view.getId()==R.id.common_downward_drop){


                hide();
            }
        }
    }
}
