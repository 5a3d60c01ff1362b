package com.velsatec.xcloud.datatransfer.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class CircleProgress_Utils {
    /**
     * Converts dp to pixels with the display metrics of res.
     */
    public static float dp2px(Resources res, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
}
