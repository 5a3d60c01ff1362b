/*
 * Both checks report through the same listener type. The SMS form takes cc and phone, and the
 * email form takes one address.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for checking an SMS or email code.
 */
public interface ICheckVerifyCodeModel {
    void checkVerifySmsCode(String cc, String phone, String verifyCode, int type, Object userData, TudcInnerListener.TudcCheckVerifyCodeListener listener);

    void checkVerifyEmailCode(String email, String verifyCode, int type, Object userData, TudcInnerListener.TudcCheckVerifyCodeListener listener);
}
