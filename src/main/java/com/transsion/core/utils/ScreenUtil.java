/*
 * Reads display size, density and orientation from the Resources of the CoreUtil Context. When
 * there is no Context it falls back to the system Resources.
 */
package com.transsion.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.transsion.core.CoreUtil;

/**
 * Screen size and density; before CoreUtil.init it reads the system Resources.
 */
public class ScreenUtil {

    private static Resources resources() {
        Context ctx = CoreUtil.getContext();
        return ctx != null ? ctx.getResources() : Resources.getSystem();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    public static int getWinWidth() {
        return metrics().widthPixels;
    }

    public static int getWinHeight() {
        return metrics().heightPixels;
    }

    public static int getDensityDpi() {
        return metrics().densityDpi;
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel. For 3 dp at
        // density 1.5 it gives 4.5 + 0.5 = 5, where a plain cast would give 4.
        return (int) (dp * metrics().density + 0.5f);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2).
     */
    public static int getScreenOrientation() {
        return resources().getConfiguration().orientation;
    }
}
