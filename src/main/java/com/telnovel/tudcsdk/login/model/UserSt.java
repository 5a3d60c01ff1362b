/*
 * Fetches the user's session ticket through MidCoreWrapper and matches each asynchronous reply to
 * the caller that asked for it. Each request gets a fresh random UUID as its user data, and its
 * listener is stored under that key in mListenerMap. The core later calls TUDCOnResult on this
 * object with the same user data. That method looks up the listener, reports success with st,
 * nickname and avatar parsed from the JSON result, or reports an error, and then removes the
 * entry. Only replies with flag 13 are acted on.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSt implements IUserSt,TUDCHttpResultListener {
    TudcInnerListener.TudcGetUserStListener mTudcGetUserStListener;
    /**
     * Maps each request's UUID string to its TudcGetUserStListener; entries are removed only in
     * TUDCOnResult.
     */
    private HashMap mListenerMap;

    public UserSt() {
        mListenerMap = new HashMap();
    }

    @Override
    public void getUserSt(Object userData, TudcInnerListener.TudcGetUserStListener listener) {

        // A random UUID keys this request, so overlapping requests keep separate listeners even
        // though each one overwrites mTudcGetUserStListener.
        String user_data = UUID.randomUUID().toString();
        mTudcGetUserStListener = listener;
        mListenerMap.put(user_data,mTudcGetUserStListener);

        // The return value is checked at once: -2 is reported to the listener as error -2, and 0
        // as error 4100. Any other value leaves the outcome to TUDCOnResult.
        int result = MidCoreWrapper.getTUDCInstance().TUDCGetUserSt(user_data, this);
        if (result == -2) {
            if(mTudcGetUserStListener != null){
                mTudcGetUserStListener.onTudcGetUserStError(-2,"");
            }
        }
        if (result == 0){
            if (mTudcGetUserStListener != null) {
                mTudcGetUserStListener.onTudcGetUserStError(4100,"");
            }
        }
    }
    /**
     * Same flow as getUserSt, except that only a -2 return is reported right away.
     */
    public void getUserStWithAppid(String app_id,Object userData, TudcInnerListener.TudcGetUserStListener listener) {

        String user_data = UUID.randomUUID().toString();
        mTudcGetUserStListener = listener;
        mListenerMap.put(user_data,mTudcGetUserStListener);

        int result = MidCoreWrapper.getTUDCInstance().TUDCGetUserSt(user_data, this);
        if (result == -2) {
            if(mTudcGetUserStListener != null){
                mTudcGetUserStListener.onTudcGetUserStError(-2,"");
            }
        }
    }
    @Override
    public void TUDCOnResult(int i, int i1, int i2, String s, int i3, Object result, Object userData) {
        LogUtils.i("UserSt"," TUDCOnResult httpHandle =" + i + " flag=" + i1 + " code=" + i2 + " msg=" + s
                +" result:"+result+" user_data:"+userData);
        String user_data = null;
        if (userData != null && userData instanceof String){
            user_data = (String)userData;
        }
        // Code 0 is success; any other code takes the error branch.
        if (i2 == 0) {
            switch (i1) {
                case 13: {
                    if (!TextUtils.isEmpty(user_data)) {
                        String tudc_st = "";
                        String nickname = "";
                        String avatar = "";
                        try {
                            // If the JSON can't be parsed or lacks a key, the exception is printed
                            // and the fields not yet read stay empty strings. The listener still
                            // gets a success call.
                            JSONObject jsonObject = new JSONObject(result.toString());
                            tudc_st = jsonObject.getString("st");
                            nickname = jsonObject.getString("nickname");
                            avatar = jsonObject.getString("avatar");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        TudcInnerListener.TudcGetUserStListener listener = (TudcInnerListener.TudcGetUserStListener) mListenerMap.get(user_data);
                        if (listener != null) {
                            listener.onTudcGetUserStSuccess(tudc_st,nickname,avatar);
                        }
                        // Once the entry is removed, a second reply for the same UUID finds no
                        // listener and calls nothing.
                        mListenerMap.remove(user_data);
                    }
                }
                break;

            }
        }else {
            // For code 4098, the message is replaced by the tudc_sdk_err_network_time_out string,
            // but only when an application context is available.
            if (4098 == i2) {
                if (Tudcsdk.getApplicationContext() != null) {
                    s = Tudcsdk.getApplicationContext().getResources().getString(R.string.tudc_sdk_err_network_time_out);
                }
            }
            switch (i1) {
                case 13: {
                    if (!TextUtils.isEmpty(user_data)) {
                        TudcInnerListener.TudcGetUserStListener listener = (TudcInnerListener.TudcGetUserStListener) mListenerMap.get(user_data);
                        if (listener != null) {
                            listener.onTudcGetUserStError(i2, s);
                        }
                        // Error replies also remove the entry, so this method delivers at most one
                        // callback per request.
                        mListenerMap.remove(user_data);
                    }
                }
                break;
            }
        }
    }


}
