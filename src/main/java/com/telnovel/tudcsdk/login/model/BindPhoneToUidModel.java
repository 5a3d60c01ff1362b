/*
 * Sends a phone bind request through the TUDCCenter bind call and reports the outcome to a
 * listener kept per request. Each call to TUDCBindPhoneToUid stores its listener in a map under a
 * fresh UUID, and the center hands that UUID back as userData to TUDCOnResult. This id is how an
 * asynchronous result finds its own listener, so several bind requests can be pending at once. On
 * a flag 17 success the model first fetches the user id and st through UserSt, and only then
 * passes them on. On a flag 17 error it reports the code directly, and each reporting path removes
 * the entry it used.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

public class BindPhoneToUidModel implements IBindPhoneToUidModel, TUDCHttpResultListener{
    private final String TAG = BindPhoneToUidModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();

    /**
     * Only the error branch of TUDCOnResult writes this, to hold the listener it just looked up.
     * The success path uses locals instead.
     */
    TudcInnerListener.OnThirdAccountBindToPhoneListener mThirdAccountBindToPhoneListener;
    /**
     * A raw map from request UUID string to OnThirdAccountBindToPhoneListener. Values are cast
     * back to that type on lookup, so nothing else may be stored here.
     */
    HashMap mThirdAccountBindToPhoneListenerHashMap = new HashMap();

    ThirdPartLoginModel thirdPartLoginModel = new ThirdPartLoginModel();



    @Override
    public void TUDCBindPhoneToUid(TUDCLoginParam tudcLoginParam, Object userData ,TudcInnerListener.OnThirdAccountBindToPhoneListener thirdAccountBindToPhoneListener) {
        // the request id is passed as user data and keys the listener until the result arrives
        String requestId = UUID.randomUUID().toString();
        // The listener is stored before the request is issued, so a result that arrives right
        // after TUDCBind can still find it.
        mThirdAccountBindToPhoneListenerHashMap.put(requestId, thirdAccountBindToPhoneListener);
        int ret = tudcCenter.TUDCBind(tudcLoginParam, requestId, this);
        // A return of 0 is treated as a failed start. The entry is withdrawn and the listener gets
        // error 4100 with an empty message.
        if (ret == 0) {
            mThirdAccountBindToPhoneListenerHashMap.remove(requestId);
            if (thirdAccountBindToPhoneListener != null) {
                thirdAccountBindToPhoneListener.onThirdAccountBindToPhoneError(4100, "");
            }
        }

    }



    @Override
    public void TUDCOnResult(int httpHandle, int flag, int errCode, String errMSG, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + errCode + " msg=" + errMSG + " result:" + result + " user_data:" + userData);

        // Any userData that is not a String leaves requestId null. The isEmpty checks below then
        // skip the result, so it is only logged.
        final String requestId;
        if (userData != null && userData instanceof String) {
            requestId = (String) userData;
        } else {
            requestId = null;
        }

        if (errCode == 0) {
            switch (flag) {
                case 17:
                    if (!TextUtils.isEmpty(requestId)) {
                        // The listener stays in the map until the nested st lookup answers.
                        // Whichever of its two callbacks runs removes the entry and passes on
                        // either the user id, st and extra, or the lookup's own error code and
                        // message. requestId is final so these anonymous callbacks can capture it.
                        new UserSt().getUserSt(null, new TudcInnerListener.TudcGetUserStListener() {
                            @Override
                            public void onTudcGetUserStSuccess(String userId, String st, String extra) {
                                TudcInnerListener.OnThirdAccountBindToPhoneListener listener = (TudcInnerListener.OnThirdAccountBindToPhoneListener) mThirdAccountBindToPhoneListenerHashMap.remove(requestId);
                                if (listener != null) {
                                    listener.onThirdAccountBindToPhoneSuccess(userId, st, extra);
                                }
                            }

                            @Override
                            public void onTudcGetUserStError(int errCode, String errMSG) {
                                TudcInnerListener.OnThirdAccountBindToPhoneListener listener = (TudcInnerListener.OnThirdAccountBindToPhoneListener) mThirdAccountBindToPhoneListenerHashMap.remove(requestId);
                                if (listener != null) {
                                    listener.onThirdAccountBindToPhoneError(errCode, errMSG);
                                }

                            }
                        });

                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (flag) {
                case 17:
                    if (!TextUtils.isEmpty(requestId)) {
                        mThirdAccountBindToPhoneListener = (TudcInnerListener.OnThirdAccountBindToPhoneListener) mThirdAccountBindToPhoneListenerHashMap.get(requestId);
                        // For error 4098 the server message is replaced by the app's localized
                        // protocol_cross_req_overlimit string, as long as an application context
                        // exists. Otherwise the server text passes through unchanged.
                        if (4098 == errCode && Tudcsdk.getApplicationContext() != null) {
                            errMSG = Tudcsdk.getApplicationContext().getResources().getString(R.string.protocol_cross_req_overlimit);
                        }
                        if (mThirdAccountBindToPhoneListener != null) {
                            mThirdAccountBindToPhoneListener.onThirdAccountBindToPhoneError(errCode, errMSG);
                        }
                        // The entry is removed even when no listener was found, so a stale id
                        // cannot be matched twice.
                        mThirdAccountBindToPhoneListenerHashMap.remove(requestId);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
