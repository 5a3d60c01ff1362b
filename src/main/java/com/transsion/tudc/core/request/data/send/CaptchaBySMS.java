package com.transsion.tudc.core.request.data.send;

/**
 * type is the purpose of the code: 1 register, 2 login, 3 forgot password, 4 bind.
 */
public class CaptchaBySMS extends BaseData {
    public int type;
    public String cc;
    public String phone;

    public CaptchaBySMS(int type, String cc, String phone) {
        this.type = type;
        this.cc = cc;
        this.phone = phone;
    }
}
