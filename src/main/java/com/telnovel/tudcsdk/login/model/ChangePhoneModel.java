/*
 * Sends a TUDCBind request and reports plain success or an error code and message to a
 * ChangeOrBindPhoneListener. A nonzero mHttpHandle marks a request in flight and makes later calls
 * return silently, so one instance has at most one request outstanding. The listener waits in a
 * map under a UUID that the center returns as userData. For flags 17 and 18, TUDCOnResult looks it
 * up, notifies it, removes the entry and resets the handle to 0.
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

public class ChangePhoneModel implements IChangePhoneModel, TUDCHttpResultListener {
    private final String TAG = ChangePhoneModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();

    /**
     * Holds the handle returned by TUDCBind, and 0 means idle. Because it takes the call's return
     * value directly, a failed start (0) leaves the model free for another try.
     */
    private int mHttpHandle = 0;
    TudcInnerListener.ChangeOrBindPhoneListener mChangeOrBindPhoneListener;
    /**
     * Maps each request UUID to the ChangeOrBindPhoneListener waiting for it. Lookups cast the
     * value back to that type.
     */
    private HashMap mapChangeBinderListener = new HashMap();


    @Override
    public void TUDCBindPhoneToUid(TUDCLoginParam tudcLoginParam, Object userData, TudcInnerListener.ChangeOrBindPhoneListener changeOrBindPhoneListener) {
        // only one request at a time
        if (mHttpHandle != 0) return;
        String requestId = UUID.randomUUID().toString();
        mapChangeBinderListener.put(requestId, changeOrBindPhoneListener);
        // Storing the returned handle is what marks the model busy. A call made while it is
        // nonzero is dropped, and its listener gets no callback at all.
        mHttpHandle = tudcCenter.TUDCBind(tudcLoginParam, requestId, this);
        // Here a handle of 0 means the request did not start. The entry is withdrawn and the
        // listener gets error 4100 with an empty message straight away.
        if (mHttpHandle == 0) {
            mapChangeBinderListener.remove(requestId);
            if (changeOrBindPhoneListener != null) {
                changeOrBindPhoneListener.onChangeOrBindPhoneError(4100, "");
            }
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int errCode, String errMSG, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + errCode + " msg=" + errMSG + " result:" + result + " user_data:" + userData);

        String requestId = null;
        if (userData != null && userData instanceof String) {
            requestId = (String) userData;
        }

        if (errCode == 0) {
            switch (flag) {
                // Flags 17 and 18 are handled the same way. The success callback carries no data,
                // only the notification.
                case 17:
                case 18:
                    if (!TextUtils.isEmpty(requestId)) {
                        mChangeOrBindPhoneListener = (TudcInnerListener.ChangeOrBindPhoneListener) mapChangeBinderListener.get(requestId);
                        if (mChangeOrBindPhoneListener != null) {
                            mChangeOrBindPhoneListener.onChangeOrBindPhoneSuccess();
                        }
                        mapChangeBinderListener.remove(requestId);
                        // The busy flag is cleared only here and in the error branch, so only a
                        // flag 17 or 18 result with a non-empty id frees the model for the next
                        // request.
                        mHttpHandle = 0;
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (flag) {
                case 17:
                case 18:
                    if (!TextUtils.isEmpty(requestId)) {
                        mChangeOrBindPhoneListener = (TudcInnerListener.ChangeOrBindPhoneListener) mapChangeBinderListener.get(requestId);
                        // For error 4098 the message is swapped for the localized
                        // protocol_cross_req_overlimit string when an application context exists.
                        // Other codes keep the server's message.
                        if (4098 == errCode && Tudcsdk.getApplicationContext() != null) {
                            errMSG = Tudcsdk.getApplicationContext().getResources().getString(R.string.protocol_cross_req_overlimit);
                        }
                        if (mChangeOrBindPhoneListener != null) {
                            mChangeOrBindPhoneListener.onChangeOrBindPhoneError(errCode, errMSG);
                        }
                        mapChangeBinderListener.remove(requestId);
                        mHttpHandle = 0;
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
