package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

/**
 * Model for binding or changing the phone of the signed-in account.
 */
public interface IChangePhoneModel {
    void TUDCBindPhoneToUid(TUDCLoginParam tudcLoginParam, Object userData, TudcInnerListener.ChangeOrBindPhoneListener listener);
}
