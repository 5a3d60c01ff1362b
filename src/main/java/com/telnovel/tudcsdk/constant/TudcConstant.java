/*
 * Holds shared constants: labels for the network type, the manifest meta-data keys that carry the
 * app credentials and the third-party login keys, the package names and intent actions of
 * companion apps, and the length limits used by input checks.
 */
package com.telnovel.tudcsdk.constant;

public class TudcConstant {

    public static final String NET_MOBILE = "mobile"; // 移动网络
    public static final String NET_WIFI = "wifi";   // wifi
    public static final String NET_NULL = "nonet"; // 无网络

    //获取Androidmanifest中值的关键字
    public static final String APPLICATION_ID_PROPERTY = "com.telnovel.tudc.APPID";
    public static final String APPLICATION_KEY_PROPERTY = "com.telnovel.tudc.APPKEY";
    public static final String APPLICATION_SECRET_PROPERTY = "com.telnovel.tudc.APPSECRET";
    public static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";
    public static final String TWITTER_KEY = "com.twitter.sdk.twitterKey";
    public static final String TWITTER_SECRET = "com.twitter.sdk.twitterSecret";
    public static final String GOOGLE_SERVER_CLIENT_ID = "com.google.server.clientId";
    //TudcInnerManager
    public static final String HI_ACCOUNT_PACKAGE = "com.velsatec.mi";
    public static final String HI_ACCOUNT_ACTION = "com.velsatec.mi.ACCOUNT";
    public static final String NATIVE_APP_PACKAGE = "com.transsion.tudc";
    public static final String NATIVE_APP_ACTION = "com.tudc.platform.PLATFORM_ACTION";
    public static final String NATIVE_APP_LOGIN_ACTION = "com.tudc.platform.LOGIN_ACTION";

    //参数验证
    public static final int PHONE_NUM_MIN_LENGTH = 6;  // 电话号码最小的验证长度
    public static final int PASSWORD_MAX_LENGTH = 20; // 密码的最长验证长度

}
