/*
 * Fills an upward floating window with a native ad, reusing the downward window's layouts and view
 * ids. bindNativeAd inflates the content row into the common_downward_win container and sets the
 * texts. It lets slot 9006 decide whether the large image shows, applies the background and button
 * styling from AdStyle, and picks one of two icon views. It then registers the clickable views
 * with the TAdNative. Only the close button is wired to onClick, which hides the window.
 */
package com.android.core.stormui.native_ad.upward;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

/**通用上拉悬浮窗5
 *
 */
public class CommonUpward5WindAd extends UpwardAdBase  implements View.OnClickListener{
    /**
     * Tag for every debug line this class writes through CS.Log().
     */
    private final String logTag="CommonUpward5WindAdShow";

    public CommonUpward5WindAd(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {

        // The same outer layout as the downward window; bindNativeAd expects common_downward_win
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

        // Later steps read and write the style without checks, so a null style is replaced first.
        if (adStyle == null) {
            adStyle=new AdStyle();
        }

        //创建广告内容层布局
        TAdNativeClean nativeAdView = contentView
                .findViewById(R.id.common_downward_win);
        // attachToRoot is false, so the row is attached only by addNativeAdView below.
        LinearLayout nativeRealView =(LinearLayout) LayoutInflater
                .from(context).inflate(R.layout.common_downward_real_layout, nativeAdView, false);


        TextView title = nativeRealView.findViewById(R.id.common_downward_title);
        TextView introduce = nativeRealView.findViewById(R.id.common_downward_des);
        GifImageView icon = nativeRealView.findViewById(R.id.common_downward_icon);
        TextView click = nativeRealView.findViewById(R.id.common_downward_click);
        ImageView nope = nativeRealView.findViewById(R.id.common_downward_close);
        GifImageView adImage = nativeRealView.findViewById(R.id.common_downward_image);
        CircleImageView circleIcon=nativeRealView.findViewById(R.id.common_downward_corner_icon);
        LinearLayout content_parent=nativeRealView.findViewById(R.id.content_parent);



        title.setText(nativeInfo.getTitle());
        introduce.setText(nativeInfo.getDescription());



        // Only slot 9006 asks AdViewStyler whether the image shows; other slots keep the layout's
        // visibility for it.
        switch (appSlotId) {

            case "9006": {
                AdViewStyler.setImageVisibility(appSlotId,nativeInfo,adImage);
                break;
            }



            default:

                break;

        }

        // Here the bordered background applies to every slot when boardForm is "1", not to one
        // slot only.
        if(adStyle.getBoardForm().equals("1")){
            content_parent.setBackgroundResource(R.drawable.commupward_parent_bg);
        }
        CS.Log().d(logTag,"boardForm:="+adStyle.getBoardForm());




        //设置按钮标题
        if (!TextUtils.isEmpty(nativeInfo.getAdCallToAction())) {
            // The ad's own call-to-action text overwrites the style's forward-button text before
            // applyForwardButton uses it.
            adStyle.setForwardBtnText(nativeInfo.getAdCallToAction());
        }

        AdViewStyler.applyForwardButton(click,adStyle);

        if(AdViewStyler.hasIcon(nativeInfo)){
            // iconType "2" picks the round icon view and any other value picks the gif icon, and
            // only when hasIcon is true.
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




        nativeAdView.setCallToActionView(click);
        nativeAdView.setVisibility(View.VISIBLE);

        // Seven views are registered whatever their visibility, including the whole content row.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        clickViews.add(icon);
        clickViews.add(circleIcon);
        clickViews.add(adImage);
        clickViews.add(click);
        clickViews.add(introduce);
        clickViews.add(nativeRealView);
        if (tAdNative != null) {
            tAdNative.registerViews(nativeAdView, clickViews, nativeInfo);
        }

        // Close is the only view routed to onClick.
        nope.setOnClickListener(this);


        CS.Log().d(logTag,"initView finished");




    }



    @Override
    public void onClick(View view) {
        // This handler has no animation check, so close hides the window at any time.
        if (view.getId() == R.id.common_downward_close) {

            hide();
        }
    }


}
