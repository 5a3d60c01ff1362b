package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for sending an SMS code; purpose is 1 register, 2 login, 3 forgot password, 4 bind.
 */
public interface IGetVerifyCodeModel {
    void getSmsCode(String phone, String areaCode, int purpose, Object extra, TudcInnerListener.GetTudcSMSCodeListener listener);
}
