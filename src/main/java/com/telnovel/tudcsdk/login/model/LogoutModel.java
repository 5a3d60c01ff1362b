/*
 * Logs the current user out of TUDC synchronously and reports the result to the given listener.
 * The center is fetched lazily on first use. TUDCLogout's return code decides the callback: 0
 * means success, and any other value goes to onLogoutFail with an empty message.
 */
package com.telnovel.tudcsdk.login.model;

import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.TUDCCenter;

import java.util.UUID;

public class LogoutModel implements ILogoutModel {
	private final String TAG = LogoutModel.class.getSimpleName();
	private TUDCCenter mTudcCenter;
	private TudcInnerListener.OnLogoutTudcListener mOnLogoutTudcListener;

	@Override
	public void logout(TudcInnerListener.OnLogoutTudcListener listener) {
		if (null == mTudcCenter) {
			mTudcCenter = MidCoreWrapper.getTUDCInstance();
		}
		mOnLogoutTudcListener = listener;
		String puuid = UUID.randomUUID().toString();
		int code = mTudcCenter.TUDCLogout();
		if (0 == code) {
			if (null != mOnLogoutTudcListener) {
				mOnLogoutTudcListener.onLogoutSuccess();
			}
		} else {
			if (null != mOnLogoutTudcListener) {
				mOnLogoutTudcListener.onLogoutFail(code, "");
			}
		}
	}
}
