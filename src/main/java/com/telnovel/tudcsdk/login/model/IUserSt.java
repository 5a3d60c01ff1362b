package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for the service ticket (st) of the signed-in user.
 */
public interface IUserSt {
    void getUserSt(Object userData, TudcInnerListener.TudcGetUserStListener listener);
}
