package com.zero.iad.core.platform.admob;

/**
 * Which AdMob native format a TAdNativeInfo holds (TAdNativeInfo.getShowType).
 */
public class AdmobShowType {
    public static final int ADMOB_AD_TYPE_FOR_INSTALL = 1;
    public static final int ADMOB_AD_TYPE_FOR_CONTENT = 2;
}
