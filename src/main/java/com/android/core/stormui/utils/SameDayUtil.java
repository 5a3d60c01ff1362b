/*
 * Remembers, per key, the last day it was checked by storing a yyyy-MM-dd string under key +
 * stormui_same_day in PrefsUtil.
 */
package com.android.core.stormui.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SameDayUtil {

    /**
     * 是否相同的日期  true:是;false:不是
     */
    public static boolean isSameDay(String value) {
        boolean result=false;
        if(!TextUtils.isEmpty(value)){
            String  time= PrefsUtil.getInstance().getString(value+"stormui_same_day","2017-08-16");
            // The date uses the device's default time zone. The first call on a day returns false
            // and records today, so a second call with the same key that day returns true. An
            // empty key returns false and writes nothing.
            String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            //当前日期不等于时间，即为不同天
            if(now.equals(time)){
               result=true;
            }else {
                PrefsUtil.getInstance().putString(value+"stormui_same_day",now);
            }
        }
        return result;
    }
}
