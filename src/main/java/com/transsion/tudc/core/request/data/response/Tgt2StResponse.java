package com.transsion.tudc.core.request.data.response;

/**
 * A service ticket with the account's nickname and avatar.
 */
public class Tgt2StResponse extends BaseResponse {
    public String st;
    public String nickname;
    public String avatar;
}
