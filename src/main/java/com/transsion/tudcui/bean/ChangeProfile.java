package com.transsion.tudcui.bean;

/**
 * The editable part of a Profile, in the shape the profile edit request is built from; it is sent
 * as JSON, so the field names are the request's.
 */
public class ChangeProfile {
    private long openid;
    private String nickname;
    private String sex;
    private String avatar;
    private String birthdate;
    private String country;
    private String state;
    private String city;
    private String cc;

    public void clone(Profile profile) {
        openid = profile.getOpenid();
        nickname = profile.getNickname();
        sex = profile.getSex();
        avatar = profile.getAvatar();
        birthdate = profile.getBirthdate();
        country = profile.getCountry();
        state = profile.getState();
        city = profile.getCity();
        cc = profile.getCc();
    }
}
