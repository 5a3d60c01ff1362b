/*
 * Declares the password flows: requesting an email code, checking an SMS or email code, resetting
 * a password with a code, and changing or verifying a password for a tuid. Each call takes an
 * upCompanyId object and answers through its own listener type.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;

/**
 * Model for password retrieval, reset, verification and change.
 */
public interface IFindPwModel {
    void getEmailCode(String email, String tuid, int code_type, String google_token, Object upCompanyId, TudcInnerListener.GetTudcEmaiCodeListener listener);

    void onCheckVerifyCode(String phone, String cc, String code, String google_token, int search_type, Object upCompanyId, TudcInnerListener.TudcCheckVerifyCodeListener listener);

    void onCheckVerifyEmailCode(String tuid, String email, String code, int checkType, Object upCompanyId, TudcInnerListener.TudcCheckVerifyEmailCodeListener listener);

    void onSetupPassword(String phone, String cc, String password, String code, int codetype, String google_token, Object upCompanyId, TudcInnerListener.TudcPasswordResetListener listener);

    void onPasswordModify(String newPassword, String oldPassword, String tuid, Object upCompanyId, TudcInnerListener.TudcPasswordModifyListener listener);

    /**
     * PasswordVerifyModel calls this with a null tuid for the signed-in account.
     */
    void onPasswordVerify(String password, String tuid, Object upCompanyId, TudcInnerListener.TudcPasswordVerifyListener listener);
}
