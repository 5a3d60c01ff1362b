/*
 * Body naming the account by openid, with an st string alongside.
 */
package com.transsion.tudc.core.request.data.send;

public class ProfileGet extends BaseData {
    public String openid;
    public String st;

    public ProfileGet(String openid, String st) {
        this.openid = openid;
        this.st = st;
    }
}
