/*
 * Bind body carrying a Twitter openid, token and secret, and the app id, channel and ticket.
 */
package com.transsion.tudc.core.request.data.send;

public class BindTwitter extends BaseData {
    public String openid;
    public String token;
    public String secret;

    public BindTwitter(String openid, String token, String secret) {
        this.openid = openid;
        this.token = token;
        this.secret = secret;
    }
}
