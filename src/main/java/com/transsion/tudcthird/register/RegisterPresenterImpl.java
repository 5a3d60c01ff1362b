/*
 * Implements the register presenter by forwarding each View2 action to the SDK manager and turning
 * the asynchronous callbacks into View2 calls. mOperateType is fixed at construction and only
 * affects which SMS code requestSmsCodeForType asks for. Every error callback follows one rule:
 * code 4096 shows the network-unavailable string from the view's context, a non-empty message is
 * shown as-is, and anything else is dropped with no feedback.
 */
package com.transsion.tudcthird.register;

import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.transsion.tudcui.R;

final class RegisterPresenterImpl implements RegisterContract.Presenter {
    /**
     * 1 selects a login SMS code and 2 a bind SMS code, and only when isCheckRegisterd is true.
     */
    private int mOperateType;
    private RegisterContract.View2 view;

    RegisterPresenterImpl(RegisterContract.View2 thirdNumberRegisterActivity, int operateType) {
        this.view = thirdNumberRegisterActivity;
        this.mOperateType = operateType;
    }

    //短信验证码检查
    @Override
    public void verifyRegisterSmsCode(String phone, String countryCode, String smsCode) {
        // The code is always checked through the register-specific SDK method, whatever
        // mOperateType is.
        TUDCSdkInnerManager.getManager().checkSmscodeForRegisterIsLegal(phone, countryCode, smsCode, new TudcInnerListener.TudcCheckVerifyCodeListener() {
            @Override
            public void onCheckVerifyCodeSuccess() {
                view.onCodeVerified();
            }

            @Override
            public void onCheckVerifyCodeError(int errorCode, String errorMessage) {
                if (errorCode == 4096) {// 4096：无网络
                    view.showMessage(view.getContext().getString(R.string.network_unavailable));
                } else if (!TextUtils.isEmpty(errorMessage)) {
                    view.showMessage(errorMessage);
                }
            }
        });

    }

    //获取短信验证码
    @Override
    public void requestSmsCodeForType(String number, String countryCode, final boolean isCheckRegisterd) {
        // A new listener is built on each call, so each request reports only through its own
        // onCodeSent or showMessage.
        TudcInnerListener.GetTudcSMSCodeListener smsCodeListener = new TudcInnerListener.GetTudcSMSCodeListener() {
            @Override
            public void onGetTudcSMSCodeSuccess() {
                view.onCodeSent();
            }

            @Override
            public void onGetTudcSMSCodeError(int errorCode, String errorMessage) {
                if (errorCode == 4096) {// 4096：无网络
                    view.showMessage(view.getContext().getString(R.string.network_unavailable));
                } else if (!TextUtils.isEmpty(errorMessage)) {
                    view.showMessage(errorMessage);
                }
            }
        };
        // If isCheckRegisterd is true and mOperateType is neither 1 nor 2, no request is sent and
        // the view never hears back. If isCheckRegisterd is false, the register code is requested
        // whatever the type.
        if (isCheckRegisterd) {
            if (mOperateType == 1) {// 1：登录验证码
                TUDCSdkInnerManager.getManager().getSmscodeForLogin(number, countryCode, smsCodeListener);
            } else if (mOperateType == 2) {// 2：绑定验证码
                TUDCSdkInnerManager.getManager().getSmscodeForBind(number, countryCode, smsCodeListener);
            }

        } else {
            TUDCSdkInnerManager.getManager().getSmscodeForRegister(number, countryCode, smsCodeListener);
        }

    }

    @Override
    public void loginThirdParty(TUDCLoginParam param) {
        TUDCSdkInnerManager.getManager().ThirdPardloginVerifyPhoneBySmscode(param,
                new TudcInnerListener.TudcLoginListener() {
                    @Override
                    public void onTudcLoginSuccess(String tudcId, String apiToken, String oauthToken) {
                        // The fixed tip is shown before onSuccess, so the view gets showMessage
                        // first and then onSuccess. The tudcId and tokens passed to this callback
                        // are not used.
                        String tip = "第三方帐号(google,twitter,facebook)登录成功";
                        view.showMessage(tip);
                        view.onSuccess();
                    }

                    @Override
                    public void onTudcLoginError(int errorCode, String errorMsg) {
                        if (errorCode == 4096) {// 4096：无网络
                            view.showMessage(view.getContext().getString(R.string.network_unavailable));
                        } else if (!TextUtils.isEmpty(errorMsg)) {
                            view.showMessage(errorMsg);
                        }
                    }
                });
    }

    @Override
    public void bindThirdParty(TudcBindParam tudcBindParam) {
        // On success the returned tudcId and tokens are ignored and only onSuccess is called, with
        // no message, unlike loginThirdParty.
        TUDCSdkInnerManager.getManager().thirdAccountbindPhoneToTUDC(tudcBindParam, new TudcInnerListener.OnThirdAccountBindToPhoneListener() {
            @Override
            public void onThirdAccountBindToPhoneSuccess(String tudcId, String apitoken, String oauth) {
                view.onSuccess();
            }

            @Override
            public void onThirdAccountBindToPhoneError(int errorCode, String errorMsg) {
                if (errorCode == 4096) {// 4096：无网络
                    view.showMessage(view.getContext().getString(R.string.network_unavailable));
                } else if (!TextUtils.isEmpty(errorMsg)) {
                    view.showMessage(errorMsg);
                }
            }
        });
    }
}
