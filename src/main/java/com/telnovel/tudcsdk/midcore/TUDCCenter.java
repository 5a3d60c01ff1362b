/*
 * Singleton entry point that turns each account call (captcha, login, binding, password, profile,
 * upload) into a request object tagged with a fresh integer handle, sends it, and stores the
 * caller's listener and user data under that handle in a static map. Results come back through
 * requestResult, which posts them to a dedicated looper thread. That thread re-posts them to the
 * handler of the current instance, where the listener is looked up by handle, removed and called
 * once. Results that arrive before create has built an instance are dropped. logout removes the
 * stored ticket entry from preferences.
 */
package com.telnovel.tudcsdk.midcore;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.telnovel.tudcsdk.midcore.listener.TUDCHttpProgressListener;
import com.telnovel.tudcsdk.midcore.listener.TUDCHttpResultListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.telnovel.tudcsdk.midcore.param.TUDCMediaInfo;
import com.telnovel.tudcsdk.midcore.param.TUDCRegisterParam;
import com.transsion.core.utils.SharedPreferencesUtil;
import com.transsion.json.Tson;
import com.transsion.tudc.core.request.token.TokenStore;
import com.transsion.tudc.core.request.GetStByTokenRequest;
import com.transsion.tudc.core.request.LoginCaptchaRequest;
import com.transsion.tudc.core.request.LoginCommonRequest;
import com.transsion.tudc.core.request.LoginFacebookRequest;
import com.transsion.tudc.core.request.LoginGoogleRequest;
import com.transsion.tudc.core.request.LoginTwitterRequest;
import com.transsion.tudc.core.request.PasswordModifyRequest;
import com.transsion.tudc.core.request.PasswordResetRequest;
import com.transsion.tudc.core.request.PasswordVerifyRequest;
import com.transsion.tudc.core.request.PhoneRegisterRequest;
import com.transsion.tudc.core.request.ProfileEditRequest;
import com.transsion.tudc.core.request.ProfileGetRequest;
import com.transsion.tudc.core.request.UploadAvatarRequest;
import com.transsion.tudc.core.request.BindCheckRequest;
import com.transsion.tudc.core.request.data.send.Profile;
import com.transsion.tudc.core.request.BindFacebookRequest;
import com.transsion.tudc.core.request.BindGoogleRequest;
import com.transsion.tudc.core.request.BindPhoneRequest;
import com.transsion.tudc.core.request.BindTwitterRequest;
import com.transsion.tudc.core.request.CaptchaByEmailRequest;
import com.transsion.tudc.core.request.CaptchaByEmailVerifyRequest;
import com.transsion.tudc.core.request.CaptchaBySmsRequest;
import com.transsion.tudc.core.request.CaptchaBySmsVerifyRequest;
import com.transsion.tudc.core.request.CheckExistRequest;
import com.transsion.tudc.core.request.FileCheckRequest;
import com.transsion.tudc.core.request.GetStByTgtRequest;

import java.util.HashMap;
import java.util.Locale;

public class TUDCCenter {
    public static final String TAG = TUDCCenter.class.getSimpleName();
    /**
     * The only message code used, both on the looper thread and on the instance handler.
     */
    private final static int AF_MSG_RESULT = 0;
    /**
     * Set by create; the static accessors below all read it, so after create(context, false) they
     * see the new instance.
     */
    private static TUDCCenter mTUDCInstance = null;
    /**
     * Lock held by requestResult and by create(context, false) around the looper swap.
     */
    private static final Object mObject = new Object();
    private Context mContext;
    /**
     * Last issued request handle. Each call pre-increments it, so the first request gets 101 and
     * the next 102. It is static, so numbering continues across replaced instances.
     */
    public static int handle = 100;
    /**
     * Static like handle: create(context, false) replaces the instance, while models built before
     * keep the old one and register their listeners through it.
     */
    static HashMap mHttpListener = new HashMap();
    private LooperThread looperThread = null;
    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that ran create;
     * listener callbacks run on that thread.
     */
    private Handler mMainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AF_MSG_RESULT: {
                    HttpResponseInner response = ((HttpResponseInner) msg.obj);
                    // Keys are boxed handles put by AfAddHttpListener. A handle with no registered
                    // listener, or one already answered, yields null and the result is dropped.
                    HttpListenerInner mHttpListener_ = (HttpListenerInner) (mHttpListener.get(response.httpHandle));
                    if (mHttpListener_ != null) {
                        if (msg.what == AF_MSG_RESULT) {
                            if (mHttpListener_.mResultListener != null) {
                                // Removed before the call, so each handle is answered at most
                                // once, even if the listener throws or a second result arrives
                                // with the same handle.
                                AfRemoveHttpListener(response.httpHandle);
                                try {
                                    mHttpListener_.mResultListener.TUDCOnResult(response.httpHandle
                                            , response.flag, response.code
                                            , response.msg, response.http_code, response.result
                                            , mHttpListener_.mUserData);
                                } catch (Exception e) {
                                    // An exception thrown by the listener is printed and does not
                                    // reach the handler's looper.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            if (mHttpListener_.mProgressListener != null) {
                                mHttpListener_.mProgressListener.TUDCOnProgress(response.httpHandle
                                        , response.flag, response.progress, mHttpListener_.mUserData);
                            }
                        }
                    }
                }
                break;
            }
        }
    };

    /**
     * Lazy singleton guarded by the class lock; later calls return the first instance and ignore
     * the new context.
     */
    public static synchronized TUDCCenter create(Context context) {
        if (mTUDCInstance == null) {
            mTUDCInstance = new TUDCCenter();
            mTUDCInstance.mContext = context;
            mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
        }
        return mTUDCInstance;
    }

    public static synchronized TUDCCenter create(Context context, boolean init) {

        // With init false the current instance is always replaced. Its looper is stopped with
        // quitSafely, which still delivers messages already due, and a fresh instance with a new
        // thread takes over. With init true this behaves like create(Context).
        if (!init) {
            // requestResult posts under mObject, so the old looper is not quit between its lookup
            // and its post.
            synchronized (mObject) {
                if (mTUDCInstance != null && mTUDCInstance.looperThread != null) {
                    // looper is visible here because initLooperThread waited for the volatile
                    // handler, which run() writes after looper.
                    mTUDCInstance.looperThread.looper.quitSafely();
                }
                mTUDCInstance = new TUDCCenter();
                mTUDCInstance.mContext = context;
                mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
            }
            return mTUDCInstance;
        } else if (mTUDCInstance == null) {
            mTUDCInstance = new TUDCCenter();
            mTUDCInstance.mContext = context;
            mTUDCInstance.initLooperThread("tudc_midcore_looper_thread");
        }
        return mTUDCInstance;
    }

    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        // Locale.toString joins language, country and variant with underscores, e.g. "en_US", or
        // gives just "en" when there is no country.
        String language = locale.toString();
        return language;
    }

    static Handler getMainHandle() {
        // Returns the current instance's handler, so results forwarded by an old looper thread
        // after a replacement still reach the live instance.
        return mTUDCInstance != null ? mTUDCInstance.mMainHandler : null;
    }

    public static Context getContext() {
        // Null until create has run.
        return mTUDCInstance != null ? mTUDCInstance.mContext : null;
    }

    /**
     * Runs only from the create methods, which hold the class lock, so the caller blocks until the
     * new thread's handler exists.
     */
    private void initLooperThread(String name) {

        looperThread = new LooperThread();
        looperThread.setName(name);
        looperThread.start();
        // requestResult posts through the thread's handler, which exists only once run() began.
        while (looperThread.handler == null) {
            // handler is volatile, so this loop sees the value run() writes; yield lets the new
            // thread reach that write.
            Thread.yield();
        }
    }

    private static LooperThread getLooperThread() {
        return mTUDCInstance != null ? mTUDCInstance.looperThread : null;
    }

    /**
     * Carries one result from requestResult through both handlers; results built there always have
     * progress -1.
     */
    static class HttpResponseInner {
        int httpHandle;
        int code;
        Object result;
        String msg;
        int progress;
        int http_code = -1;
        int flag;

        HttpResponseInner(int handle, int flag, int code, String msg, int http_code, Object result, int progress) {
            this.httpHandle = handle;
            this.code = code;
            this.result = result;
            this.msg = msg;
            this.progress = progress;
            this.http_code = http_code;
            this.flag = flag;
        }
    }

    /**
     * Listeners and caller data stored per handle; mUserData is handed back unchanged to the
     * result callback.
     */
    static class HttpListenerInner {
        TUDCHttpResultListener mResultListener;
        TUDCHttpProgressListener mProgressListener;
        Object mUserData;

        HttpListenerInner(TUDCHttpResultListener result, TUDCHttpProgressListener progress, Object user_data) {
            mResultListener = result;
            mProgressListener = progress;
            mUserData = user_data;
        }
    }

    /**
     * A handle of 0, or two null listeners, registers nothing, so a later result for that handle
     * finds no entry and is dropped. A second put under the same handle replaces the first.
     */
    private void AfAddHttpListener(int afHandle, TUDCHttpResultListener _Result, TUDCHttpProgressListener _Progress, Object user_data) {
        if (afHandle != 0 && (_Result != null || _Progress != null)) {
            mHttpListener.put(afHandle, new HttpListenerInner(_Result, _Progress, user_data));
        }
    }

    /**
     * Also called by the instance handler just before each result callback.
     */
    final void AfRemoveHttpListener(int afHandle) {
        if (afHandle != 0) {
            mHttpListener.remove(afHandle);
        }
    }

    /**
     * Each request method follows the same steps: take the next handle, build the request with it,
     * send it, register the listener under it, and return the handle so the caller can match the
     * callback.
     */
    public int TUDCGetEMailCode(String email, int cc, Object user_data,
                                TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        CaptchaByEmailRequest request = new CaptchaByEmailRequest(cc, email, handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCCheckVerifyEmailCode(String email,String captcha,int cc,
                                 Object user_data,TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        CaptchaByEmailVerifyRequest request = new CaptchaByEmailVerifyRequest(email,captcha,cc,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }
    public int TUDCGetStByToken(String token,String serviceurl,Object user_data,
                                TUDCHttpResultListener mListener){
        int handle_ = ++handle;
        GetStByTokenRequest request = new GetStByTokenRequest(token,serviceurl,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;

    }
    public int TUDCCheckIsBindPhone(Object user_data,TUDCHttpResultListener mListener){
        int handle_ = ++handle;
        BindCheckRequest request = new BindCheckRequest(handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }
    /**
     * Types 1001 to 1004 choose phone, Google, Facebook or Twitter binding, each reading the param
     * fields its request takes. For any other type nothing is sent, yet the listener is still
     * registered and a handle returned.
     */
    public int TUDCBind(TUDCLoginParam param,Object user_data,TUDCHttpResultListener mListener){

        int handle_ = ++handle;
        switch (param.type){
            case 1001:
                BindPhoneRequest bindPhoneRequest = new BindPhoneRequest(param.cc,param.phone,param.captcha,handle_);
                bindPhoneRequest.send();
                break;
            case 1002:
                BindGoogleRequest bindGoogleRequest = new BindGoogleRequest(param.open_id,param.email,param.token,handle_);
                bindGoogleRequest.send();
                break;
            case 1003:
                BindFacebookRequest bindFacebookRequest = new BindFacebookRequest(param.open_id,param.token,handle_);
                bindFacebookRequest.send();
                break;
            case 1004:
                BindTwitterRequest bindTwitterRequest = new BindTwitterRequest(param.open_id,param.token,param.token_secret,handle_);
                bindTwitterRequest.send();
                break;
            default:
                break;
        }
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }
    /**
     * Types 1, 2 and 3 share LoginCommonRequest and pass the type on, with user_name, email or
     * phone as the identifier. Type 5 is phone captcha login; 6, 7 and 8 are Google, Facebook and
     * Twitter. Other types send nothing but still register the listener.
     */
    public int TUDCLogin(TUDCLoginParam param,Object user_data,TUDCHttpResultListener mListener){
       int handle_ = ++handle;
       switch (param.type){
           case 1:
                LoginCommonRequest username = new LoginCommonRequest(param.type,param.cc,param.user_name,param.password, handle_);
                username.send();
               break;
           case 2:
               LoginCommonRequest mail = new LoginCommonRequest(param.type,param.cc,param.email,param.password, handle_);
               mail.send();
               break;
           case 3:
               LoginCommonRequest phone = new LoginCommonRequest(param.type,param.cc,param.phone,param.password, handle_);
               phone.send();
               break;
           case 5:
               LoginCaptchaRequest loginCaptchaRequest = new LoginCaptchaRequest(param.cc,param.phone,param.captcha,handle_);
               loginCaptchaRequest.send();
               break;
           case 6:
               LoginGoogleRequest loginGoogleRequest = new LoginGoogleRequest(param.open_id,param.email,param.token,handle_);
               loginGoogleRequest.send();
               break;
           case 7:
               LoginFacebookRequest loginFacebookRequest = new LoginFacebookRequest(param.open_id,param.token,handle_);
               loginFacebookRequest.send();
               break;
           case 8:
               LoginTwitterRequest loginTwitterRequest = new LoginTwitterRequest(param.open_id,param.token,param.token_secret,handle_);
               loginTwitterRequest.send();
               break;
           default:
               break;
       }
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }
    /**
     * Types 1 to 3 are numbered as in TUDCLogin; other types send nothing but still register the
     * listener.
     */
    public int TUDCCheckExist(TUDCLoginParam param, Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        switch (param.type){
            case 1:
                CheckExistRequest username = new CheckExistRequest(param.type,param.cc,param.user_name,param.password, handle_);
                username.send();
                break;
            case 2:
                CheckExistRequest mail= new CheckExistRequest(param.type,param.cc,param.email,param.password, handle_);
                mail.send();
                break;
            case 3:
                CheckExistRequest phone = new CheckExistRequest(param.type,param.cc,param.phone,param.password, handle_);
                phone.send();
                break;
            default:
                break;
        }
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }
    public int TUDCCheckVerifyCode(String phone, String captcha, String wsid,
                                    int cc, Object user_data,
                                    TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        CaptchaBySmsVerifyRequest request = new CaptchaBySmsVerifyRequest(phone,captcha,wsid,cc,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCFileCheck(String path, Object user_data,
                             TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        FileCheckRequest request = new FileCheckRequest(path,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    /**
     * The argument order differs from the request's, which takes cc, email, phone, code, password.
     */
    public int TUDCPasswordReset(String phone,String email,String verifyCode, String password, int cc, Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        PasswordResetRequest request = new PasswordResetRequest(cc,email,phone,verifyCode,password,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }


    public int TUDCRegisterByPhone(TUDCRegisterParam param, Object user_data, TUDCHttpResultListener mListener){
        int handle_ = ++handle;
        PhoneRegisterRequest phoneRegisterRequest = new PhoneRegisterRequest(param.phone,param.password,param.captcha,handle_);
        phoneRegisterRequest.send();
        AfAddHttpListener(handle_,mListener,null,user_data);
        return handle_;
    }

    public int TUDCGetUserSt(Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        GetStByTgtRequest request = new GetStByTgtRequest(handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCPasswordModify(String oldPassword,String newPassword,Object user_data, TUDCHttpResultListener mListener){
        int handle_ = ++handle;
        PasswordModifyRequest request = new PasswordModifyRequest(oldPassword,newPassword,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCPasswordVerify(String password,Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        PasswordVerifyRequest request = new PasswordVerifyRequest(password,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    /**
     * The only request method that also registers a progress listener.
     */
    public int TUDCMediaUpload(TUDCMediaInfo info, Object user_data,
                               TUDCHttpResultListener mListener,
                               TUDCHttpProgressListener pListener) {
        int handle_ = ++handle;
        UploadAvatarRequest request = new UploadAvatarRequest(info.path,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, pListener, user_data);
        return handle_;
    }

    /**
     * Instance wrapper over the static logout; always returns 0.
     */
    public int TUDCLogout() {
        return TUDCCenter.logout();
    }

    /**
     * The request takes cc, email, phone in that order.
     */
    public int TUDCGetSMSCode(String phone, String email, int cc, Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        CaptchaBySmsRequest request = new CaptchaBySmsRequest(cc,email,phone,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCGetProfile(String openid,String st,Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        ProfileGetRequest request = new ProfileGetRequest(openid,st,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }

    public int TUDCEditProfile(String openid,String profile,Object user_data, TUDCHttpResultListener mListener) {
        int handle_ = ++handle;
        // profile is JSON mapped onto Profile by Tson. openid must be a decimal number, or
        // Long.valueOf throws NumberFormatException before anything is sent or registered.
        Profile ps = Tson.fromJson(profile,Profile.class);
        ps.setOpenid(Long.valueOf(openid));
        ProfileEditRequest request = new ProfileEditRequest(ps,handle_);
        request.send();
        AfAddHttpListener(handle_, mListener, null, user_data);
        return handle_;
    }


    /**
     * Posts a result to the current instance's looper thread; with no instance yet, the result is
     * dropped.
     */
    public static void requestResult(int httpHandle, int flag, int code, String msg, int httpCode, Object result) {
        synchronized (mObject) {
            LooperThread looperThread = getLooperThread();
            if (looperThread != null) {
                HttpResponseInner res = new HttpResponseInner(httpHandle, flag, code, msg, httpCode, result, -1);
                // arg1 and arg2 are unused; the response travels in obj.
                Message message = Message.obtain(looperThread.handler, AF_MSG_RESULT, 0, 0, res);
                looperThread.handler.sendMessage(message);
            }
        }
    }

    /**
     * Inner class whose handler reaches TUDCCenter statics; looper is kept so that create(context,
     * false) can quit it.
     */
    class LooperThread extends Thread {
        volatile Handler handler;
        Looper looper;

        @Override
        public void run() {
            Looper.prepare();
            // looper is assigned before the volatile handler, so any thread that sees handler
            // non-null also sees looper.
            this.looper = Looper.myLooper();
            // forwards results from this thread to the main handler
            this.handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case AF_MSG_RESULT: {
                            Handler mainHandler = TUDCCenter.getMainHandle();
                            if (mainHandler != null) {
                                // A new Message is obtained because the incoming one is recycled
                                // once handleMessage returns. The instance handler is looked up
                                // for each message, so forwarding follows instance replacement.
                                mainHandler.sendMessage(Message.obtain(mainHandler, msg.what, msg.arg1, msg.arg2, msg.obj));
                            }
                        }
                        break;
                    }
                }
            };
            // Blocks until quitSafely is called on this looper.
            Looper.loop();
        }
    }

    /**
     * Removes the "TGT" entry from the "TUDC" preferences; the TokenStore created here is not
     * kept. Always returns 0.
     */
    public static int logout(){
        new TokenStore();
        SharedPreferencesUtil.getInstance("TUDC").remove("TGT");
        return 0;
    }
}
