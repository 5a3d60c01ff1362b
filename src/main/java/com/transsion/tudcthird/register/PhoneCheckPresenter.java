/*
 * Checks whether a phone number is registered and, if it is not, requests an SMS code through the
 * SDK manager, choosing the register or bind request by operateType. requestSmsCode starts an
 * asynchronous check. Its callback either sends the code, with smsCodeListener reporting the
 * outcome, or sends the view to the third-party login page. Both listeners report to the same
 * view, so the view must stay usable until the callbacks arrive.
 */
package com.transsion.tudcthird.register;

import android.text.TextUtils;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcui.R;

/**
 * 检查手机号是否已注册，未注册时发送注册或绑定的短信验证码
 * */
final class PhoneCheckPresenter implements RegisterPhoneContract.PhonePresenter {

    private RegisterPhoneContract.PhoneView view;
    /**
     * Fixed at construction. The value 2 selects the bind SMS request in requestSmsCode; any other
     * value selects the register request.
     */
    private int operateType;

    PhoneCheckPresenter(RegisterPhoneContract.PhoneView phoneView, int operateType) {
        view = phoneView;
        this.operateType = operateType;
    }

    @Override
    public final void requestSmsCode(final String phone, final String countryCode) {

        // The registration check runs first, and no SMS is requested until its completion callback
        // reports the number as not registered.
        TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(phone, countryCode, new TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener() {
            @Override
            public final void onTudcCheckPhoneNumberIsRegistedCompleled(boolean isResisted) {
                if (!isResisted) {
                    //手机号没有注册，发送短信
                    if (operateType != 2) {
                        TUDCSdkInnerManager.getManager().getSmscodeForRegister(phone, countryCode, smsCodeListener);
                    } else {
                        //绑定tudc账号
                        view.setLoginFlag();
                        // setLoginFlag is called on the view just before the bind request, so the
                        // flag is set even if that request later fails.
                        TUDCSdkInnerManager.getManager().getSmscodeForBind(phone, countryCode, smsCodeListener);
                    }
                } else {
                    //手机号已经注册，跳转到登录页面
                    view.gotoThirdLogin();
                }
            }

            @Override
            public final void onTudcCheckPhoneNumberIsRegistedError(int errorCode, String errorMessage) {
                // 4096 is checked first, so it shows the localized network-unavailable string even
                // when the server also sent a message.
                if (errorCode == 4096) {//无网络

                    view.showToast(view.getContext().getResources().getString(R.string.network_unavailable));
                } else if (errorCode == 111002 || !TextUtils.isEmpty(errorMessage)) {
                    // 111002 is handled even with an empty message. Any other error with an empty
                    // message does nothing.
                    if (errorCode == 111002) {
                        //111002：server返回手机号已经注册
                        view.gotoThirdLogin();
                    } else {
                        view.showToast(errorMessage);
                    }
                }
            }
        });
    }

    /**
     * One listener instance serves both the register and bind requests, so success on either path
     * leads the view to gotoSmsCode.
     */
    private TudcInnerListener.GetTudcSMSCodeListener smsCodeListener = new TudcInnerListener.GetTudcSMSCodeListener() {
        @Override
        public final void onGetTudcSMSCodeSuccess() {
            view.gotoSmsCode();
        }

        @Override
        public final void onGetTudcSMSCodeError(int errorCode, String errorMessage) {
            // Same rule as the other error callback: 4096 gives the localized network-unavailable
            // text, a non-empty message is shown as-is, and an empty message with any other code
            // is dropped with no feedback.
            if (errorCode == 4096) {//无网络
                view.showToast(view.getContext().getString(R.string.network_unavailable));
            } else if (!TextUtils.isEmpty(errorMessage)) {
                view.showToast(errorMessage);
            }
        }
    };

}
