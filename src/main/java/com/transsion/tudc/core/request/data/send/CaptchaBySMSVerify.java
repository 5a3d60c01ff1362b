/*
 * Body for checking an SMS captcha: phone, cc, captcha and a type number; the constructor takes
 * phone before cc, unlike CaptchaBySMS.
 */
package com.transsion.tudc.core.request.data.send;

public class CaptchaBySMSVerify extends BaseData {
    public String phone;
    public String cc;
    public String captcha;
    public int type;

    public CaptchaBySMSVerify(String phone, String cc, String captcha, int type) {
        this.phone = phone;
        this.cc = cc;
        this.captcha = captcha;
        this.type = type;
    }
}
