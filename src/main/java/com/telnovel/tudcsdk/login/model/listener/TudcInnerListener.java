/*
 * Groups the callback interfaces that the login models use to return results of TUDC account
 * operations. These cover login, registration and registration checks, SMS and email codes,
 * password checks and changes, session tickets, file upload, third-party binding, logout, profiles
 * and phone binding. Most interfaces pair one success method with one error method that carries an
 * int code and a message; a few add a cancel or progress call. In the shown code, UserSt calls
 * TudcGetUserStListener, and TwitterLoginModel implements TudcLoginListener inline.
 */
package com.telnovel.tudcsdk.login.model.listener;

import com.telnovel.tudcsdk.internal.bean.BindInfo;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;

import java.util.HashMap;

public class TudcInnerListener {

    /**
     * TwitterLoginModel relays onTudcLoginSuccess to TwitterLoginSuccess and onTudcLoginError to
     * TwitterLoginFail, passing the same arguments in the same order.
     */
    public interface TudcLoginListener{
        public void onTudcLoginSuccess(String tudc_st, String name, String userId);
        public void onTudcLoginError(int i, String msg);
    }

    /**
     * Note the success arguments: the user id comes before the name, unlike TudcLoginListener.
     */
    public interface TudcRegisterListener{
        public void onTudcRegisterSuccess(String tudc_st, String userId, String Name);
        public void onTudcRegisterCodeError(int i, String msg);
    }

    /**
     * Completion carries whether the email is registered; a failed check goes to the error method
     * instead.
     */
    public interface TudcCheckEmailIsRegistedListener{
        public void onTudcCheckEmailIsRegistedCompleled(boolean registed);
        public void onTudcCheckEmailIsRegistedError(int i, String msg);
    }

    public interface TudcCheckPhoneNumberIsRegistedListener{
        public void onTudcCheckPhoneNumberIsRegistedCompleled(boolean registed);
        public void onTudcCheckPhoneNumberIsRegistedError(int i, String msg);
    }

    public interface TudcCheckPhoneNumberVerifyListener{
        public void onTudcCheckPhoneNumberVerifyCodeSuccess();
        public void onTudcCheckPhoneNumberVerifyCodeError(int i, String msg);
    }

    public interface GetTudcSMSCodeListener{
        public void onGetTudcSMSCodeSuccess();
        public void onGetTudcSMSCodeError(int i, String msg);

    }

    public interface TudcCheckVerifyCodeListener{
        public void onCheckVerifyCodeSuccess();
        public void onCheckVerifyCodeError(int i, String msg);
    }

    public interface TudcCheckVerifyEmailCodeListener{
        public void onCheckVerifyEmailCodeSuccess();
        public void onCheckVerifyEmailCodeError(int i, String msg);
    }

    public interface TudcPasswordVerifyListener{
        public void onPasswordVerifySuccess();
        public void onPasswordVerifyError(int i, String msg);
    }

    public interface TudcPasswordModifyListener{
        public void onPasswordModifySuccess();
        public void onPasswordModifyError(int i, String msg);
    }

    public interface TudcPasswordResetListener{
        public void onPasswordResetCompleled();
        public void onPasswordResetError(int i, String msg);
    }

    /**
     * Called by UserSt. Success gets the st, nickname and avatar fields of the reply, and any of
     * them may be empty if parsing failed. Error gets the core's code, or -2 or 4100 taken
     * straight from the return value of the request call.
     */
    public interface TudcGetUserStListener{
        public void onTudcGetUserStSuccess(String st, String nickname, String avatar);
        public void onTudcGetUserStError(int errorCode,String msg);
    }

    public interface GetTudcEmaiCodeListener{
        public void onGetTudcEmaiCodeCompleled();
        public void onGetTudcEmaiCodeError(int i, String msg);
    }

    /**
     * Besides completion with a URL and an error, this interface adds a progress call with an
     * object and an int.
     */
    public interface OnFileUpLoadListener{
        public void onFileUpLoadCompleled(String url);
        public void onFileUpLoadError(int i, String msg);
        public void onProgress(Object object,int ps);
    }

    public interface OnResetPasswordListener{
        public void resetSuccess();
        public void resetFail(int i, String msg);
    }

    public interface ThirdPartyRelatedTudcListener{
        public void onThirdPartyRelatedTudcCompleled(boolean related);
        public void onThirdPartyRelatedTudcdError(int i, String msg);
    }

    public interface ThirdPartyAuthTudcListener{
        public void onThirdPartyAuthTudcSuccess();
        public void onThirdPartyAuthTudcdError(int i, String msg);
    }

    /**
     * Completion carries the related flag together with a session ticket and an openid.
     */
    public interface ThirdPartyRelatedPhoneNumberListener{
        public void onThirdPartyRelatedPhoneNumberCompleled(boolean related, String st, String openid);
        public void onThirdPartyRelatedPhoneNumberError(int i, String msg);
    }

    public interface ThirdpartyGetStByTokenTudcListener{
        public void onTudcGetStByTokenSuccess(String st);
        public void onTudcGetStByTokenError(int i, String msg);
    }

    public interface OnThirdAccountBindToPhoneListener{
        public void onThirdAccountBindToPhoneSuccess(String st, String openId, String nickname);
        public void onThirdAccountBindToPhoneError(int i, String msg);
    }

    public interface OnLogoutTudcListener{
        public void onLogoutSuccess();
        public void onLogoutFail(int errorCode,String msg);
}

    /**
     * Three outcomes: success with a ticket, failure with a code and message, or a cancel with no
     * arguments.
     */
    public interface HiAccountLoginListener {
        public void hiAccountLoginSuccess(String tudc_st);
        public void hiAccountLoginFail(int i, String msg);
        public void hiAccountLoginCancel();
    }

    /**
     * Unlike HiAccountLoginListener, this cancel callback carries an int, and success carries an
     * openid rather than a ticket.
     */
    public interface TudcAuthorizeLoginListener{
        public void tudcAuthorizeLoginSuccess(String Openid);
        public void tudcAuthorizeLoginFail(int i, String msg);
        public void tudcAuthorizeLoginCancel(int i);
    }

    public interface OnLoginBySharedTgtListener {
        public void onLoginSuccess(String s, String openid, String login_name);
        public void onLoginFail(int errorCode,String msg);
        public void onCancel(int i);
    }

    /**
     * This is the only interface here without an error method. The map is a raw HashMap, so
     * whoever fills it sets its key and value types.
     */
    public interface GetCountryCodeListener{
        public void onGetCountryCodeCompleted(HashMap map);
    }

    public interface GetProfileListener{
        public void onGetProfileSuccess(TUDCUserProfiles tUDCUserProfiles);
        public void onGetProfileError(int i,String msg);
    }

    public interface GetTudcBindInfoListener{
        public void onGetTudcBindInfoCompleled(BindInfo bindInfo);
        public void onGetTudcBindInfoError(int i,String s);
    }

    /**
     * Success returns a session ticket and a TUDC id, unlike ChangeOrBindPhoneListener below,
     * whose success takes no arguments.
     */
    public interface ChangeOrBindForValidateListener{
        void onChangeOrBindForValidateSuccess(String st, String tudcId);
        void onChangeOrBindForValidateError(int i,String s);
    }

    public interface ChangeOrBindPhoneListener{
        void onChangeOrBindPhoneSuccess();
        void onChangeOrBindPhoneError(int i,String s);
    }

    public interface UpdateProfileListener{
        public void  onUpdateProfileSuccess();
        public void  onUpdateProfileError(int i,String msg);
    }

}
