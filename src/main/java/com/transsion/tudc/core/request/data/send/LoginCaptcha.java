/*
 * Captcha login body: cc, phone and the captcha, each stored as passed, with the inherited fields.
 */
package com.transsion.tudc.core.request.data.send;

public class LoginCaptcha extends BaseData {
    public String cc;
    public String phone;
    public String captcha;

    public LoginCaptcha(String cc, String phone, String captcha) {
        this.cc = cc;
        this.phone = phone;
        this.captcha = captcha;
    }
}
