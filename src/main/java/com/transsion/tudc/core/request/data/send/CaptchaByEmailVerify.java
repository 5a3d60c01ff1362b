/*
 * Body for checking an emailed captcha: the email address, the captcha itself and a type number.
 */
package com.transsion.tudc.core.request.data.send;

public class CaptchaByEmailVerify extends BaseData {
    public String email;
    public String captcha;
    public int type;

    public CaptchaByEmailVerify(String email, String captcha, int type) {
        this.email = email;
        this.captcha = captcha;
        this.type = type;
    }
}
