/*
 * Runs account-recovery and password requests through the shared TUDCCenter and routes each reply
 * to the listener of the call that made it. These cover email codes, SMS and email code checks,
 * and password reset, modify and verify. Every request gets a random UUID as user_data, and the
 * caller's listener is stored in mListenerMap under that string. TUDCOnResult reads the key back
 * from user_data, picks the listener type by the reply's what code, calls its success or error
 * method and removes the entry. mHttpHandle holds the handle of a pending request for the three
 * methods that check it, and every reply clears it.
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

public class FindPwModel implements IFindPwModel, TUDCHttpResultListener {
    private final String TAG = FindPwModel.class.getSimpleName();
    private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
    /**
     * Zero means no gated request is pending. getEmailCode, onCheckVerifyCode and onSetupPassword
     * start a request only while it is zero, and store the returned handle here.
     */
    private int mHttpHandle = 0;
    /**
     * Raw map from a request's UUID string to that request's listener. The value type differs per
     * request, so the reply's what code decides which cast is made.
     */
    private HashMap mListenerMap = new HashMap();


    @Override
    public void TUDCOnResult(int httpHandle, int what, int error_type, String error_msg, int reserve, Object user_res, Object user_data) {
        // Cleared on every reply, whatever its what code. A reply to an ungated request therefore
        // also reopens the gate for the gated ones.
        mHttpHandle = 0;
        LogUtils.i(TAG, "FindPwModel: TUDCOnResult httpHandle =" + httpHandle + " flag=" + what + " code=" + error_type + " msg=" + error_msg
                + " result:" + user_res + " user_data:" + user_data);

        String key = null;
        // user_data is the UUID string set when the request was made. Any other value leaves key
        // null, and the reply reaches no listener and removes nothing.
        if (user_data != null && user_data instanceof String) {
            key = (String) user_data;
        }
        // The what code must match the request that stored the listener, since each case casts the
        // stored value to that request's listener type.
        switch (what) {
            case 26:
                // 密码重设
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordResetListener mPasswordResetListener = (TudcInnerListener.TudcPasswordResetListener) mListenerMap.get(key);
                        if (null != mPasswordResetListener) mPasswordResetListener.onPasswordResetCompleled();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordResetListener mPasswordResetListener = (TudcInnerListener.TudcPasswordResetListener) mListenerMap.get(key);

                        // Code 4098 has its message swapped for the localized request_error_tip
                        // string, only when the application context is available. Any other code
                        // passes the server's message through unchanged.
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }

                        if (null != mPasswordResetListener) mPasswordResetListener.onPasswordResetError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Reply for the request that stored a TudcPasswordModifyListener, which is
            // onPasswordModify. It is handled the same way as the other cases.
            case 25:
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordModifyListener mPasswordModifyListener = (TudcInnerListener.TudcPasswordModifyListener) mListenerMap.get(key);
                        if (null != mPasswordModifyListener) mPasswordModifyListener.onPasswordModifySuccess();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordModifyListener mPasswordModifyListener = (TudcInnerListener.TudcPasswordModifyListener) mListenerMap.get(key);

                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }

                        if (null != mPasswordModifyListener) mPasswordModifyListener.onPasswordModifyError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Reply for the request that stored a TudcPasswordVerifyListener, which is
            // onPasswordVerify.
            case 24:
                // 密码校验
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordVerifyListener mTUDCPasswordVerifyListener = (TudcInnerListener.TudcPasswordVerifyListener) mListenerMap.get(key);
                        if (null != mTUDCPasswordVerifyListener) mTUDCPasswordVerifyListener.onPasswordVerifySuccess();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcPasswordVerifyListener mTUDCPasswordVerifyListener = (TudcInnerListener.TudcPasswordVerifyListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (null != mTUDCPasswordVerifyListener) mTUDCPasswordVerifyListener.onPasswordVerifyError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Replies with what 29 expect a GetTudcSMSCodeListener stored under the key, and
            // follow the same success, 4098 and removal rules as the other cases.
            case 29:
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.GetTudcSMSCodeListener mGetTudcSMSCodeListener = (TudcInnerListener.GetTudcSMSCodeListener) mListenerMap.get(key);
                        if (null != mGetTudcSMSCodeListener) mGetTudcSMSCodeListener.onGetTudcSMSCodeSuccess();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.GetTudcSMSCodeListener mGetTudcSMSCodeListener = (TudcInnerListener.GetTudcSMSCodeListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (null != mGetTudcSMSCodeListener) mGetTudcSMSCodeListener.onGetTudcSMSCodeError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Reply for getEmailCode, whose stored value is a GetTudcEmaiCodeListener.
            case 30:
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.GetTudcEmaiCodeListener mGetTudcEmaiCodeListener = (TudcInnerListener.GetTudcEmaiCodeListener) mListenerMap.get(key);
                        if (null != mGetTudcEmaiCodeListener) mGetTudcEmaiCodeListener.onGetTudcEmaiCodeCompleled();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.GetTudcEmaiCodeListener mGetTudcEmaiCodeListener = (TudcInnerListener.GetTudcEmaiCodeListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (null != mGetTudcEmaiCodeListener) mGetTudcEmaiCodeListener.onGetTudcEmaiCodeError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Reply for onCheckVerifyCode, whose stored value is a TudcCheckVerifyCodeListener.
            case 31:
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcCheckVerifyCodeListener mTudcCheckVerifyCodeListener = (TudcInnerListener.TudcCheckVerifyCodeListener) mListenerMap.get(key);
                        if (null != mTudcCheckVerifyCodeListener) mTudcCheckVerifyCodeListener.onCheckVerifyCodeSuccess();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcCheckVerifyCodeListener mTudcCheckVerifyCodeListener = (TudcInnerListener.TudcCheckVerifyCodeListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (null != mTudcCheckVerifyCodeListener) mTudcCheckVerifyCodeListener.onCheckVerifyCodeError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }
                }
                break;
            // Reply for onCheckVerifyEmailCode, whose stored value is a
            // TudcCheckVerifyEmailCodeListener.
            case 32:
                if (error_type == 0) {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcCheckVerifyEmailCodeListener mTudcCheckVerifyEmailCodeListener = (TudcInnerListener.TudcCheckVerifyEmailCodeListener) mListenerMap.get(key);
                        if (null != mTudcCheckVerifyEmailCodeListener) mTudcCheckVerifyEmailCodeListener.onCheckVerifyEmailCodeSuccess();
                        mListenerMap.remove(key);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        TudcInnerListener.TudcCheckVerifyEmailCodeListener mTudcCheckVerifyEmailCodeListener = (TudcInnerListener.TudcCheckVerifyEmailCodeListener) mListenerMap.get(key);
                        if (4098 == error_type && Tudcsdk.getApplicationContext() != null) {
                            error_msg = Tudcsdk.getApplicationContext().getResources().getString(R.string.request_error_tip);
                        }
                        if (null != mTudcCheckVerifyEmailCodeListener) mTudcCheckVerifyEmailCodeListener.onCheckVerifyEmailCodeError(error_type, error_msg);
                        mListenerMap.remove(key);
                    }

                }

                break;
        }
    }

    // 获取邮箱验证码
    @Override
    public void getEmailCode(String email, String tuid, int code_type, String google_token, Object upCompanyId, TudcInnerListener.GetTudcEmaiCodeListener mGetTudcEmaiCodeListener) {
        // A new UUID per call serves as both the request's user_data and its key in mListenerMap.
        String user_data = UUID.randomUUID().toString();

        // 上一个请求未返回时不再发起新请求
        if (mHttpHandle == 0) {
            mHttpHandle = tudcCenter.TUDCGetEMailCode(email, code_type, user_data, this);
            // A zero handle means the request was not started. The caller gets error 4100 with an
            // empty message, nothing is stored, and the gate stays open.
            if (mHttpHandle == 0) {
                if (null != mGetTudcEmaiCodeListener) {
                    mGetTudcEmaiCodeListener.onGetTudcEmaiCodeError(4100, "");
                }
            } else {
                // The listener is stored only after a non-zero handle, so the map holds listeners
                // only for requests that were started.
                mListenerMap.put(user_data, mGetTudcEmaiCodeListener);
            }
        }

    }

    @Override
    public void onCheckVerifyCode(String phone, String cc, String code, String google_token, int search_type, Object upCompanyId, TudcInnerListener.TudcCheckVerifyCodeListener mTudcCheckVerifyCodeListener) {
        String user_data = UUID.randomUUID().toString();
        // Same gate as getEmailCode: while another gated request is pending, this call does
        // nothing and its listener never hears back.
        if (mHttpHandle == 0) {
            // 短信验证码
            mHttpHandle = tudcCenter.TUDCCheckVerifyCode(phone, cc, code, search_type, user_data, this);
            // A zero handle means the check was not started. It is reported as error 4100, and the
            // handle stays zero for the next call.
            if (mHttpHandle == 0) {
                if (null != mTudcCheckVerifyCodeListener) {
                    mTudcCheckVerifyCodeListener.onCheckVerifyCodeError(4100, "");
                }

            } else {
                mListenerMap.put(user_data, mTudcCheckVerifyCodeListener);
            }
        }

    }

    // 校验邮箱验证码
    @Override
    public void onCheckVerifyEmailCode(String tuid, String email, String code, int checkType, Object upCompanyId, TudcInnerListener.TudcCheckVerifyEmailCodeListener mTudcCheckVerifyEmailCodeListener) {
        String user_data = UUID.randomUUID().toString();
        // Not gated by mHttpHandle, and the returned value is not kept. Zero still means the
        // request was not started and leads to the immediate 4100 error.
        int error_type = tudcCenter.TUDCCheckVerifyEmailCode(email, code, checkType, user_data, this);
        if (error_type == 0) {
            if (null != mTudcCheckVerifyEmailCodeListener) {
                mTudcCheckVerifyEmailCodeListener.onCheckVerifyEmailCodeError(4100, "");
            }
        } else {
            mListenerMap.put(user_data, mTudcCheckVerifyEmailCodeListener);
        }
    }

    @Override
    public void onSetupPassword(String phone, String cc, String password, String code, int codetype, String google_token, Object upCompanyId, TudcInnerListener.TudcPasswordResetListener mTudcPasswordResetListener) {
        // Here the UUID is made inside the gate, so a skipped call creates no key at all.
        if (mHttpHandle == 0) {
            String user_data = UUID.randomUUID().toString();
            // The returned handle closes the gate until a reply arrives in TUDCOnResult.
            mHttpHandle = tudcCenter.TUDCPasswordReset(phone, cc, password, code, codetype, user_data, this);
            if (mHttpHandle == 0) {
                if (null != mTudcPasswordResetListener) {
                    mTudcPasswordResetListener.onPasswordResetError(4100, "");
                }
            } else {
                mListenerMap.put(user_data, mTudcPasswordResetListener);
            }
        }
    }

    @Override
    public void onPasswordModify(String newPassword, String oldPassword, String tuid, Object upCompanyId, TudcInnerListener.TudcPasswordModifyListener mTudcPasswordModifyListener) {
        String user_data = UUID.randomUUID().toString();


        // Not gated, and its handle is not stored, yet its reply still clears mHttpHandle in
        // TUDCOnResult. Zero means the request was not started.
        int error_type = tudcCenter.TUDCPasswordModify(newPassword, oldPassword, user_data, this);
        if (error_type == 0) {
            if (null != mTudcPasswordModifyListener) {
                mTudcPasswordModifyListener.onPasswordModifyError(4100, "");
            }
        } else {
            mListenerMap.put(user_data, mTudcPasswordModifyListener);
        }
    }

    @Override
    public void onPasswordVerify(String password, String tuid, Object upCompanyId, TudcInnerListener.TudcPasswordVerifyListener mTUDCPasswordVerifyListener) {
        String user_data = UUID.randomUUID().toString();

        // Not gated, like onPasswordModify. The return value only decides between an immediate
        // 4100 error and storing the listener for the what 24 reply.
        int error_type = tudcCenter.TUDCPasswordVerify(password, user_data, this);
        if (error_type == 0) {
            if (null != mTUDCPasswordVerifyListener) {
                mTUDCPasswordVerifyListener.onPasswordVerifyError(4100, "");
            }
        } else {
            mListenerMap.put(user_data, mTUDCPasswordVerifyListener);
        }
    }


}
