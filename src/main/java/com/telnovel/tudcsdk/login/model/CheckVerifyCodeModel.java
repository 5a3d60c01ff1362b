/*
 * Checks an SMS or email verification code through TUDCCenter and reports success, or an error
 * code and message, to a TudcCheckVerifyCodeListener. Each check stores its listener in
 * mListenerMap under a fresh UUID that travels to the center as userData. TUDCOnResult uses that
 * id to find the listener, notify it and remove the entry. There is no busy guard and the result
 * flag is never examined. So several checks may be pending, and any result carrying a known id is
 * delivered.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

public class CheckVerifyCodeModel implements ICheckVerifyCodeModel, TUDCHttpResultListener {

    private final String TAG = "CheckVerifyCodeModel";
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    /**
     * Holds only the listener of the most recent call. Results are routed through the map, not
     * this field, so an earlier check's result still reaches its own listener.
     */
    TudcInnerListener.TudcCheckVerifyCodeListener mTudcCheckVerifyCodeListener;

    private HashMap mListenerMap = new HashMap();


    @Override
    public void checkVerifySmsCode(String cc, String phone, String verifyCode, int type, Object userData, TudcInnerListener.TudcCheckVerifyCodeListener tudcCheckVerifyCodeListener) {
        String requestId = UUID.randomUUID().toString();
        mTudcCheckVerifyCodeListener = tudcCheckVerifyCodeListener;
        mListenerMap.put(requestId, mTudcCheckVerifyCodeListener);
        // The type argument is passed to the center unchanged, and this class gives it no meaning
        // of its own.
        int httpHandle = tudcCenter.TUDCCheckVerifyCode(cc, phone, verifyCode, type, requestId, this);
        // A handle of 0 means the check did not start. The entry is withdrawn and the listener
        // gets error 4100 with an empty message.
        if (httpHandle == 0) {
            mListenerMap.remove(requestId);
            if (mTudcCheckVerifyCodeListener != null) {
                mTudcCheckVerifyCodeListener.onCheckVerifyCodeError(4100, "");
            }
        }
    }

    @Override
    public void checkVerifyEmailCode(String email, String verifyCode, int type, Object userData, TudcInnerListener.TudcCheckVerifyCodeListener tudcCheckVerifyCodeListener) {
        String requestId = UUID.randomUUID().toString();
        mTudcCheckVerifyCodeListener = tudcCheckVerifyCodeListener;
        mListenerMap.put(requestId, mTudcCheckVerifyCodeListener);
        // The email variant stores and reports in the same way as the SMS one. Only the center
        // call differs, and it takes no country code.
        int httpHandle = tudcCenter.TUDCCheckVerifyEmailCode(email, verifyCode, type, requestId, this);
        if (httpHandle == 0) {
            mListenerMap.remove(requestId);
            if (mTudcCheckVerifyCodeListener != null) {
                mTudcCheckVerifyCodeListener.onCheckVerifyCodeError(4100, "");
            }
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int errCode, String errMSG, int httpCode, Object result, Object userData) {
        LogUtils.e(TAG, "TUDCOnResult---httpHandle:" + httpHandle + "---flag:" + flag + "-----code:" + errCode + "-------msg:" + errMSG + "------http_code------result:" + result + "-------user_data:" + userData);

        // When userData is not a String, requestId stays null and both branches below ignore the
        // result.
        String requestId = null;
        if (userData instanceof String && userData != null) {
            requestId = (String) userData;
        }

        if (errCode == 0) {
            if (!TextUtils.isEmpty(requestId)) {
                TudcInnerListener.TudcCheckVerifyCodeListener listener = (TudcInnerListener.TudcCheckVerifyCodeListener) mListenerMap.get(requestId);
                if (listener != null) {
                    listener.onCheckVerifyCodeSuccess();
                }
                mListenerMap.remove(requestId);
            }

        } else {
            if (!TextUtils.isEmpty(requestId)) {
                // For error 4098 the message is swapped for the localized
                // protocol_cross_req_overlimit string when an application context exists.
                if (4098 == errCode && Tudcsdk.getApplicationContext() != null) {
                    errMSG = Tudcsdk.getApplicationContext().getResources().getString(R.string.protocol_cross_req_overlimit);
                }
                TudcInnerListener.TudcCheckVerifyCodeListener listener = (TudcInnerListener.TudcCheckVerifyCodeListener) mListenerMap.get(requestId);
                if (listener != null) {
                    listener.onCheckVerifyCodeError(errCode, errMSG);
                }
                mListenerMap.remove(requestId);

            }
        }


    }
}
