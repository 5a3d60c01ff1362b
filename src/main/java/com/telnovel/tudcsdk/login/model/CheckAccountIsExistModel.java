/*
 * Asks the server, through one TUDCCheckExist call, whether an email address or a phone number
 * already exists. The email check sends type 2, and the phone check sends type 3 with cc and
 * phone. Both entry points share the single mHttpHandle busy flag and one map from request UUID to
 * listener, so only one check of either kind runs at a time. TUDCOnResult resets the flag for
 * every result, then handles flag 11. Success completes with true, error 110002 completes with
 * false, and any other error goes to the listener's error callback. The callback is chosen by the
 * stored listener's type.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils;

import java.util.HashMap;
import java.util.UUID;

public class CheckAccountIsExistModel implements ICheckAccountIsExistModel, TUDCHttpResultListener {
    private final String TAG = CheckAccountIsExistModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    private Boolean isCustom;
    /**
     * Handle of the pending check, 0 when idle. The email and phone checks share it, so a pending
     * email check also blocks a phone check.
     */
    private int mHttpHandle = 0;
    /**
     * Values are email or phone listeners of different interface types. TUDCOnResult tells them
     * apart with instanceof, so both kinds can share this one map.
     */
    private HashMap mCheckAccountExistHashMap = new HashMap();


    @Override
    public void tudcCheckEmailIsRegisted(String email, Object userData, TudcInnerListener.TudcCheckEmailIsRegistedListener tudcCheckEmailIsRegistedListener) {
        // A call made while a check is pending returns without calling its listener.
        if (mHttpHandle != 0) return;

        String requestId = UUID.randomUUID().toString();
        mCheckAccountExistHashMap.put(requestId, tudcCheckEmailIsRegistedListener);
        TUDCLoginParam tudcLoginParam = new TUDCLoginParam();
        tudcLoginParam.email = email;
        // Only email and type are set for this check. The phone method sets cc, phone and type 3
        // instead.
        tudcLoginParam.type = 2;
        mHttpHandle = tudcCenter.TUDCCheckExist(tudcLoginParam, requestId, this);
        // A return of 0 means the check did not start. The entry is withdrawn and the listener
        // gets error 4100 with an empty message.
        if (mHttpHandle == 0) {
            mCheckAccountExistHashMap.remove(requestId);
            if (tudcCheckEmailIsRegistedListener != null) {
                tudcCheckEmailIsRegistedListener.onTudcCheckEmailIsRegistedError(4100, "");
            }
        }
    }

    @Override
    public void tudcCheckPhoneNumberIsRegisted(String phone, String cc, Object userData, TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener tudcCheckPhoneNumberIsRegistedListener) {
        if (mHttpHandle != 0) return;
        String requestId = UUID.randomUUID().toString();
        mCheckAccountExistHashMap.put(requestId, tudcCheckPhoneNumberIsRegistedListener);
        TUDCLoginParam tudcLoginParam = new TUDCLoginParam();
        tudcLoginParam.cc = cc;
        tudcLoginParam.phone = phone;
        tudcLoginParam.type = 3;
        mHttpHandle = tudcCenter.TUDCCheckExist(tudcLoginParam, requestId, this);

        // On a failed start the phone listener gets error 4100 with an empty message.
        if (mHttpHandle == 0) {
            if (tudcCheckPhoneNumberIsRegistedListener != null) {
                tudcCheckPhoneNumberIsRegistedListener.onTudcCheckPhoneNumberIsRegistedError(4100, "");
            }
        }

    }


    @Override
    public void TUDCOnResult(int httpHandle, int flag, int errCode, String errMSG, int httpCode, Object result, Object userData) {

        LogUtils.i(TAG, "--httpHandle--" + httpHandle + "--flag--" + flag + "--code--" + errCode + "--http_code--" + httpCode + "--result--" + (result == null ? " " : result.toString()) + "--user_data--" + (userData == null ? " " : userData.toString()));
        // The flag is cleared before anything else. So any result, whatever its flag or id, frees
        // the model for the next check.
        mHttpHandle = 0;
        String requestId = null;

        if (userData != null && userData instanceof String) {
            requestId = (String) userData;
        }

        if (errCode == 0) {

            switch (flag) {
                case 11:
                    if (!TextUtils.isEmpty(requestId)) {
                        Object object = mCheckAccountExistHashMap.get(requestId);
                        if (object != null) {
                            // Both instanceof tests always run. A listener implementing both
                            // interfaces would get both callbacks, and one implementing neither
                            // gets none but is still removed.
                            if (object instanceof TudcInnerListener.TudcCheckEmailIsRegistedListener) {
                                ((TudcInnerListener.TudcCheckEmailIsRegistedListener) object).onTudcCheckEmailIsRegistedCompleled(true);
                            }
                            if (object instanceof TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) {
                                ((TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) object).onTudcCheckPhoneNumberIsRegistedCompleled(true);
                            }
                            mCheckAccountExistHashMap.remove(requestId);
                        }
                    }
                    break;
                default:
                    break;
            }
        } else {
            switch (flag) {
                case 11:
                    if (!TextUtils.isEmpty(requestId)) {
                        Object object = mCheckAccountExistHashMap.get(requestId);
                        if (object != null) {
                            // Worked case: errCode 110002 with flag 11 calls the completed
                            // callback with false instead of an error callback. errCode 5 would
                            // instead reach the error callback as (5, errMSG).
                            if (110002 == errCode) {
                                if (object instanceof TudcInnerListener.TudcCheckEmailIsRegistedListener) {
                                    ((TudcInnerListener.TudcCheckEmailIsRegistedListener) object).onTudcCheckEmailIsRegistedCompleled(false);
                                }
                                if (object instanceof TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) {
                                    ((TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) object).onTudcCheckPhoneNumberIsRegistedCompleled(false);
                                }
                            } else {
                                if (object instanceof TudcInnerListener.TudcCheckEmailIsRegistedListener) {
                                    ((TudcInnerListener.TudcCheckEmailIsRegistedListener) object).onTudcCheckEmailIsRegistedError(errCode, errMSG);
                                }

                                if (object instanceof TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) {
                                    ((TudcInnerListener.TudcCheckPhoneNumberIsRegistedListener) object).onTudcCheckPhoneNumberIsRegistedError(errCode, errMSG);
                                }
                            }
                        }
                        // Removal happens whether or not a listener was found for this id.
                        mCheckAccountExistHashMap.remove(requestId);
                    }
                    break;
                default:
                    break;
            }
        }

    }

}
