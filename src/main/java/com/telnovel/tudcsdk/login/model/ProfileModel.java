/*
 * Fetches a user's profile by open id through the mid core and answers the caller's listener
 * asynchronously. getProfile stores the listener in mListenerMap under a fresh UUID, which travels
 * with the request as userData. TUDCOnResult takes the listener back out by that id, so a listener
 * is answered at most once. On success the JSON result is parsed into TUDCUserProfiles; on failure
 * the code and message are passed on.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * Fetches the profile of the signed-in account and routes each result to its listener by request
 * id.
 */
public class ProfileModel implements TUDCHttpResultListener {
    private final String TAG = ProfileModel.class.getSimpleName();
    /**
     * Result flag of ProfileGetRequest.
     */
    public static final int FLAG_PROFILE_GET = 35;
    /**
     * Maps each pending request id to its GetProfileListener.
     */
    private HashMap mListenerMap = new HashMap();

    public void getProfile(String openId, Object st, Object userData, TudcInnerListener.GetProfileListener listener) {
        String requestId = UUID.randomUUID().toString();
        mListenerMap.put(requestId, listener);
        int httpHandle = MidCoreWrapper.getTUDCInstance().TUDCGetProfile(openId, st == null ? "" : st.toString(), requestId, this);
        // A handle of 0 is treated as a failure to start: the entry is dropped and the listener
        // gets code 4100 with an empty message at once.
        if (httpHandle == 0 && listener != null) {
            mListenerMap.remove(requestId);
            listener.onGetProfileError(4100, "");
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int code, String msg, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + code + " msg=" + msg);
        String requestId = userData instanceof String ? (String) userData : null;
        // Results with another flag, or without a string request id, are ignored.
        if (flag != FLAG_PROFILE_GET || TextUtils.isEmpty(requestId)) {
            return;
        }
        TudcInnerListener.GetProfileListener listener = (TudcInnerListener.GetProfileListener) mListenerMap.remove(requestId);
        if (listener == null) {
            return;
        }
        if (code == 0) {
            TUDCUserProfiles profiles = new TUDCUserProfiles();
            profiles.parseFromJson(result == null ? null : result.toString());
            listener.onGetProfileSuccess(profiles);
        } else {
            // Code 4098 gets the app's localized request_error_tip text instead of the server
            // message, but only when an application context exists.
            if (4098 == code && Tudcsdk.getApplicationContext() != null) {
                msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
            }
            listener.onGetProfileError(code, msg);
        }
    }
}
