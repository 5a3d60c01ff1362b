/*
 * Submits a registration to the SDK manager and reports the outcome to the password view. The
 * third-party or phone-only call is chosen by the type fixed at construction. Success sends the
 * view to login. Errors show the network-unavailable string for 4096, or the server message when
 * it is non-empty.
 */
package com.transsion.tudcthird.register;

import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcui.R;
import com.transsion.testing.TestConfig;

final class RegisterRequester {

    private RegisterPasswordContract.PasswordView mView;
    private int mRegisterType;// 1：三方账号注册，其他：手机号注册

    RegisterRequester(RegisterPasswordContract.PasswordView thirdNumberRegisterActivity, int registerType) {
        mView = thirdNumberRegisterActivity;
        mRegisterType = registerType;
    }

    /**
     * thirdPartParam is passed on only when mRegisterType is 1. The phone path never reads it, so
     * null has no effect there.
     */
    public final void register(String phone, String smsCode, String password, String captcha, ThirdPartParam thirdPartParam) {

        TudcInnerListener.TudcRegisterListener listener = new TudcInnerListener.TudcRegisterListener() {
            @Override
            public final void onTudcRegisterSuccess(String tudcId, String apiToken, String userName) {
                mView.gotoLogin();
            }

            @Override
            public final void onTudcRegisterCodeError(int errorCode, String errorMessage) {
                if (errorCode == 4096) {// 4096：无网络
                    mView.showToast(mView.getContext().getString(R.string.network_unavailable));
                } else if (!TextUtils.isEmpty(errorMessage)) {
                    mView.showToast(errorMessage);
                }
            }
        };

        if (mRegisterType == 1) {
            // Both branches pass TestConfig.getTestValue() alongside the user's inputs and share
            // the same listener, so the view reacts the same way whichever call was made.
            TUDCSdkInnerManager.getManager().registerByThirdPard(phone, smsCode, password, captcha
                    , TestConfig.getTestValue(), thirdPartParam, listener);
        } else {
            TUDCSdkInnerManager.getManager().registerByPhone(phone, smsCode, password, captcha, TestConfig.getTestValue(), listener);
        }
    }
}
