package com.transsion.tudc.core.request.data.send;

/**
 * Password verify (password), modify (old_password, password) and reset (type 3 phone with cc or
 * 2 email as account, the captcha sent to it, and the new password).
 */
public class Password extends BaseData {
    public int type;
    public String cc;
    public String account;
    public String captcha;
    public String old_password;
    public String password;
}
