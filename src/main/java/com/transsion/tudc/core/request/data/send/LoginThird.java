package com.transsion.tudc.core.request.data.send;

/**
 * A sign-in through a third party; type 6 Google (with email), 7 Facebook, 8 Twitter (with the
 * token secret).
 */
public class LoginThird extends BaseData {
    public int type;
    public String openid;
    public String email;
    public String token;
    public String secret;

    public LoginThird(int type, String openid, String email, String token, String secret) {
        this.type = type;
        this.openid = openid;
        this.email = email;
        this.token = token;
        this.secret = secret;
    }
}
