package com.transsion.tudcthird.ui.view;

import android.content.Context;

/**
 * The password screen as ChangePasswordPresenter reports to it: one call per finished step, or
 * onError with the failing code and message.
 */
public interface ChangePasswordView {

    void onPhoneRegistered();

    void onVerifyCodeSent();

    void onVerifyCodeChecked();

    void onPasswordReset();

    void onPasswordVerified();

    void onPasswordChanged();

    void onError(int code, String errMsg);

    Context getViewContext();
}
