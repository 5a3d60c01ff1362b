/*
 * Sends profile edits to the server with TUDCEditProfile and reports to an UpdateProfileListener.
 * The two updateProfile overloads differ only in how the profile arrives: as a TUDCUserProfiles
 * object serialized with toJsonStr, or as a ready-made string. The listener is stored in
 * mListenerMap under the request UUID only after the center returns a nonzero handle, so a failed
 * start never touches the map. TUDCOnResult handles only flag 36. On success it needs a non-empty
 * id, a non-null String result and a stored listener before it notifies and removes the entry.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCUserProfiles;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

public class EditprofileModel implements IEditprofileModel, TUDCHttpResultListener {
    private final String TAG = EditprofileModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    /**
     * Maps each request UUID to its UpdateProfileListener. Only requests that started successfully
     * get an entry here.
     */
    private HashMap mListenerMap = new HashMap();

    @Override
    public void updateProfile(String st, TUDCUserProfiles tUDCUserProfiles, String extraString, Object userData, TudcInnerListener.UpdateProfileListener updateProfileListener) {
        String requestId = UUID.randomUUID().toString();
        // tUDCUserProfiles is dereferenced here, so a null profile object throws before any
        // request is made.
        int httpHandle = tudcCenter.TUDCEditProfile(st, tUDCUserProfiles.toJsonStr(), requestId, this);
        // A handle of 0 means the edit did not start. The listener gets error 4100 with an empty
        // message and is never stored.
        if (httpHandle == 0) {
            if (updateProfileListener != null) {
                updateProfileListener.onUpdateProfileError(4100, "");
            }
        } else {
            mListenerMap.put(requestId, updateProfileListener);
        }
    }

    @Override
    public void updateProfile(String st, String tUDCUserProfiles, String extraString, Object userData, TudcInnerListener.UpdateProfileListener updateProfileListener) {
        String requestId = UUID.randomUUID().toString();
        int httpHandle = tudcCenter.TUDCEditProfile(st, tUDCUserProfiles, requestId, this);
        if (httpHandle == 0) {
            if (updateProfileListener != null) {
                updateProfileListener.onUpdateProfileError(4100, "");
            }
        } else {
            mListenerMap.put(requestId, updateProfileListener);
        }
    }

    @Override
    public void TUDCOnResult(int httpHandle, int flag, int errCode, String errMSG, int httpCode, Object result, Object userData) {
        LogUtils.i(TAG, "ProfileModel: TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag + " code=" + errCode + " msg=" + errMSG + " result:" + result + " user_data:" + userData);
        String requestId = null;
        if (userData != null && userData instanceof String) {
            requestId = (String) userData;
        }
        // Results with any flag other than 36 are only logged.
        switch (flag) {
            case 36:
                if (errCode == 0) {
                    if (!TextUtils.isEmpty(requestId)) {
                        LogUtils.i(TAG, "--------uuId--!-----null-------");
                        // result is cast to String. A null result only logs, so the listener hears
                        // nothing and its entry stays in the map.
                        String str = (String) result;
                        if (str != null) {
                            LogUtils.i(TAG, "----------str====!=NULL-----------");
                            // containsKey and the null check tell an unknown id apart from an id
                            // stored with a null listener. Both cases only log, and the entry is
                            // not removed.
                            if (mListenerMap.containsKey(requestId)) {
                                if(mListenerMap.get(requestId) != null){
                                    LogUtils.i(TAG, "----------mListenerMap.get(uuId)====!=NULL-----------");
                                    ((TudcInnerListener.UpdateProfileListener) mListenerMap.get(requestId)).onUpdateProfileSuccess();
                                    LogUtils.i(TAG, "----------mListenerMap.get(uuId)====over-----------");
                                    mListenerMap.remove(requestId);
                                    LogUtils.i(TAG, "----------mListenerMap.get(uuId)====remove-over-----------");
                                }else{
                                    LogUtils.i(TAG, "----------mListenerMap.get(uuId)======NULL-----------");
                                }
                            }else{
                                LogUtils.i(TAG, "----------mListenerMap----containsKey======NULL-----------");
                            }

                            System.out.println("ok gp: TUDCOnResult httpHandle =" + httpHandle + " flag=" + flag
                                    + " code=" + errCode);

                        }else{
                            LogUtils.i(TAG, "----------str====NULL-----------");
                        }
                    } else {
                        LogUtils.i(TAG, "--------uuId-------null-------");
                    }
                } else {
                    if (!TextUtils.isEmpty(requestId)) {
                        // For error 4098 the message is swapped for the localized
                        // protocol_cross_req_overlimit string when an application context exists.
                        if (4098 == errCode && Tudcsdk.getApplicationContext() != null) {
                            errMSG = Tudcsdk.getApplicationContext().getResources().getString(R.string.protocol_cross_req_overlimit);
                        }
                        if (mListenerMap.get(requestId) != null) {
                            ((TudcInnerListener.UpdateProfileListener) mListenerMap.get(requestId)).onUpdateProfileError(errCode, errMSG);
                        }
                        // On error the entry is removed whether or not a listener was stored.
                        mListenerMap.remove(requestId);

                    }
                }
                break;
            default:
                break;
        }

    }
}
