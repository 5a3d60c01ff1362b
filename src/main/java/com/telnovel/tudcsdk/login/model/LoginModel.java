/*
 * Logs a user into TUDC and, depending on the login type, runs a follow-up chain before telling
 * the caller the outcome. login stores the listener in a map under a fresh UUID and wraps the
 * parameters, UUID and type in a UserData that travels as the request's user data; TUDCOnResult
 * unpacks it. On success, NORMAL_LOGIN fetches the user session through UserSt. VERIFY_IDENTIDY
 * first binds the third-party account through ThirdPartLoginModel, and CHECK_BIND_PHONE first
 * checks for a bound phone. Each chain ends by reporting to the listener, removing its map entry
 * and clearing mHttpHandle, so a second login cannot start mid-chain.
 */
package com.telnovel.tudcsdk.login.model;

import android.text.TextUtils;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.internal.MidCoreWrapper;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.utils.LogUtils;
import com.transsion.tudc.core.R;

import java.util.HashMap;
import java.util.UUID;

public class LoginModel implements ILoginModel,TUDCHttpResultListener{

	/**
	 * Holds only the latest listener; results are always delivered through the map entry for their
	 * UUID, not through this field.
	 */
	TudcInnerListener.TudcLoginListener mTudcLoginListener;

	/**
	 * Login types carried in UserData; they choose which follow-up runs after the server accepts
	 * the login.
	 */
	public static int NORMAL_LOGIN = 0;
	public static int VERIFY_IDENTIDY = 1;
	public static int CHECK_BIND_PHONE = 2;

	/**
	 * Zero when idle; otherwise the handle of the login whose chain is still running.
	 */
	int mHttpHandle = 0;
	HashMap mListenerMap = new HashMap();

	ThirdPartLoginModel thirdPartLoginModel = new ThirdPartLoginModel();

	@Override
	public int login(TUDCLoginParam param, int loginType, Object user_data, TudcInnerListener.TudcLoginListener listener) {
		// When a login is already running, the call does nothing and returns that login's handle.
		// A nonzero return therefore does not by itself mean this call started a request, and this
		// call's listener is never called.
		if (mHttpHandle == 0) {
			String uuid = UUID.randomUUID().toString();
			mTudcLoginListener = listener;
			mListenerMap.put(uuid, mTudcLoginListener);
			// UserData lets the result callback recover the parameters and type as well as the
			// UUID, since the VERIFY_IDENTIDY path builds a bind request from the original
			// parameters.
			UserData userData = new UserData(param, uuid, loginType);
			mHttpHandle = MidCoreWrapper.getTUDCInstance().TUDCLogin(param, userData, this);
			// A zero handle means nothing was sent: the map entry is dropped, the listener gets
			// 4100 and 0 is returned.
			if (0 == mHttpHandle) {
				mListenerMap.remove(uuid);
			}
			if (0 == mHttpHandle && null != listener) {
				listener.onTudcLoginError(4100, "");
			}
		}
		return mHttpHandle;
	}

    @Override
    public void TUDCOnResult(int httpHandle, int flag, final int code,final String msg, int httpCode, Object result, Object user_data) {
        LogUtils.i("LoginModel","LoginModel: TUDCOnResult httpHandle ="+ httpHandle + " flag="+ flag +" code="+code+" msg="+msg+" result:"+result+" user_data:"+user_data);
        final String puuid;
        // Default used when user_data is not a UserData; in that case puuid is null, and neither
        // switch below calls a listener.
        TUDCLoginParam param = new TUDCLoginParam();
        int mLogintype;
        if (user_data != null && user_data instanceof UserData) {
            param = ((UserData) user_data).mParam;
            puuid = ((UserData) user_data).mUuid;
            mLogintype = ((UserData) user_data).mLogintype;
        } else {
            puuid = null;
            mLogintype = 0;
        }
        if (code == 0) {
            // 成功的返回
            switch (flag) {
                // All these flags share the same follow-up; flag 11 appears only in the error
                // switch below.
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 13:
                    if (!TextUtils.isEmpty(puuid)) {
                        // A separate UUID is used only for the TUDCCheckIsBindPhone call after the
                        // type branches.
                        String puuidst = UUID.randomUUID().toString();
                        if (mLogintype == NORMAL_LOGIN) {
                            // Both outcomes end the login: each reports to the caller, removes the
                            // map entry and clears mHttpHandle.
                            TudcInnerListener.TudcGetUserStListener mTudcGetUserStListener = new TudcInnerListener.TudcGetUserStListener() {
                                @Override
                                public void onTudcGetUserStSuccess(String afid, String tudcUserName, String stsession) {
                                    TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                    if (null != listener) {
                                        listener.onTudcLoginSuccess(afid, tudcUserName, stsession);
                                    }
                                    mListenerMap.remove(puuid);
                                    mHttpHandle = 0;
                                }

                                @Override
                                public void onTudcGetUserStError(int code, String description) {
                                    TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                    if (null != listener) {
                                        listener.onTudcLoginError(code, description);
                                    }
                                    mListenerMap.remove(puuid);
                                    mHttpHandle = 0;
                                }
                            };
                            UserSt userSt = new UserSt();
                            // The session is requested with null user data, and its callback
                            // finishes the login.
                            userSt.getUserSt(null, mTudcGetUserStListener);
                        } else if (mLogintype == VERIFY_IDENTIDY) {
                            int regtype = 0;
                            // Maps the original third-party type to the registration type of the
                            // bind request: 1 gives 1003, 2 gives 1002, 3 gives 1004, and any
                            // other value leaves 0. Example: a login with third_loginType 2 is
                            // bound with regtype 1002.
                            switch (param.third_loginType) {
                                case 1:
                                    regtype = 1003;
                                    break;
                                case 2:
                                    regtype = 1002;
                                    break;
                                case 3:
                                    regtype = 1004;
                                    break;
                                default:
                                    break;
                            }

                            // The email is passed in both of the first two text positions; the
                            // token, token secret, open id and API key and secret are copied from
                            // the original login.
                            TUDCLoginParam params = new TUDCLoginParam(regtype,param.email, param.email,
                                    null, param.token, param.token_secret, param.open_id, param.api_key, param.api_secret, null);
                            TudcInnerListener.ThirdPartyRelatedTudcListener mthirdPartyRelatedTudcListener = new TudcInnerListener.ThirdPartyRelatedTudcListener() {
                                @Override
                                public void onThirdPartyRelatedTudcCompleled(boolean bindFlag) {
                                    // With bindFlag false the login ends with error 110008, as an
                                    // unbound phone does below.
                                    if (bindFlag) {
                                        TudcInnerListener.TudcGetUserStListener mTudcGetUserStListener = new TudcInnerListener.TudcGetUserStListener() {
                                            @Override
                                            public void onTudcGetUserStSuccess(String afid, String tudcUserName, String stsession) {
                                                TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                                if (null != listener) {
                                                    listener.onTudcLoginSuccess(afid, tudcUserName, stsession);
                                                }
                                                mListenerMap.remove(puuid);
                                                mHttpHandle = 0;
                                            }

                                            @Override
                                            public void onTudcGetUserStError(int code, String description) {
                                                TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                                if (null != listener) {
                                                    listener.onTudcLoginError(code, description);
                                                }
                                                mListenerMap.remove(puuid);
                                                mHttpHandle = 0;
                                            }
                                        };
                                        UserSt mUserSt = new UserSt();
                                        mUserSt.getUserSt(null, mTudcGetUserStListener);
                                    } else {
                                        TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                        if (null != listener) {
                                            listener.onTudcLoginError(110008, "");
                                        }
                                        mListenerMap.remove(puuid);
                                        mHttpHandle = 0;
                                    }
                                }

                                @Override
                                public void onThirdPartyRelatedTudcdError(int code, String description) {
                                    TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                    if (null != listener) {
                                        listener.onTudcLoginError(code, description);
                                    }
                                    mListenerMap.remove(puuid);
                                    mHttpHandle = 0;
                                }
                            };
                            // The bind callback decides the outcome: a bound account leads to the
                            // session fetch, an unbound one to 110008, and a bind error is passed
                            // to the caller unchanged.
                            thirdPartLoginModel.TUDCBind(params,null, mthirdPartyRelatedTudcListener);
                        } else if (mLogintype == CHECK_BIND_PHONE) {
                            // Same shape as the bind path: a bound phone continues to the session
                            // fetch, otherwise the login ends with 110008, and a check error is
                            // passed on unchanged.
                            TudcInnerListener.ThirdPartyRelatedPhoneNumberListener mThirdPartyRelatedPhoneNumberListener = new TudcInnerListener.ThirdPartyRelatedPhoneNumberListener() {
                                @Override
                                public void onThirdPartyRelatedPhoneNumberCompleled(boolean isBindPhone, String phone, String iscc) {
                                    if (isBindPhone) {
                                        TudcInnerListener.TudcGetUserStListener mTudcGetUserStListener = new TudcInnerListener.TudcGetUserStListener() {
                                            @Override
                                            public void onTudcGetUserStSuccess(String afid, String tudcUserName, String stsession) {
                                                TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                                if (null != listener) {
                                                    listener.onTudcLoginSuccess(afid, tudcUserName, stsession);
                                                }
                                                mListenerMap.remove(puuid);
                                                mHttpHandle = 0;
                                            }

                                            @Override
                                            public void onTudcGetUserStError(int code, String description) {
                                                TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                                if (null != listener) {
                                                    listener.onTudcLoginError(code, description);
                                                }
                                                mListenerMap.remove(puuid);
                                                mHttpHandle = 0;
                                            }
                                        };
                                        UserSt mUserSt = new UserSt();
                                        mUserSt.getUserSt(null, mTudcGetUserStListener);
                                    } else {
                                        TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                        if (null != listener) {
                                            listener.onTudcLoginError(110008, "");
                                        }
                                        mListenerMap.remove(puuid);
                                        mHttpHandle = 0;
                                    }
                                }

                                @Override
                                public void onThirdPartyRelatedPhoneNumberError(int code, String description) {
                                    TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                                    if (null != listener) {
                                        listener.onTudcLoginError(code, description);
                                    }
                                    mListenerMap.remove(puuid);
                                    mHttpHandle = 0;
                                }
                            };
                            thirdPartLoginModel.TUDCCheckIsBindPhone(mThirdPartyRelatedPhoneNumberListener);
                        }
                        // Runs after whichever type branch ran, for every successful result that
                        // carried a UUID, with the separate UUID and a null listener.
                        MidCoreWrapper.getTUDCInstance().TUDCCheckIsBindPhone(puuidst,null);
                    }
                    break;

                default:
                    break;
            }
        } else {
            // 错误的返回
            mHttpHandle = 0;
            // The handle was cleared just above whatever the flag, so a failed login frees the
            // model at once; unknown flags reach no listener.
            switch (flag) {
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 13:
                    if (!TextUtils.isEmpty(puuid)) {
                        String desc =  msg;
                        // Code 4098 gets the app's R.string.a text in place of the server message
                        // when the application context is available.
                        if(4098 == code && null != Tudcsdk.getApplicationContext())
                            desc = Tudcsdk.getApplicationContext().getResources().getString(R.string.a);
                        TudcInnerListener.TudcLoginListener listener = (TudcInnerListener.TudcLoginListener) mListenerMap.get(puuid);
                        if (null != listener) {
                            listener.onTudcLoginError(code, desc);
                        }
                        mListenerMap.remove(puuid);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Carries one login's parameters, UUID and type through the center as user data, so
     * TUDCOnResult can recover the request's context.
     */
    class UserData {
		public TUDCLoginParam mParam;
		public String mUuid;
		public int mLogintype;

		UserData(TUDCLoginParam param, String uuid, int type) {
			this.mParam = param;
			this.mUuid = uuid;
			this.mLogintype = type;
		}
	}
}
