package com.telnovel.tudcsdk.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.bean.DeviceInfo;

/**
 * Reads the mobile country code, OS version and device model; the same forms MidCoreWrapper uses
 * when the phone-state permission is missing.
 */
public class OsInfoUtil {

    public static DeviceInfo buildOsInfo(Context context) {
        String mcc = "unKnow";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm == null ? null : tm.getNetworkOperator();
        if (!TextUtils.isEmpty(operator) && operator.length() >= 3) {
            mcc = operator.substring(0, 3);
        }
        return new DeviceInfo(mcc, "Android" + ";" + Build.VERSION.RELEASE, Build.MODEL);
    }
}
