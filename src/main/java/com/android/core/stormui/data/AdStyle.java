/*
 * Extends the base ad style with button colors, button labels, a button layout type and an int
 * drag-icon mode, each bound to a TserializedName key and given a default. Because it is a
 * subclass, one instance carries both the base settings and these button settings. toString
 * appends these fields after the parent's text, so a single log line shows the whole style.
 */
package com.android.core.stormui.data;

import com.transsion.json.annotations.TserializedName;

public class AdStyle extends AdBaseStyle {
    /**
     * Pins the serialization version so Java serialization does not derive one from the class
     * shape; changing it stops previously serialized instances from loading.
     */
    private static final long serialVersionUID = 3056934492088678918L;
    /**
     * Color defaults are eight hex digits in #AARRGGBB order, so the leading FF makes both buttons
     * fully opaque.
     */
    @TserializedName(name = "ForwardBtnColor")
    private String forwardBtnColor = "#FF0058E9";
    @TserializedName(name="CancelBtnColor")
    private String cancelBtnColor = "#FFFFFFFF";
    @TserializedName(name="ForwardBtnLabel")
    private String forwardBtnText = "click";
    @TserializedName(name="CancelBtnLabel")
    private String cancelBtnText = "cancel";
    /**
     * 按钮样式 1:一行， 2:2行
     */
    @TserializedName(name="BtnType")
    private String btnType = "2";
    /*Activity 插屏图标显示方式  0 非图标点击显示  1 图标点击滑动显示*/

    public static final int DragIconDefault=0;

    /**
     * dragIcon starts at DragIconSelect (1); DragIconDefault (0) is the other defined mode, but
     * setDragIcon stores any int.
     */
    public static final int DragIconSelect=1;
    @TserializedName(name="DragIcon")
    private int dragIcon = DragIconSelect;

    /*show ad type*/
    public static final int ActivityShowType=1;
    public static final int WindowShowType=2;

    public String getBtnType() {
        return btnType;
    }

    public String getCancelBtnColor() {
        return cancelBtnColor;
    }

    public String getCancelBtnText() {
        return cancelBtnText;
    }

    public String getForwardBtnColor() {
        return forwardBtnColor;
    }

    public String getForwardBtnText() {
        return forwardBtnText;
    }


    public void setBtnType(String btnType) {
        this.btnType = btnType;
    }

    public void setCancelBtnColor(String cancelBtnColor) {
        this.cancelBtnColor = cancelBtnColor;
    }

    public void setCancelBtnText(String cancelBtnText) {
        this.cancelBtnText = cancelBtnText;
    }

    public void setForwardBtnColor(String forwardBtnColor) {
        this.forwardBtnColor = forwardBtnColor;
    }

    public int getDragIcon() {
        return dragIcon;
    }

    public void setDragIcon(int dragIcon) {
        this.dragIcon = dragIcon;
    }

    public void setForwardBtnText(String forwardBtnText) {
        this.forwardBtnText = forwardBtnText;
    }

    @Override
    public String toString() {
        // The parent's text comes first, followed by the button fields.
        return super.toString()+" AdStyle{" +
                "forwardBtnColor='" + forwardBtnColor + '\'' +
                ", cancelBtnColor='" + cancelBtnColor + '\'' +
                ", forwardBtnText='" + forwardBtnText + '\'' +
                ", cancelBtnText='" + cancelBtnText + '\'' +
                ", btnType='" + btnType + '\'' +
                ", dragIcon=" + dragIcon +
                '}';
    }
}
