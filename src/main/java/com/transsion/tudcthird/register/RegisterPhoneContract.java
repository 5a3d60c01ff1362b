/*
 * Contract between the phone entry screen and its presenter: the presenter receives the phone and
 * country code, then drives the view's navigation callbacks.
 */
package com.transsion.tudcthird.register;

import com.transsion.tudcthird.base.ContextProvider;

final class RegisterPhoneContract {

    interface PhoneView extends ContextProvider<PhonePresenter> {
        void showToast(String message);
        void gotoThirdLogin();
        void gotoSmsCode();
        void setLoginFlag();
    }

    interface PhonePresenter {
        void requestSmsCode(String phone, String countryCode);

    }

}
