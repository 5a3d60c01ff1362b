package com.telnovel.tudcsdk.internal.bean;

/**
 * A phone to bind, with its SMS captcha; bindType 1001 binds a phone.
 */
public class TudcBindParam {
    public String phone;
    public String captcha;
    public String cc;
    public int bindType;

    public TudcBindParam(String phone, String captcha, String cc, int bindType) {
        this.phone = phone;
        this.captcha = captcha;
        this.cc = cc;
        this.bindType = bindType;
    }
}
