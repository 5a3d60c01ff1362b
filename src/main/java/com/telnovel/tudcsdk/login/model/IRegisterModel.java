package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for registering by phone; regType 1 also binds the third-party account in thirdPartParam.
 */
public interface IRegisterModel {
    void tudcRegisterByPhone(int regType, String phone, String pass, String nickname, Object extra1, Object extra2,
                             String cc, String vcode, ThirdPartParam thirdPartParam, Object userData,
                             TudcInnerListener.TudcRegisterListener listener);
}
