/*
 * Applies ad style settings to views. It builds rounded, colored backgrounds from style codes and
 * hex colors, and sets the tag, forward and cancel buttons from an AdStyle, leaving a view
 * untouched when it or the style is null. It also decides whether a group A ad's image view is
 * made visible and whether an ad has an icon.
 */
package com.android.core.stormui.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.core.stormui.R;
import com.android.core.stormui.data.AdStyle;
import com.android.core.stormui.log.CS;
import com.transsion.core.utils.ScreenUtil;
import com.zero.iad.core.bean.TAdNativeInfo;

public class AdViewStyler {

    //A组 图片显示和隐藏制作
    public static void setImageVisibility(String adType, TAdNativeInfo adNativeInfo, ImageView imageView) {
        // Only ever makes the view visible, for group A types whose image has a drawable or a
        // non-empty URL; in every other case the current visibility stays as it is. adNativeInfo
        // must be non-null.
        if (adNativeInfo.getImage() != null) {
            if (AdTypeIds.isGroupA(adType)) {
                if (adNativeInfo.getImage().getDrawable() != null) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    if (!TextUtils.isEmpty(adNativeInfo.getImage().getUrl())) {
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    //设置不同类型按钮和tag的形状背景.style: 1:无圆角 2: 4圆角 3: 全圆角
    public static GradientDrawable createBackground(String style, String color,boolean hasStock) {
        int radius = R.integer.normal_corner;
        // Only the # prefix and a length of 7 (#RRGGBB) or 9 (#AARRGGBB) are checked; anything
        // else, null included, becomes opaque white. For example, "red" and "#FFF" are both
        // replaced. The hex digits themselves are left to Color.parseColor.
        if (TextUtils.isEmpty(color) || !color.startsWith("#") || (color.length() != 9 && color.length() != 7)) {
            color = "#FFFFFFFF";
        }

        int radiusInt=0;
        // Style 1 gives square corners, 2 a 2dp radius and 3 a 10dp radius; any other value keeps
        // 0.
        switch (style) {
            case "1":
                radiusInt=0;
                break;
            case "2":
                radiusInt= ScreenUtil.dip2px(2.f);
                break;
            case "3":
                radiusInt= ScreenUtil.dip2px(10.f);
                break;
        }

        CS.Log().d("IStorm", radiusInt+"");

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radiusInt);
        drawable.setColor(Color.parseColor(color));
        // hasStock adds a 1dp grey border; only the cancel button asks for it.
        if(hasStock){
            drawable.setStroke(ScreenUtil.dip2px(1f),Color.parseColor("#FFB6B6B6"));
        }
        return drawable;
    }

    //检测是否存在图标
    public static boolean hasIcon(TAdNativeInfo adNativeInfo) {
        //开始检测
        return adNativeInfo != null && adNativeInfo.getIcon() != null && (adNativeInfo.getIcon().getIconDrawable() != null || !TextUtils.isEmpty(adNativeInfo.getIcon().getIconUrl()));
    }

    //Tag 背景
    public static void applyTagBackground(TextView tagView, AdStyle adStyle){
        if(tagView!=null&&adStyle!=null){
            // The tag always uses style 2, the 2dp radius, whatever the button type is.
            tagView.setBackground(AdViewStyler.createBackground("2", adStyle.getAdTagColor(),false));
        }
    }

    //前进按钮
    public static void applyForwardButton(TextView forwardBtn, AdStyle adStyle){
        if(forwardBtn!=null&&adStyle!=null){
            forwardBtn.setBackground(createBackground(adStyle.getBtnType(), adStyle.getForwardBtnColor(),false));
            if (!TextUtils.isEmpty(adStyle.getForwardBtnText())) {
                forwardBtn.setText(adStyle.getForwardBtnText());
            }
        }
    }

    //不喜欢按钮
    public static void applyCancelButton(TextView cancleBtn, AdStyle adStyle){
        if(cancleBtn!=null&&adStyle!=null){
            cancleBtn.setBackground(createBackground(adStyle.getBtnType(), adStyle.getCancelBtnColor(),true));
            if (!TextUtils.isEmpty(adStyle.getCancelBtnText())) {
                cancleBtn.setText(adStyle.getCancelBtnText());
            }
        }
    }
}
