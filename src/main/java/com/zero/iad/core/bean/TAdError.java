/*
 * Defines the SDK's error codes as int constants, plus ready-made TAdError instances that pair
 * many of those codes with an English message. The codes fall into ranges: the 1000s cover network
 * and fill, the 2000s server and internal errors, 3001 mediation, 4001 invalid requests, the 5000s
 * URL, fill, platform, view and content cases, and negative values client-side cases. Instances
 * cannot change after construction. The constructor replaces a null or empty message with a
 * default, so getErrorMessage never returns null or an empty string.
 */
package com.zero.iad.core.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 错误码集合
 */
public class TAdError implements Serializable {

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR_CODE = 1000;

    /**
     * 无填充
     */
    public static final int NO_FILL_ERROR_CODE = 1001;

    /**
     * 加载请求太频繁
     */
    public static final int LOAD_TOO_FREQUENTLY_ERROR_CODE = 1002;

    /**
     * 服务端错误
     */
    public static final int SERVER_ERROR_CODE = 2000;

    /**
     * 平台内部错误
     */
    public static final int INTERNAL_ERROR_CODE = 2001;

    /**
     * 聚合的第三方平台错误
     */
    public static final int MEDIATION_ERROR_CODE = 3001;

    /**
     * 无效的请求
     */
    public static final int INVALID_REQUEST_CODE = 4001;

    /**
     * 无效的url
     */
    public static final int INVALID_URL_CODE = 5001;
    /**
     * Has the same value, 5002, as NO_AD_CODE, so comparing a code against the number cannot tell
     * the two apart.
     */
    public static final int INVALID_URL_AdITEM = 5002;

    /**
     * 没有填充item
     */
    public static final int NO_AD_CODE = 5002;
    /**
     * Carries 5003, which the NO_PLATFORM instance below pairs with its message.
     */
    public static final int NO_PLATFORM_CODE = 5003;

    /**
     * 注册view失败
     */
    public static final int REGISTER_VIEW_ERROR_CODE = 5005;

    /**
     * 含有敏感内容
     */
    public static final int SENSITIVE_ERROR_CODE = 5004;

    /**
     * 未知错误
     */
    public static final int UNKNOWN_ERROR_CODE = -1;

    /**
     * 请求超时
     */
    public static final int REQUEST_TIMEOUT_CODE = -2;

    /**
     * Code -3, which the UNEXPECTED_REQUEST instance below uses with a connection end-of-stream
     * message.
     */
    public static final int UNEXPECTED_REQUEST_CODE = -3;

    /**
     * Code -4, which the ADMEDIA_NO_FILL instance below uses.
     */
    public static final int ADMEDIA_NO_FILL_CODE = -4;

    /**
     * The matching instance below is built from the literal -102, not from this constant, so
     * changing one leaves the other as it was.
     */
    public static final int ADLOADER_IS_NULL = -102;

    /**
     * 未知错误
     */
    public static final TAdError UNKNOWN_ERROR = new TAdError(-1, "Unkown error.");

    /**
     * 1000 网络错误
     */
    public static final TAdError NETWORK_ERROR = new TAdError(NETWORK_ERROR_CODE, "Network Error");

    /**
     * 1001 无填充
     */
    public static final TAdError NO_FILL = new TAdError(NO_FILL_ERROR_CODE, "No Fill");

    /**
     * 1002 加载请求太频繁
     */
    public static final TAdError LOAD_TOO_FREQUENTLY = new TAdError(LOAD_TOO_FREQUENTLY_ERROR_CODE, "Ad was re-loaded too frequently");

    /**
     * 2000 服务端错误
     */
    public static final TAdError SERVER_ERROR = new TAdError(SERVER_ERROR_CODE, "Server Error");

    /**
     * 2001 平台内部错误
     */
    public static final TAdError INTERNAL_ERROR = new TAdError(INTERNAL_ERROR_CODE, "Internal Error");

    /**
     * 3001 聚合的第三方平台错误
     */
    public static final TAdError MEDIATION_ERROR = new TAdError(MEDIATION_ERROR_CODE, "Mediation Error");

    /**
     * 4001 无效的请求
     */
    public static final TAdError ERROR_CODE_INVALID_REQUEST = new TAdError(INVALID_REQUEST_CODE, "Invalid request");

    /**
     * 5001
     */
    public static final TAdError INVALID_URL = new TAdError(INVALID_URL_CODE, "Invalid url.");

    /**
     * 5002 没有填充广告
     */
    public static final TAdError NO_AD = new TAdError(NO_AD_CODE, "no ad show, set visible gone");

    /**
     * 5003 没有匹配到任何平台
     */
    public static final TAdError NO_PLATFORM = new TAdError(NO_PLATFORM_CODE, "no match a platform.");

    /**
     * 5005 注册view失败
     */
    public static final TAdError REGISTER_VIEW_ERROR = new TAdError(REGISTER_VIEW_ERROR_CODE, "register view error");

    /**
     * 5004
     * 含有敏感内容
     */
    public static final TAdError SENSITIVE_ERROR = new TAdError(SENSITIVE_ERROR_CODE, "Sensitive AD");

    /**
     * 请求超时
     */
    public static final TAdError REQUEST_TIMEOUT = new TAdError(-2, "Request timeout.");

    /**
     * Built from the literal -3 rather than UNEXPECTED_REQUEST_CODE; the instances for -1, -2, -4
     * and -102 also use literals, so each must be kept in step with its constant by hand.
     */
    public static final TAdError UNEXPECTED_REQUEST = new TAdError(-3, "unexpected end of stream on Connection.");

    public static final TAdError ADMEDIA_NO_FILL = new TAdError(-4, "Admedia can not provide ad to this device, please contact the ad manager.");

    /**
     * admob adLoader 为空
     */
    public static final TAdError ADMOB_ADLOADER_IS_NULL = new TAdError(-102, "admob adLoader is null.");

    /**
     * 自身客户端出现的错误
     */
    public static final int SELF_ERROR_CODE = -101;
    /**
     * 当前平台不存在
     */
    public static final int PLATFORM_NOT_EXIT = -103;
    /**
     * StartApp 加载失败错误码
     */
    public static final int STARTAPP_INTER_LOAD＿ERROR_CODE = -105;
    /**
     * StartApp 展示失败错误码
     */
    public static final int STARTAPP_INTER_SHOW＿ERROR_CODE = -104;
    /**
     * ad platform is not exit.
     */
    public static final TAdError PLATFORM_IS_NOT_EXIT = new TAdError(PLATFORM_NOT_EXIT, "ad platform is not exit.");
    /**
     * StartApp could not load an ad.
     */
    public static final TAdError BAD_FILL = new TAdError(STARTAPP_INTER_LOAD＿ERROR_CODE, "StartApp ad load failed");

    /**
     * self广告被过滤
     */
    public static final int SELF_AD_BE_FILTER_CODE = -999;
    public static final TAdError SELF_AD_BE_FILTER = new TAdError(SELF_AD_BE_FILTER_CODE, "self ad be filter");

    /**
     * Both fields are final and set only in the constructor, so a shared static instance such as
     * NO_FILL keeps the same code and message for every caller that receives it.
     */
    private final int mErrorCode;
    private final String mErrorMessage;

    /**
     * Stores the first parameter as the code with no range check; TextUtils.isEmpty treats null as
     * empty, so new TAdError(1000, null) yields code 1000 with message "unknown error".
     */
    public TAdError(int policyError, String str) {
        if(TextUtils.isEmpty(str)){
            str = "unknown error";
        }
        mErrorCode = policyError;
        mErrorMessage = str;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
