/*
 * Bind body with a Google openid, email and token; the inherited fields come from BaseData's
 * constructor.
 */
package com.transsion.tudc.core.request.data.send;

public class BindGoogle extends BaseData {
    public String openid;
    public String email;
    public String token;

    public BindGoogle(String openid, String email, String token) {
        this.openid = openid;
        this.email = email;
        this.token = token;
    }
}
