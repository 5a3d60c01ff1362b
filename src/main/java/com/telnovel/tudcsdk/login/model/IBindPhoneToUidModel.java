package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

/**
 * Model for binding a phone to an account signed in through a third party.
 */
public interface IBindPhoneToUidModel {
    void TUDCBindPhoneToUid(TUDCLoginParam tudcLoginParam, Object userData, TudcInnerListener.OnThirdAccountBindToPhoneListener listener);
}
