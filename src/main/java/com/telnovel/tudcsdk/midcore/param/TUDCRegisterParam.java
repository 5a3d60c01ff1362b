package com.telnovel.tudcsdk.midcore.param;

/**
 * Registration by phone: the number, its country code, the password and the SMS captcha.
 */
public class TUDCRegisterParam {
    public String phone;
    public String cc;
    public String password;
    public String captcha;
}
