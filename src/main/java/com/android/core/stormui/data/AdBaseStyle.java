/*
 * Holds the base display settings for an ad view as strings, each bound to a TserializedName key,
 * together with the constant values those strings are meant to hold. Field initializers supply the
 * values an instance carries until a setter or a deserializer overwrites them. Getters return the
 * raw strings unchanged, so callers interpret them; the arrow flag is the only field with a
 * boolean helper here. toString lists all five fields on one line for logging.
 */
package com.android.core.stormui.data;

import com.transsion.json.annotations.TserializedName;

import java.io.Serializable;

public class AdBaseStyle implements Serializable {
    /**
     * 广告描述Tag显示位置
     */
    public static final String adTagPosition1 = "1";
    public static final String adTagPosition2 = "2";
    public static final String adTagPosition3 = "3";
    public static final String adTagPosition4 = "4";
    public static final String adTagPosition5 = "5";
    /*圆角*/
    public static final String boardFormTypeCorner="1";
    /*默认样式*/
    public static final String boardFormTypeDefault="2";
    /*type 类型1:默认 2:圆形 下同*/
    public static final String iConTypeDefault="1";
    public static final String iConTypeCircle="2";
    /**
     * Starts as "2", the same value as adTagPosition2; the setter stores any string, not only the
     * five position constants.
     */
    @TserializedName(name = "AdTagPosition")
    private String adTagPosition = "2";
    /**
     * 广告描述Tag显示位置的字体颜色
     */
    @TserializedName(name = "AdTagColor")
    private String adTagColor = "#FFBDBDBD";
    /**
     * 箭头是否显示 0:不显示, 1:显示
     */
    @TserializedName(name = "ArrowIconShow")
    private String arrowIconShow = "1";
    /*
     板式选择 1:圆角 2:默认
     */
    @TserializedName(name = "BoardRadius")
    private String boardForm = boardFormTypeDefault;

    /*
    图标icon样式 1:默认icon 2:圆形icon
     */
    @TserializedName(name = "IconType")
    private String iconType = iConTypeDefault;

    public String getAdTagPosition() {
        return adTagPosition;
    }

    public String getArrowIconShow() {
        return arrowIconShow;
    }

    /**
     * Only the exact string "1" gives true, so "0", null, "true" and " 1" all give false; calling
     * equals on the literal keeps a null field from throwing.
     */
    public boolean isArrowIconShow(){
        if("1".equals(this.arrowIconShow))
        {
            return true;
        }
        return false;
    }

    /**
     * Travels under the key BoardRadius and starts as boardFormTypeDefault ("2");
     * boardFormTypeCorner ("1") is the other listed value.
     */
    public String getBoardForm() {
        return boardForm;
    }

    public String getIconType() {
        return iconType;
    }

    public String getAdTagColor() {
        return adTagColor;
    }

    public void setAdTagColor(String adTagColor) {
        this.adTagColor = adTagColor;
    }

    /**
     * No check is made against the position constants, so an unlisted value is kept as given.
     */
    public void setAdTagPosition(String adTagPosition) {
        this.adTagPosition = adTagPosition;
    }


    public void setArrowIconShow(String arrowIconShow) {
        this.arrowIconShow = arrowIconShow;
    }

    public void setBoardForm(String boardForm) {
        this.boardForm = boardForm;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    @Override
    public String toString() {
        return "AdBaseStyle{" +
                "adTagPosition='" + adTagPosition + '\'' +
                ", adTagColor='" + adTagColor + '\'' +
                ", arrowIconShow='" + arrowIconShow + '\'' +
                ", boardForm='" + boardForm + '\'' +
                ", iconType='" + iconType + '\'' +
                '}';
    }
}
