package com.transsion.tudc.core.request.data.response;

/**
 * A successful login, registration or bind: the login ticket and the user id.
 */
public class LoginResponse extends BaseResponse {
    public String tgt;
    public int uid;
}
