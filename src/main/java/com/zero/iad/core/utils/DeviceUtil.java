package com.zero.iad.core.utils;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.utils.EncoderUtil;

import java.util.Locale;

public class DeviceUtil {

    /**
     * MD5 of the device id (IMEI), "" when it cannot be read.
     */
    public static String getDidMd5() {
        String imei = DeviceInfo.getIMEI();
        return TextUtils.isEmpty(imei) ? "" : EncoderUtil.EncoderByAlgorithm(imei);
    }

    /**
     * Language code, e.g. "en".
     */
    public static String getLocale() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Language and country, e.g. "en_US".
     */
    public static String getLocaleInfo() {
        return Locale.getDefault().toString();
    }
}
