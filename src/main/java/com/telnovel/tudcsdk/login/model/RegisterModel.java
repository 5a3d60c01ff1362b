/*
 * Registers a new account by phone and answers the caller with the new user's st, nickname and
 * avatar. tudcRegisterByPhone stores the listener, plus the ThirdPartParam for regType 1, under a
 * UUID request id. TUDCOnResult takes that pair back when result flag 12 arrives. Without a param
 * it fetches the st at once; with one, it first binds that account through ThirdPartLoginModel.
 * Every failure goes to onTudcRegisterCodeError.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.midcore.param.TUDCRegisterParam;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * Registers by phone (result 12); the new account is signed in. regType 1 then binds the
 * third-party account of thirdPartParam. The listener is answered with the user st.
 */
public class RegisterModel implements IRegisterModel, TUDCHttpResultListener {
    private final String TAG = RegisterModel.class.getSimpleName();
    /**
     * Maps a request id to a two-element array: the listener, and the ThirdPartParam to bind or
     * null.
     */
    private HashMap mListenerMap = new HashMap();
    /**
     * One ThirdPartLoginModel per RegisterModel, used for the bind that follows registration.
     */
    private ThirdPartLoginModel thirdPartLoginModel = new ThirdPartLoginModel();

    /**
     * Every caller passes the SMS captcha in the nickname slot, so it is sent as the captcha.
     */
    @Override
    public void tudcRegisterByPhone(int regType, String phone, String pass, String nickname, Object extra1, Object extra2,
                                    String cc, String vcode, ThirdPartParam thirdPartParam, Object userData,
                                    TudcInnerListener.TudcRegisterListener listener) {
        TUDCRegisterParam param = new TUDCRegisterParam();
        param.phone = phone;
        param.cc = cc;
        param.password = pass;
        param.captcha = nickname;
        String requestId = UUID.randomUUID().toString();
        // Any other regType stores null, so the result handler skips the bind even when a param
        // was given.
        mListenerMap.put(requestId, new Object[]{listener, regType == 1 ? thirdPartParam : null});
        int httpHandle = MidCoreWrapper.getTUDCInstance().TUDCRegisterByPhone(param, requestId, this);
        // A handle of 0 is treated as a failed start: the entry is dropped and the listener gets
        // 4100 with an empty message.
        if (httpHandle == 0 && listener != null) {
            mListenerMap.remove(requestId);
            listener.onTudcRegisterCodeError(4100, "");
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + code + " msg=" + msg);
        String requestId = userData instanceof String ? (String) userData : null;
        // The containsKey check makes a result for an unknown or already answered id return before
        // the cast below.
        if (flag != 12 || TextUtils.isEmpty(requestId) || !mListenerMap.containsKey(requestId)) {
            return;
        }
        Object[] entry = (Object[]) mListenerMap.remove(requestId);
        final TudcInnerListener.TudcRegisterListener listener = (TudcInnerListener.TudcRegisterListener) entry[0];
        ThirdPartParam thirdPartParam = (ThirdPartParam) entry[1];
        if (code != 0) {
            // 4098 is replaced by the localized request_error_tip text when the application
            // context exists.
            if (4098 == code && Tudcsdk.getApplicationContext() != null) {
                msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
            }
            if (listener != null) {
                listener.onTudcRegisterCodeError(code, msg);
            }
            return;
        }
        if (thirdPartParam == null) {
            answerWithSt(listener);
            return;
        }
        // The same type mapping as the third-party identity check in LoginModel.
        int bindType = thirdPartParam.type == TUDCLoginParam.FACEBOOK_TYPE ? 1003
                : thirdPartParam.type == TUDCLoginParam.GOOGLE_TYPE ? 1002 : 1004;
        // Example: a Google param gives type 1002, Facebook gives 1003 and any other type 1004.
        // gmail fills both of the first two string positions, and the token pair, open id and API
        // key and secret are carried over.
        TUDCLoginParam bindParam = new TUDCLoginParam(bindType, thirdPartParam.gmail, thirdPartParam.gmail, null,
                thirdPartParam.token, thirdPartParam.token_secret, thirdPartParam.open_id,
                thirdPartParam.api_key, thirdPartParam.api_secret, null);
        // Any completed bind, whatever related reports, leads on to fetching the st. A bind error
        // goes to onTudcRegisterCodeError with the bind's code and message.
        thirdPartLoginModel.TUDCBind(bindParam, null, new TudcInnerListener.ThirdPartyRelatedTudcListener() {
            @Override
            public void onThirdPartyRelatedTudcCompleled(boolean related) {
                answerWithSt(listener);
            }

            @Override
            public void onThirdPartyRelatedTudcdError(int i, String s) {
                if (listener != null) {
                    listener.onTudcRegisterCodeError(i, s);
                }
            }
        });
    }

    /**
     * Fetches the signed-in user's st through a new UserSt and turns its success or error into the
     * register listener's success or error.
     */
    private void answerWithSt(final TudcInnerListener.TudcRegisterListener listener) {
        new UserSt().getUserSt(null, new TudcInnerListener.TudcGetUserStListener() {
            @Override
            public void onTudcGetUserStSuccess(String st, String nickname, String avatar) {
                if (listener != null) {
                    listener.onTudcRegisterSuccess(st, nickname, avatar);
                }
            }

            @Override
            public void onTudcGetUserStError(int errorCode, String msg) {
                if (listener != null) {
                    listener.onTudcRegisterCodeError(errorCode, msg);
                }
            }
        });
    }
}
