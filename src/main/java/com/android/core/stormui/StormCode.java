/*
 * Holds the module's integer result codes and report types. asString turns a code into an English
 * message, and formatCode maps ad SDK error codes onto the local AD_* codes. WelcomeActivity uses
 * formatCode to pass SDK errors on to its listener.
 */
package com.android.core.stormui;

import com.zero.iad.core.bean.TAdError;

public class StormCode {
    /**
     * Codes 0 to -7 describe checks on whether an ad may show, -20 to -29 describe ad request and
     * display results, and 2000 to 2004 are download and install progress events.
     */
    public static final int SUCCESS = 0;
    public static final int UNKNOWN_ERROR = -1;
    public static final int ERROR_NETWORK = -2;//当前网络不允许
    public static final int ERROR_MEDIA_CLOSE = -3;//当前产品位下关闭
    public static final int ERROR_INTERVAL_TIME = -4;//间隔时间不足
    public static final int ERROR_MAX_SHOWCOUNT = -5;//当前产品位达到最大次数
    public static final int ERROR_GREY_TIME = -6;//不在灰度可展示时间段
    public static final int ERROR_APP_MAXSHOW = -7;//当前app已达到最大展示次数

    /**
     * Ad source types are strings, so they never collide with the numeric codes around them.
     */
    public static final String AD_TYPE_ADMOB = "1";
    public static final String AD_TYPE_SELF = "2";
    public static final String AD_TYPE_FACEBOOK = "3";
    public static final int AD_INVALID_REQUEST = -21;
    public static final int AD_NO_FILL = -22;
    public static final int AD_NETWORK_ERROR = -23;
    public static final int AD_INTERNAL_ERROR = -24;
    public static final int AD_TIME_OUT = -25;
    public static final int AD_CLOSED = -20;
    public static final int AD_PICTURE_DOWNLOAD_FAIL= -26;  //图片下载状态
    public static final int AD_SENSITIVE= -27;              //敏感词过滤
    public static final int AD_SERVER_ERROR= -28;           //请求服务错误
    public static final int AD_STOP_SHOW= -29;              //后台配置不再展示

    public static final int AD_DOWNLOAD_PRESTART = 2000;    //下载提示框弹出
    public static final int AD_DOWNLOAD_STRAT = 2001;       //下载开始
    public static final int AD_DOWNLOAD_PRESUCCESS = 2002;  //下载完成Top
    public static final int AD_DOWNLOAD_SUCCESS = 2003;     //下载完成
    public static final int AD_INSTALL_FINISH = 2004;       //安装完成

    /**
     * toString returns the lowercase label, so a ReportType can be used directly wherever its
     * string form is needed.
     */
    public enum ReportType {
        DOWNLOAD("download"),
        MEDIA("media"),
        AD("ad");

        private final String value;
        ReportType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Returns a fixed English message per code. Codes with no case, such as SUCCESS, AD_CLOSED,
     * AD_STOP_SHOW and the 2000-range download events, keep the default text. Example:
     * asString(-22) returns the no-inventory message.
     */
    public static String asString(int code) {
        String errorstr = "The code no match.";
        switch (code) {
            case AD_INVALID_REQUEST:
                errorstr = "Invalid Ad request.";
                break;
            case AD_NO_FILL:
                errorstr = "Ad request successful, but no ad returned due to lack of ad inventory.";
                break;
            case AD_NETWORK_ERROR:
                errorstr = "A network error occurred.";
                break;
            case AD_INTERNAL_ERROR:
                errorstr = "There was an admob sdk internal error.";
                break;
            case AD_TIME_OUT:
                errorstr = "Ad request time out.";
                break;
            case ERROR_NETWORK:
                errorstr = "Current network is not allow";
                break;
            case ERROR_MEDIA_CLOSE:
                errorstr = "Media config is closed.";
                break;
            case ERROR_INTERVAL_TIME:
                errorstr = "The time interval less than.";
                break;
            case ERROR_MAX_SHOWCOUNT:
                errorstr = "Up to max show times.";
                break;
            case ERROR_GREY_TIME:
                errorstr = "Current time is grey time.";
                break;
            case ERROR_APP_MAXSHOW:
                errorstr = "Up to current app max show times.";
                break;
            case AD_PICTURE_DOWNLOAD_FAIL:
                errorstr = "PictureDownload failed.";
                break;
            case AD_SENSITIVE:
                errorstr = "Ad des contains sensitive word.";
                break;
            case AD_SERVER_ERROR:
                errorstr = "Request server error.";
                break;
            // This case has no break, but it falls into default, which only breaks, so the message
            // set here is kept.
            case UNKNOWN_ERROR:
                errorstr = "unknown error.";
            default:
                break;
        }
        return errorstr;
    }

    /**
     * Translates the SDK's error code into a local code, and any SDK code not listed yields
     * UNKNOWN_ERROR (-1). Example: an SDK code of 1000 gives AD_NETWORK_ERROR (-23). A null error
     * throws NullPointerException at getErrorCode.
     */
    public static int formatCode(TAdError error) {
        int errorCode = StormCode.UNKNOWN_ERROR;
        switch (error.getErrorCode()) {
            case -2:
                errorCode = StormCode.AD_TIME_OUT;
                break;
            case 1000:
                errorCode = StormCode.AD_NETWORK_ERROR;
                break;
            case 2001:
                errorCode = StormCode.AD_INTERNAL_ERROR;
                break;
            case -4:
                errorCode = StormCode.AD_NO_FILL;
                break;
            case 2000:
                errorCode = StormCode.AD_SERVER_ERROR;
                break;
            case 5004:
                errorCode = StormCode.AD_SENSITIVE;
                break;
            default:
                break;
        }
        return errorCode;
    }
}
