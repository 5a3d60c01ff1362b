package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for asking whether an email or phone is registered.
 */
public interface ICheckAccountIsExistModel {
    void tudcCheckEmailIsRegisted(String email, Object userData, TudcInnerListener.TudcCheckEmailIsRegistedListener listener);

    void tudcCheckPhoneNumberIsRegisted(String phone, String cc, Object userData, TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener listener);
}
