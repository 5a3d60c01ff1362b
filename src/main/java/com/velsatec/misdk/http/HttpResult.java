/*
 * Carries one request's outcome to HttpHelper's handler: an error code, a status, a message, a
 * parsed result object and the callback to notify.
 */
package com.velsatec.misdk.http;

/**
 * Http返回结果
 *
 */
public class HttpResult {
    /**
     * HttpHelper's handler matches Message.what against this value to deliver the result.
     */
    public static final int MSG_HTTP_RESULT = 3743829;

    /**
     * EN_OK is 0 and every failure code is negative, so a negative mErrorNo means failure.
     */
    public static final int EN_OK = 0;
    public static final int EN_NULL_RESPONSE = -1;
    public static final int EN_ERROR = -2;//未知错误
    public static final int EN_JSON_ERROR = -3;
    public static final int EN_NULL_CONTENT = -4;
    public static final int EN_SEVER_ERROR = -5;//服务端错误
    public static final int EN_DOWNLOAD_ERROR = -6;
    public static final int EN_NO_NETWORK = -7;
    public static final int EN_LOGOUT = -8;
    public static final int EN_NETWORK_SWITCH = -9;
    public static final int EN_TOKEN_ERROR = -10;//获取token失败

    public int mErrorNo = EN_OK;

    private int status;
    private String mMessage;
    private Object mResultObject;

    /**
     * HttpHelper's handler reads this field; when it is null, the result is not delivered.
     */
    public HttpCallback mHttpCallback;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public Object getResultObject() {
        return mResultObject;
    }

    public HttpResult setResultObject(Object resultObject) {
        this.mResultObject = resultObject;
        return this;
    }

    public HttpResult() {

    }
}
