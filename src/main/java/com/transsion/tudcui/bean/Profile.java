/*
 * A plain, serializable holder for one account profile: open id, nickname, sex, avatar, birthdate,
 * country, state, city, phone, country code and email, each with a getter and a setter. A profile
 * is derived from another one through the copy constructor or clone, which copy all eleven fields
 * in one step. Nothing is checked or normalised on the way in, so any string field may be null and
 * the open id may be 0 when unset.
 */
package com.transsion.tudcui.bean;

import java.io.Serializable;

/**
 * The account profile as the screens and the app see it. It is kept in the "TUDC" preferences
 * under "PROFILE", so it stays Serializable.
 */
public class Profile implements Serializable {
    /**
     * Fixed at 1 so that stored copies keep deserializing while the fields stay compatible; an
     * incompatible change to the fields makes earlier stored profiles unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a profile that was never filled reports 0 here rather than null.
     */
    private long openid;
    private String nickname;
    private String sex;
    private String avatar;
    private String birthdate;
    private String country;
    private String state;
    private String city;
    private String phone;
    private String cc;
    private String email;

    public Profile() {
    }

    /**
     * Throws NullPointerException when profile is null, because clone reads its fields directly.
     */
    public Profile(Profile profile) {
        clone(profile);
    }

    /**
     * Copies every field of profile into this one.
     */
    public void clone(Profile profile) {
        // Reads the fields directly instead of through getters, so a subclass that overrides a
        // getter does not change what is copied; the strings themselves are shared with the
        // source.
        openid = profile.openid;
        nickname = profile.nickname;
        sex = profile.sex;
        avatar = profile.avatar;
        birthdate = profile.birthdate;
        country = profile.country;
        state = profile.state;
        city = profile.city;
        phone = profile.phone;
        cc = profile.cc;
        email = profile.email;
    }

    public long getOpenid() {
        return openid;
    }

    public void setOpenid(long openid) {
        this.openid = openid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCc() {
        return cc;
    }

    public void setCc(String cc) {
        this.cc = cc;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
