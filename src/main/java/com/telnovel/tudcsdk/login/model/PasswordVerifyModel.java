/*
 * Verifies the signed-in account's password by handing the call to a FindPwModel that is created
 * on first use and then reused.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Checks the password of the signed-in account through FindPwModel (result 24).
 */
public class PasswordVerifyModel implements IPasswordVerifyModel {
    private IFindPwModel mFindPwModel;

    @Override
    public void passwordVerify(String password, Object userData, TudcInnerListener.TudcPasswordVerifyListener listener) {
        if (mFindPwModel == null) {
            mFindPwModel = new FindPwModel();
        }
        // Passes null as the tuid and userData in the upCompanyId slot, and forwards the listener
        // unchanged.
        mFindPwModel.onPasswordVerify(password, null, userData, listener);
    }
}
