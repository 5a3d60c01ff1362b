package com.transsion.tudc.core.request.data.response;

/**
 * Every reply carries code (0 = success) and msg.
 */
public class BaseResponse {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }
}
