/*
 * Asks the server whether the account has a phone and an email bound, and returns the answer to
 * the caller as a BindInfo. getBindInfo stores the caller's listener under a random UUID, then
 * starts the request with that UUID as user_data. TUDCOnResult acts only on what 16 and finds the
 * listener by that key. On success it parses the JSON reply into a BindInfo; on failure it passes
 * the error on. Either way it removes the entry.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.internal.bean.BindInfo;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBindInfoModel implements IGetBindInfoModel, TUDCHttpResultListener {

    private final String TAG = GetBindInfoModel.class.getSimpleName();
    /**
     * Holds the listener of the reply being handled. Every what 16 reply with a non-empty key
     * overwrites it.
     */
    TudcInnerListener.GetTudcBindInfoListener mBindInfoListener;
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    private int mHttpHandle = 0;
    private HashMap mListenerMap = new HashMap();


    @Override
    public void TUDCOnResult(int httpHandle, int what, int error_type, String error_msg, int reserve, Object user_res,
                             Object user_data) {
        LogUtils.i(TAG, "GetBindInfoModel: TUDCOnResult httpHandle =" + httpHandle + " flag=" + what + " code=" + error_type + " msg=" + error_msg
                + " result:" + user_res + " user_data:" + user_data);

        String key = null;
        // Only a String user_data is used as the key. Any other value means no listener is found
        // and nothing is removed.
        if (user_data != null && user_data instanceof String) {
            key = (String) user_data;
        }
        if (error_type == 0) {
            switch (what) {
                case 16:
                    if (!TextUtils.isEmpty(key)) {
                        mBindInfoListener = (TudcInnerListener.GetTudcBindInfoListener) mListenerMap.get(key);
                        if (mBindInfoListener != null) {
                            BindInfo mBindInfo = new BindInfo();
                            try {
                                // A null or empty result on a successful reply is reported as an
                                // error, carrying error_type 0 and the reply's message.
                                if (user_res != null && !TextUtils.isEmpty(user_res.toString())) {
                                    JSONObject mObject = new JSONObject(user_res.toString());
                                    // isBindPhone and isBindEmail are read as strings and parsed
                                    // as integers. Only 1 gives true, so "1" becomes true and "0"
                                    // becomes false.
                                    mBindInfo.setBindPhone((Integer.parseInt(mObject.getString("isBindPhone")) == 1) ? true : false);
                                    mBindInfo.setBindEmail((Integer.parseInt(mObject.getString("isBindEmail")) == 1) ? true : false);
                                    // phone and cc are copied as strings. A missing key throws
                                    // JSONException, and the listener gets an error instead of a
                                    // partly filled BindInfo.
                                    mBindInfo.setPhone(String.valueOf(mObject.getString("phone")));
                                    mBindInfo.setCc(String.valueOf(mObject.getString("cc")));
                                    mBindInfoListener.onGetTudcBindInfoCompleled(mBindInfo);
                                } else {
                                    mBindInfoListener.onGetTudcBindInfoError(error_type, error_msg);
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                                // A parse failure is reported with error_type 0 and the reply's
                                // message, because this branch only runs for replies that came
                                // back without an error.
                                mBindInfoListener.onGetTudcBindInfoError(error_type, error_msg);
                            }
                        }
                        // Removed whether or not a listener was found, so each key is used by one
                        // reply at most.
                        mListenerMap.remove(key);
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (what) {
                case 16:
                    if (!TextUtils.isEmpty(key)) {
                        mBindInfoListener = (TudcInnerListener.GetTudcBindInfoListener) mListenerMap.get(key);

                        // Code 4098 has its message replaced by the localized request_error_tip
                        // string when an application context is available; other codes keep the
                        // server's message.
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }

                        if (mBindInfoListener != null) {
                            mBindInfoListener.onGetTudcBindInfoError(error_type, error_msg);
                        }
                        mListenerMap.remove(key);
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void getBindInfo(Object upCompanyId, TudcInnerListener.GetTudcBindInfoListener mInfoListener) {
        String user_data = UUID.randomUUID().toString();
        // The listener is stored before the request starts, so a reply that arrives straight away
        // still finds it by its key.
        mListenerMap.put(user_data, mInfoListener);
        int error_type = tudcCenter.TUDCCheckIsBindPhone(user_data, this);
        // A zero return means the request was not started, and the listener gets error 4100 with
        // an empty message.
        if (error_type == 0) {
            if (null != mInfoListener) {
                mInfoListener.onGetTudcBindInfoError(4100, "");
            }
        }

    }

}
