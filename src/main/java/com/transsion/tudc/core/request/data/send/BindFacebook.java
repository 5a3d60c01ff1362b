/*
 * Bind body with a Facebook openid and token, plus app id, channel and ticket.
 */
package com.transsion.tudc.core.request.data.send;

public class BindFacebook extends BaseData {
    public String openid;
    public String token;

    public BindFacebook(String openid, String token) {
        this.openid = openid;
        this.token = token;
    }
}
