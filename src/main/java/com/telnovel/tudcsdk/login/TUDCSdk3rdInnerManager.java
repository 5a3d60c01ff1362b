/*
 * A lazily created singleton that starts Google, Facebook and Twitter logins and routes activity
 * results back to the matching model. Each login first checks that the SDK is initialized, then
 * keeps one model per provider in a field. onActivityResult dispatches by request code to
 * whichever model is held, so once a cancel method clears a provider's field, that provider gets
 * no further results. The manager is not tied to one activity; each login call passes in the
 * current activity and listener.
 */
package com.telnovel.tudcsdk.login;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.telnovel.tudcsdk.login.model.FaceBookModel;
import com.telnovel.tudcsdk.login.model.GoogleLoginModel;
import com.telnovel.tudcsdk.login.model.IFaceBookModel;
import com.telnovel.tudcsdk.login.model.IFindPwModel;
import com.telnovel.tudcsdk.login.model.IUserSt;
import com.telnovel.tudcsdk.login.model.TwitterLoginModel;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.ValidateUtil;
import com.facebook.internal.CallbackManagerImpl;
import com.transsion.core.log.LogUtils;

public class TUDCSdk3rdInnerManager {
    private final String TAG = TUDCSdk3rdInnerManager.class.getSimpleName();
    public static final int SWITCHACCOUNT_CANCELCODE = 1001;
    public static final String THIRDAPPID = "third_appid";

    /**
     * volatile is needed for the double-checked locking in getManager, so no thread sees a partly
     * constructed instance.
     */
    private static volatile TUDCSdk3rdInnerManager instance;

    private IUserSt mUserSt;
    private IFindPwModel mFindPwModel;
    private IFaceBookModel mFaceBookModel;
    private TwitterLoginModel twitterLoginModel;
    private GoogleLoginModel googleLoginModel;
    private TudcInnerListener.OnLoginBySharedTgtListener mOnLoginBySharedTgtListener;

    /**
     * Package-private; code outside the package gets the instance through getManager.
     */
    TUDCSdk3rdInnerManager() {
    }

    public static TUDCSdk3rdInnerManager getManager() {
        if (instance == null) {
            synchronized (TUDCSdk3rdInnerManager.class) {
                if (instance == null) {
                    instance = new TUDCSdk3rdInnerManager();
                }
            }
        }
        return instance;
    }

    public void loginByGoogle(FragmentActivity fragmentActivity, Tudc3rdInnerListener.GoogleLoginListener googleLoginListener) {
        ValidateUtil.sdkInitialized();

        // The Google model is reused across calls, with setData swapping in the new activity and
        // listener; the Facebook path instead builds a fresh model on every call.
        if (googleLoginModel == null) {
            googleLoginModel = new GoogleLoginModel(fragmentActivity, googleLoginListener);
        } else {
            googleLoginModel.setData(fragmentActivity, googleLoginListener);
        }

        googleLoginModel.gooogleLogin();

    }

    /**
     * 取消google登录
     */
    public void cancelLoginByGoogleListener() {
        // This only drops the reference; afterwards onActivityResult skips Google results because
        // the field is null.
        if (googleLoginModel != null) {
            googleLoginModel = null;
        }
    }


    public void loginByFaceBook(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener listener) {
        ValidateUtil.sdkInitialized();
        // A held model gets the new activity, and logOutBeforeLogin runs before the login
        // starts; it is then replaced by a model bound to the new activity and listener.
        if (mFaceBookModel == null) {
            mFaceBookModel = new FaceBookModel(activity, listener);
        } else {
            mFaceBookModel.getFaceBookLoginInstance().setActivity(activity);
            mFaceBookModel.getFaceBookLoginInstance().logOutBeforeLogin();
            mFaceBookModel = new FaceBookModel(activity, listener);
        }

        mFaceBookModel.FaceBookLogin(false);
    }

    /**
     * 取消facebookLoginListener
     */
    public void cancelLoginByFacebookListener() {
        if (mFaceBookModel != null) {
            mFaceBookModel = null;
        }
    }

    public void loginByTwitter(Activity activity, Tudc3rdInnerListener.TwitterLoginListner listener) {

        LogUtils.i("TUDC", "-----------------------------------------------version 1.1.11");
        ValidateUtil.sdkInitialized();

        // The Twitter model is built once from the first activity and listener; later calls pass
        // their own to twitterLogin instead.
        if (twitterLoginModel == null) {
            twitterLoginModel = new TwitterLoginModel(activity, listener);
        }
        twitterLoginModel.twitterLogin(activity, listener);

    }

    /**
     * 取消twitter登录
     */
    public void cancelLoginByTwitterListener() {
        if (twitterLoginModel != null) {
            twitterLoginModel = null;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches are tried in order: a held Facebook model with the Facebook login request code,
        // then the Google model with code 10, then the Twitter model with code 140. A code that
        // matches none, or whose model is null, is dropped.
        if (mFaceBookModel != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mFaceBookModel.getFaceBookLoginInstance().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (googleLoginModel != null && requestCode == 10) {
            // Only the result intent is passed on; resultCode is not forwarded to the Google
            // model.
            googleLoginModel.loginTudc(data);
        }else if(twitterLoginModel != null && requestCode == 140){
            twitterLoginModel.onActivityResult(requestCode, resultCode, data);
        }
    }

}
