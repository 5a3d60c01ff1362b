package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for the phone and email bound to the signed-in account.
 */
public interface IGetBindInfoModel {
    void getBindInfo(Object upCompanyId, TudcInnerListener.GetTudcBindInfoListener listener);
}
