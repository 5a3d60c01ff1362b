/*
 * Builds the toast's view in the constructor. A TextView with a rounded GradientDrawable
 * background replaces the default toast layout through setView, then the duration and
 * bottom-centred gravity are set.
 */
package com.velsatec.xcloud.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.xcloud.R;

/**
 * Toast shown near the bottom of the screen as white text on a rounded, coloured background.
 */
public class BottomColorfulToast extends Toast {

    public BottomColorfulToast(Context context, CharSequence text, int duration) {
        super(context);
        // The dp sizes below are scaled by density. At 1.5, the radius is 30 px, the padding 24 by
        // 12 px and the offset from the bottom 96 px; the int casts drop fractions.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(context.getResources().getColor(R.color.xcloud_primary));
        background.setCornerRadius(20 * density);
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(context.getResources().getColor(R.color.xcloud_white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setBackground(background);
        int padH = (int) (16 * density);
        int padV = (int) (8 * density);
        textView.setPadding(padH, padV, padH, padV);
        setView(textView);
        setDuration(duration);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, (int) (64 * density));
    }
}
