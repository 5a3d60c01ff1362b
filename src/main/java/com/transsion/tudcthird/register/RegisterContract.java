/*
 * Pairs the view and presenter interfaces for the SMS-code and third-party login or bind flow.
 * RegisterPresenterImpl drives View2 from SDK callbacks.
 */
package com.transsion.tudcthird.register;

import com.telnovel.tudcsdk.internal.bean.TudcBindParam;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.transsion.tudcthird.base.ContextProvider;

final class RegisterContract {

    interface View2 extends ContextProvider<Presenter> {

        void onSuccess();

        void showMessage(String msg);

        void onCodeVerified();

        void onCodeSent();
    }

    interface Presenter {

        void verifyRegisterSmsCode(String phone, String countryCode, String smsCode);

        /**
         * When isCheckRegisterd is true, the request is chosen by the presenter's operate type.
         * When it is false, a register code is requested.
         */
        void requestSmsCodeForType(String number, String countryCode, boolean isCheckRegisterd);

        void loginThirdParty(TUDCLoginParam param);

        void bindThirdParty(TudcBindParam tudcBindParam);
    }
}
