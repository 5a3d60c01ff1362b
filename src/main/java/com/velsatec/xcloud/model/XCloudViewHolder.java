/*
 * Caches the views of one list row so they are looked up once and then reused. Fields are public
 * and assigned directly, and only textName has accessors.
 */
package com.velsatec.xcloud.model;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class XCloudViewHolder {
    public TextView textName;

    public void setTextName(TextView textName) {
        this.textName = textName;
    }

    public TextView textNumber;
    public TextView textDate;
    public LinearLayout content;
    public View itemDivider;
    public View zeroSizeView;
    public TextView textNameDesc;
    public TextView imgView;
    public TextView textView;
    public TextView textArrow;
    public TextView textTurnedon;
    public Switch itemSwitch;

    public TextView getTextName() {
        return textName;
    }
}
