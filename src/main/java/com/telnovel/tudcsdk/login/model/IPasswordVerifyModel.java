package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for checking the password of the signed-in account.
 */
public interface IPasswordVerifyModel {
    void passwordVerify(String password, Object userData, TudcInnerListener.TudcPasswordVerifyListener listener);
}
