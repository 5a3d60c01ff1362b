package com.transsion.tudc.core.request.data.send;

/**
 * The editable profile fields, as TUDCUserProfiles.toJsonStr writes them, with the account's
 * openid.
 */
public class Profile extends BaseData {
    public long openid;
    public String nickname;
    public String avatar;
    public String birthdate;
    public String country;
    public String state;
    public String city;
    public String sex;
    public String cc;

    public void setOpenid(long openid) {
        this.openid = openid;
    }
}
