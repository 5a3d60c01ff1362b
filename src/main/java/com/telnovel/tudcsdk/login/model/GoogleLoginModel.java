/*
 * Drives Google sign-in and, once it succeeds, logs the same account into TUDC. GoogleLogin starts
 * sign-in from the activity or fragment, and the result Intent comes back to loginTudc. loginTudc
 * extracts the account, tells the listener whether Google auth succeeded, and then hands the
 * email, ID token and account id to LoginModel as a login of type 6. The TUDC outcome and the
 * Google client's connection failures are forwarded to the same GoogleLoginListener.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.thirdpart.GoogleLogin;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.transsion.core.log.LogUtils;

public class GoogleLoginModel implements IGoogleLoginModel, GoogleApiClient.OnConnectionFailedListener {
    private final String TAG = "GoogleLoginModel";
    /**
     * Built by a constructor or by setData and then reused; later setData calls only swap its
     * activity.
     */
    private GoogleLogin googleLogin;

    private String mtoken;
    private LoginModel loginModel;
    private ThirdPartLoginModel thirdPartLoginModel;
    Tudc3rdInnerListener.GoogleLoginListener mGoogleLoginListener;
    public GoogleLoginModel(FragmentActivity activity, Tudc3rdInnerListener.GoogleLoginListener listener) {
        if (googleLogin == null) {
            googleLogin = new GoogleLogin(activity, this);
        }
        this.mGoogleLoginListener = listener;
        loginModel = new LoginModel();
        thirdPartLoginModel = new ThirdPartLoginModel();
    }
    /**
     * Variant for sign-in started from a fragment, which GoogleLogin receives alongside the
     * activity.
     */
    public GoogleLoginModel(FragmentActivity activity, Fragment fragment, Tudc3rdInnerListener.GoogleLoginListener listener) {
        if (googleLogin == null) {
            googleLogin = new GoogleLogin(activity, this,fragment);
        }
        this.mGoogleLoginListener = listener;
        loginModel = new LoginModel();
        thirdPartLoginModel = new ThirdPartLoginModel();
    }

    /**
     * Reattaches an existing model to a new activity and listener without rebuilding the
     * GoogleLogin.
     */
    public void setData(FragmentActivity activity, Tudc3rdInnerListener.GoogleLoginListener listener){
        if (googleLogin == null) {
            googleLogin = new GoogleLogin(activity, this);
        }else {
            googleLogin.setActivity(activity);
        }
        this.mGoogleLoginListener = listener;
    }

    @Override
    public void gooogleLogin() {
        googleLogin.signIn();
    }

    @Override
    public void googleLogout(){
        googleLogin.signOut();
    }

    @Override
    public void loginTudc(Intent data) {
        GoogleSignInAccount account = getGoogleSignAccount(data);
        if (account != null) {
            LogUtils.d("google auth success");
            mtoken = account.getIdToken();
            // Type 6 with the account's email, ID token and id; NORMAL_LOGIN makes LoginModel
            // fetch the user session before calling back, so success carries user id, name and
            // token.
            TUDCLoginParam param = new TUDCLoginParam(6, account.getEmail(),
                    account.getIdToken(), null, account.getId(), null);
            loginModel.login(param, LoginModel.NORMAL_LOGIN, null,
                    new TudcInnerListener.TudcLoginListener() {

                        @Override
                        public void onTudcLoginSuccess(String userId, String tudcUserName, String token) {
                            LogUtils.d("google tudclogin success");
                            mGoogleLoginListener.googleLoginTudcSuccess(userId, tudcUserName, token);
                        }

                        @Override
                        public void onTudcLoginError(int code, String description) {
                            LogUtils.w("google tudclogin fail");
                            if(mGoogleLoginListener != null){
                                mGoogleLoginListener.googleLoginTudcError(code, description);
                            }
                        }
                    });
        }else{
            LogUtils.w("google auth fail");
        }
    }

    /**
     * Returns the signed-in account or null. As a side effect it fires googleAuthSuccess when an
     * account is found and googleAuthFail when the Intent is null or the result is missing or
     * unsuccessful, each only if a listener is set; a successful result without an account fires
     * neither.
     */
    private GoogleSignInAccount getGoogleSignAccount(Intent data) {
        GoogleSignInAccount account = null;
        GoogleSignInResult result;
        if (data != null) {
            result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if(result != null && result.isSuccess()){
                account = result.getSignInAccount();
                if (account != null) {
                    if(null != mGoogleLoginListener){
                        mGoogleLoginListener.googleAuthSuccess(account.getEmail(), account.getIdToken(), account.getId());
                    }
                    LogUtils.d("gmail:" + account.getEmail() + "---openid:" + account.getId());
                }
            }else {
                if(null != mGoogleLoginListener) {
                    if (result != null) {
                        // The status is only logged; the listener gets googleAuthFail without the
                        // reason.
                        LogUtils.i("getGoogleSignAccount",result.getStatus().toString());
                    }
                    mGoogleLoginListener.googleAuthFail();
                }
            }
        }else{
            if(null != mGoogleLoginListener){
                mGoogleLoginListener.googleAuthFail();
            }
        }
        return account;
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(null != mGoogleLoginListener){
            mGoogleLoginListener.onConnectionFailed(connectionResult);
        }
    }
}
