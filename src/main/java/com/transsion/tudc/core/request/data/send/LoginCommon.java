package com.transsion.tudc.core.request.data.send;

/**
 * type says what account is: 1 user name, 2 email, 3 phone (with cc).
 */
public class LoginCommon extends BaseData {
    public int type;
    public String cc;
    public String account;
    public String password;

    public LoginCommon(int type, String cc, String account, String password) {
        this.type = type;
        this.cc = cc;
        this.account = account;
        this.password = password;
    }
}
