/*
 * Requests SMS verification codes through the shared TUDC center and routes each asynchronous
 * result back to the listener that asked for it. getSmsCode files the listener in a map under a
 * fresh UUID, passes that UUID as the request's user data, and records the returned handle.
 * TUDCOnResult reads the UUID back, calls the matching listener and drops it from the map. A
 * nonzero mHttpHandle marks a request in flight, so only one request runs at a time, and the
 * result callback clears it.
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

public class GetVerifyCodeModel implements IGetVerifyCodeModel, TUDCHttpResultListener{
	private final String TAG = GetVerifyCodeModel.class.getSimpleName();
	private TUDCCenter tudcCenter = MidCoreWrapper.getTUDCInstance();
	TudcInnerListener.GetTudcSMSCodeListener mGetTudcSMSCodeListener;
    TudcInnerListener.GetTudcEmaiCodeListener mGetTudcEmaiCodeListener;
	/**
	 * Zero means idle; any other value is the handle of the request whose result has not arrived
	 * yet.
	 */
	private int mHttpHandle = 0;
	/**
	 * Keys are UUID strings and values are the listeners waiting on them; an entry is removed when
	 * its result is delivered.
	 */
	private HashMap mListenerMap = new HashMap();

	@Override
    public void getSmsCode(String phone, String areaCode, int purpose, Object extra,
                           TudcInnerListener.GetTudcSMSCodeListener listener) {
        String uuid = UUID.randomUUID().toString();
        mGetTudcSMSCodeListener = listener;
        mListenerMap.put(uuid, mGetTudcSMSCodeListener);
        // Example: while a first call is still pending, a second call gets error 4100 at once, and
        // the first call's listener still receives the real result.
        if (mHttpHandle == 0) {
            mHttpHandle = tudcCenter.TUDCGetSMSCode(phone, areaCode, purpose, uuid, this);
            // A zero handle from the center means the request did not start; this is reported with
            // the same 4100 as the busy case.
            if (0 == mHttpHandle && null != listener) {
                listener.onGetTudcSMSCodeError(4100, "");
            }
        } else {
            // Another request is still pending, so this one is not started either.
            mListenerMap.remove(uuid);
            if (null != listener) {
                listener.onGetTudcSMSCodeError(4100, "");
            }
        }
	}

	@Override
	public void TUDCOnResult(final int httpHandle,final int flag, final int code,final String msg, final int httpCode,final Object result,final Object user_data) {
		// Cleared on every result, success or failure, which lets getSmsCode start the next
		// request.
		mHttpHandle = 0;
        LogUtils.e(TAG, "TUDCOnResult---httpHandle:" + httpHandle + "---flag:" + flag + "-----code:" + code
                        + "-------msg:" + msg + "------http_code------result:" + result + "-------user_data:"
                        + user_data);
		String puuid = null;
		// The UUID given as user data at request time; any other value leaves puuid null, and then
		// no listener is called in either branch.
		if (user_data != null && user_data instanceof String) {
			puuid = (String) user_data;
		}
		if (code == 0) {
			// 成功的返回
			switch (flag) {
			// Flag 29 answers the SMS request and is looked up as an SMS listener; flag 30 casts
			// the stored entry to an email-code listener.
			case 29:
				if (!TextUtils.isEmpty(puuid)) {
					TudcInnerListener.GetTudcSMSCodeListener listener = (TudcInnerListener.GetTudcSMSCodeListener) mListenerMap.get(puuid);
					if (null != listener) {
						listener.onGetTudcSMSCodeSuccess();
					}
					mListenerMap.remove(puuid);
				}
				break;

			case 30:
				if (!TextUtils.isEmpty(puuid)) {
					((TudcInnerListener.GetTudcEmaiCodeListener) mListenerMap.get(puuid))
							.onGetTudcEmaiCodeCompleled();
					mListenerMap.remove(puuid);
				}
				break;

			default:
				break;
			}
		} else {
            String desc = msg;
            // For code 4098 the server message is replaced by the app's string resource R.string.a
            // when the application context is available; other codes pass msg through unchanged.
            if(4098 == code && null != Tudcsdk.getApplicationContext())
                desc = Tudcsdk.getApplicationContext().getResources().getString(R.string.a);
            switch (flag) {
            case 29:
                if (!TextUtils.isEmpty(puuid)) {
                    TudcInnerListener.GetTudcSMSCodeListener listener = (TudcInnerListener.GetTudcSMSCodeListener) mListenerMap.get(puuid);
                    if (null != listener) {
                        listener.onGetTudcSMSCodeError(code, desc);
                    }
                    mListenerMap.remove(puuid);
                }
                break;
            case 30:
                if (!TextUtils.isEmpty(puuid)) {
                    ((TudcInnerListener.GetTudcEmaiCodeListener) mListenerMap.get(puuid))
                            .onGetTudcEmaiCodeError(code, desc);
                    mListenerMap.remove(puuid);
                }
                break;
            default:
                break;
            }
        }
	}
}
