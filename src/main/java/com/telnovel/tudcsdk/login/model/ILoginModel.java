package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

/**
 * Model for the TUDC login; loginType is LoginModel.NORMAL_LOGIN, VERIFY_IDENTIDY or
 * CHECK_BIND_PHONE.
 */
public interface ILoginModel {
    int login(TUDCLoginParam param, int loginType, Object user_data, TudcInnerListener.TudcLoginListener listener);
}
