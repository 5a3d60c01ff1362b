package com.transsion.tudc.core.request.data.send;

/**
 * type is the purpose of the code: 1 register, 2 login, 3 forgot password, 4 bind.
 */
public class CaptchaByEmail extends BaseData {
    public int type;
    public String email;

    public CaptchaByEmail(int type, String email) {
        this.type = type;
        this.email = email;
    }
}
