/*
 * Registration body: phone, password and captcha in that constructor order; it has no cc field of
 * its own.
 */
package com.transsion.tudc.core.request.data.send;

public class PhoneRegister extends BaseData {
    public String phone;
    public String password;
    public String captcha;

    public PhoneRegister(String phone, String password, String captcha) {
        this.phone = phone;
        this.password = password;
        this.captcha = captcha;
    }
}
