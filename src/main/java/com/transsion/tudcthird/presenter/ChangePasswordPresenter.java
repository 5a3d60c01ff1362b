/*
 * Each public step makes one call on TUDCSdkInnerManager.getManager() and answers through an
 * anonymous listener. Every success callback maps onto one ChangePasswordView method, and every
 * error callback goes to error. The view is fetched again when each answer arrives, not when the
 * call starts, because the screen may have detached in between. The presenter keeps no state
 * between steps: the screen must pass phone, cc and code again each time. The orders check, send,
 * verify, reset and verify password, change are not enforced here.
 */
package com.transsion.tudcthird.presenter;

import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.transsion.tudcthird.ui.view.ChangePasswordView;
import com.transsion.tudcui.TudcInternal;

/**
 * Runs the steps of the password screen on the SDK: phone check, reset code, code check and reset
 * for a forgotten password; current password check and change for a signed-in account. Results
 * go to the attached view, and are dropped once it is detached.
 */
public final class ChangePasswordPresenter extends BasePresenter<ChangePasswordView> {

    /** Error code of a phone number that has no account. */
    public static final int PHONE_NOT_REGISTERED = 112003;

    /**
     * A number without an account is not an SDK error: it comes back as registed false and is
     * turned into onError with PHONE_NOT_REGISTERED.
     */
    public void checkPhoneRegistered(String phone, String cc) {
        TUDCSdkInnerManager.getManager().checkPhoneNumberIsRegisted(phone, cc,
                new TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener() {
                    @Override
                    public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean registed) {
                        ChangePasswordView view = getView();
                        if (view == null) {
                            return;
                        }
                        if (registed) {
                            view.onPhoneRegistered();
                        } else {
                            // The message is empty, so the view must build its own text for this
                            // code.
                            view.onError(PHONE_NOT_REGISTERED, "");
                        }
                    }

                    @Override
                    public void onTudcCheckPhoneNumberIsRegistedError(int code, String msg) {
                        // Errors of the check itself keep the SDK's own code and message.
                        error(code, msg);
                    }
                });
    }

    /**
     * Asks the SDK to send the forgotten-password SMS code to phone with cc.
     */
    public void sendVerifyCode(String phone, String cc) {
        TUDCSdkInnerManager.getManager().getSmscodeforForgotPassword(phone, cc,
                new TudcInnerListener.GetTudcSMSCodeListener() {
                    @Override
                    public void onGetTudcSMSCodeSuccess() {
                        ChangePasswordView view = getView();
                        if (view != null) {
                            view.onVerifyCodeSent();
                        }
                    }

                    @Override
                    public void onGetTudcSMSCodeError(int code, String msg) {
                        error(code, msg);
                    }
                });
    }

    /**
     * Inside the error callback the name code means the int error code, shadowing this method's
     * String code.
     */
    public void checkVerifyCode(String phone, String cc, String code) {
        TUDCSdkInnerManager.getManager().checkSmscodeForForgotPassword(phone, cc, code,
                new TudcInnerListener.TudcCheckVerifyCodeListener() {
                    @Override
                    public void onCheckVerifyCodeSuccess() {
                        ChangePasswordView view = getView();
                        if (view != null) {
                            view.onVerifyCodeChecked();
                        }
                    }

                    @Override
                    public void onCheckVerifyCodeError(int code, String msg) {
                        error(code, msg);
                    }
                });
    }

    public void resetPassword(String phone, String cc, String password, String code) {
        // The SDK takes code before password, the reverse of this method's own parameter order;
        // swapping them here would send the password as the captcha.
        TUDCSdkInnerManager.getManager().resetPassWordByPhone(phone, cc, code, password,
                new TudcInnerListener.TudcPasswordResetListener() {
                    @Override
                    public void onPasswordResetCompleled() {
                        ChangePasswordView view = getView();
                        if (view != null) {
                            view.onPasswordReset();
                        }
                    }

                    @Override
                    public void onPasswordResetError(int code, String msg) {
                        error(code, msg);
                    }
                });
    }

    public void verifyPassword(String password) {
        TUDCSdkInnerManager.getManager().passwordVerifyForResetPassword(password,
                new TudcInnerListener.TudcPasswordVerifyListener() {
                    @Override
                    public void onPasswordVerifySuccess() {
                        ChangePasswordView view = getView();
                        if (view != null) {
                            view.onPasswordVerified();
                        }
                    }

                    @Override
                    public void onPasswordVerifyError(int code, String msg) {
                        error(code, msg);
                    }
                });
    }

    public void changePassword(String oldPassword, String newPassword) {
        TUDCSdkInnerManager.getManager().modifyPassword(oldPassword, newPassword,
                new TudcInnerListener.TudcPasswordModifyListener() {
                    @Override
                    public void onPasswordModifySuccess() {
                        ChangePasswordView view = getView();
                        if (view != null) {
                            view.onPasswordChanged();
                        }
                    }

                    @Override
                    public void onPasswordModifyError(int code, String msg) {
                        error(code, msg);
                    }
                });
    }

    /**
     * Signs the account out, as after any password change.
     */
    public void logout() {
        // Nothing in this class calls logout after onPasswordReset or onPasswordChanged, so the
        // screen has to.
        TudcInternal.logout();
    }

    /**
     * Single error path for all six steps, so a change to how errors reach the view is made here
     * once.
     */
    private void error(int code, String msg) {
        ChangePasswordView view = getView();
        if (view != null) {
            view.onError(code, msg);
        }
    }
}
