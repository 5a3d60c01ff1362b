/*
 * Wraps the Facebook LoginManager for one screen. The constructor registers a single callback with
 * this instance's CallbackManager. Each login call then sets mSdk and requests the public_profile
 * and email permissions, and the callback reads mSdk when the token arrives. setActivity swaps the
 * activity without registering the callback again.
 */
package com.telnovel.tudcsdk.login.thirdpart;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.telnovel.tudcsdk.login.model.IFaceBookModel;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;

import java.util.Arrays;

/**
 * Runs the Facebook login. The activity forwards its result to getCallbackManager(); a token then
 * goes on to the TUDC login of the model (tudcLoginForSdk when built for the SDK path), a cancel
 * or failure to the listener.
 */
public class FaceBookLogin {
    private Activity mActivity;
    private final Tudc3rdInnerListener.FaceBookLoginListener mListener;
    private final IFaceBookModel mModel;
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * Picks the model method when the token arrives; the constructor sets it, and each login call
     * overwrites it.
     */
    private boolean mSdk;

    public FaceBookLogin(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener listener, IFaceBookModel model) {
        this(activity, listener, model, false);
    }

    public FaceBookLogin(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener listener, IFaceBookModel model, boolean isSDK) {
        mActivity = activity;
        mListener = listener;
        mModel = model;
        mSdk = isSDK;
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Only the Facebook user id and the token string are passed on; the listener is
                // not told of success here.
                String id = loginResult.getAccessToken().getUserId();
                String token = loginResult.getAccessToken().getToken();
                if (mSdk) {
                    mModel.tudcLoginForSdk(id, token);
                } else {
                    mModel.tudcLogin(id, token);
                }
            }

            @Override
            public void onCancel() {
                if (mListener != null) {
                    mListener.facebookLoginCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (mListener != null) {
                    // A Facebook error reaches the listener as code -1 with the exception's
                    // message.
                    mListener.facebookLoginFail(-1, error.getMessage());
                }
            }
        });
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Logs out of Facebook through LoginManager, so a later login starts without the previous
     * session.
     */
    public void logOutBeforeLogin() {
        LoginManager.getInstance().logOut();
    }

    public void login(boolean sdk) {
        mSdk = sdk;
        // Uses the activity from the constructor or from the last setActivity call.
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }

    public CallbackManager getCallbackManager() {
        return mCallbackManager;
    }
}
