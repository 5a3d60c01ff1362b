package com.telnovel.deviceidlib.logging;

import android.os.Build;

public class DeviceModelUtil {

    private final static String TAG = DeviceModelUtil.class.getSimpleName();

    /**
     * Returns the model string reported by android.os.Build.
     */
    public static String getModel(){
        return Build.MODEL;
    }

}
