/*
 * Binds a third-party account to the TUDC account through the mid core, and reports whether a
 * phone is bound. TUDCBind keeps its listener under a UUID request id that comes back as userData.
 * TUDCOnResult accepts flags 19, 20 and 21 and answers that listener once, with true on code 0.
 * TUDCCheckIsBindPhone does not use this map: it asks a GetBindInfoModel, created on first use,
 * and relays its answer.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.internal.bean.BindInfo;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * Binds a Google, Facebook or Twitter account (types 1002 to 1004) to the signed-in TUDC account,
 * and tells whether that account has a phone bound.
 */
public class ThirdPartLoginModel implements TUDCHttpResultListener {
    private final String TAG = ThirdPartLoginModel.class.getSimpleName();
    /**
     * Maps pending bind request ids to their ThirdPartyRelatedTudcListener.
     */
    private HashMap mListenerMap = new HashMap();
    private IGetBindInfoModel mBindInfoModel;

    public void TUDCBind(TUDCLoginParam param, Object userData, TudcInnerListener.ThirdPartyRelatedTudcListener listener) {
        String requestId = UUID.randomUUID().toString();
        mListenerMap.put(requestId, listener);
        int httpHandle = MidCoreWrapper.getTUDCInstance().TUDCBind(param, requestId, this);
        // A handle of 0 is treated as a failure to start: the entry is dropped and the listener is
        // told 4100 with an empty message.
        if (httpHandle == 0 && listener != null) {
            mListenerMap.remove(requestId);
            listener.onThirdPartyRelatedTudcdError(4100, "");
        }
    }

    /**
     * Answers (bound, phone, cc) from the account's bind info.
     */
    public void TUDCCheckIsBindPhone(final TudcInnerListener.ThirdPartyRelatedPhoneNumberListener listener) {
        if (mBindInfoModel == null) {
            mBindInfoModel = new GetBindInfoModel();
        }
        // Errors from the bind info request are passed on with their code and text untouched.
        mBindInfoModel.getBindInfo(null, new TudcInnerListener.GetTudcBindInfoListener() {
            @Override
            public void onGetTudcBindInfoCompleled(BindInfo bindInfo) {
                if (listener != null) {
                    listener.onThirdPartyRelatedPhoneNumberCompleled(bindInfo.isBindPhone(), bindInfo.getPhone(), bindInfo.getCc());
                }
            }

            @Override
            public void onGetTudcBindInfoError(int i, String s) {
                if (listener != null) {
                    listener.onThirdPartyRelatedPhoneNumberError(i, s);
                }
            }
        });
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + code + " msg=" + msg);
        String requestId = userData instanceof String ? (String) userData : null;
        // Results without a string request id, or with any other flag, are dropped before the map
        // is touched.
        if (TextUtils.isEmpty(requestId) || (flag != 19 && flag != 20 && flag != 21)) {
            return;
        }
        TudcInnerListener.ThirdPartyRelatedTudcListener listener = (TudcInnerListener.ThirdPartyRelatedTudcListener) mListenerMap.remove(requestId);
        if (listener == null) {
            return;
        }
        if (code == 0) {
            listener.onThirdPartyRelatedTudcCompleled(true);
        } else {
            // 4098 is shown as the localized request_error_tip text when an application context
            // exists.
            if (4098 == code && Tudcsdk.getApplicationContext() != null) {
                msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
            }
            listener.onThirdPartyRelatedTudcdError(code, msg);
        }
    }
}
