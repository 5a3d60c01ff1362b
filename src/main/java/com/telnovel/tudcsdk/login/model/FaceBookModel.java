/*
 * Signs the user in with Facebook, then trades the Facebook id and access token for a TUDC login.
 * The constructor builds a FaceBookLogin helper and passes this model in as its callback target.
 * FaceBookLogin(boolean) starts that helper, and the token then reaches either tudcLogin or
 * tudcLoginForSdk. tudcLogin logs in through its own LoginModel. tudcLoginForSdk first tells the
 * FaceBookAuthListner, then logs in through the injected ILoginModel. Both paths report the TUDC
 * result to the same FaceBookLoginListener. The first constructor sets only loginModel, and the
 * second sets only iLoginModel and mFaceBookAuthListner, so each constructor pairs with one of the
 * two login methods.
 */
package com.telnovel.tudcsdk.login.model;

import android.app.Activity;

import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.thirdpart.FaceBookLogin;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;

public class FaceBookModel implements IFaceBookModel {
    private final String TAG = FaceBookModel.class.getSimpleName();
    private LoginModel loginModel;
    private FaceBookLogin faceBookLogin;
    Tudc3rdInnerListener.FaceBookLoginListener mTudcInnerFaceBookLoginListener;
    private ILoginModel iLoginModel;
    private FaceBookAuthListner mFaceBookAuthListner;

    public FaceBookModel(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener mTudcInnerFaceBookLoginListener) {
        // faceBookLogin is a fresh instance field at this point, so the check always passes and a
        // new helper is built with this model as its callback.
        if (faceBookLogin == null) {
            faceBookLogin = new FaceBookLogin(activity, mTudcInnerFaceBookLoginListener, this);
        }
        // Called once per construction, before any login can be started through this model.
        faceBookLogin.logOutBeforeLogin();
        this.mTudcInnerFaceBookLoginListener = mTudcInnerFaceBookLoginListener;
        loginModel = new LoginModel();
    }


    public FaceBookModel(Activity activity, Tudc3rdInnerListener.FaceBookLoginListener mTudcInnerFaceBookLoginListener, boolean isSDK,ILoginModel iLoginModel,FaceBookAuthListner mFaceBookAuthListner) {
        if (faceBookLogin == null) {
            faceBookLogin = new FaceBookLogin(activity, mTudcInnerFaceBookLoginListener, this, isSDK);
        }
        faceBookLogin.logOutBeforeLogin();
        this.mTudcInnerFaceBookLoginListener = mTudcInnerFaceBookLoginListener;
        this.iLoginModel = iLoginModel;
        this.mFaceBookAuthListner = mFaceBookAuthListner;
    }

    @Override
    public void FaceBookLogin(boolean sdk) {
        faceBookLogin.login(sdk);
    }

    @Override
    public void tudcLogin(String facebook_id, String faceBook_access_token) {
        // The Facebook listener hears of the token before the TUDC login request is made, and
        // again later with the TUDC outcome.
        mTudcInnerFaceBookLoginListener.facebookAuthSuccess(facebook_id, faceBook_access_token);
        // Login type 7, with the Facebook access token and the Facebook id in their slots and
        // every other field left null.
        TUDCLoginParam tudcLoing_param = new TUDCLoginParam(7, null, faceBook_access_token, null, facebook_id, null);
        loginModel.login(tudcLoing_param, LoginModel.NORMAL_LOGIN, null, new TudcInnerListener.TudcLoginListener() {

            @Override
            public void onTudcLoginSuccess(String tudc_id, String user_name, String user_icon) {
                mTudcInnerFaceBookLoginListener.facebookLoginTudcSuccess(tudc_id, user_name, user_icon);
            }

            @Override
            public void onTudcLoginError(int error_code, String error_msg) {
                mTudcInnerFaceBookLoginListener.facebookLoginTudcError(error_code, error_msg);
            }
        });
    }

    @Override
    public void tudcLoginForSdk(String facebook_id, String faceBook_access_token) {
        // The auth listener is told of the Facebook token before the TUDC request starts, while
        // the TUDC result goes to the Facebook login listener below.
        mFaceBookAuthListner.AuthListnerSuccess(facebook_id, faceBook_access_token);
        TUDCLoginParam tudcLoing_param = new TUDCLoginParam(7, null, faceBook_access_token, null, facebook_id, null);
        // Same request as tudcLogin, sent through the injected ILoginModel, which only the second
        // constructor sets.
        iLoginModel.login(tudcLoing_param, LoginModel.NORMAL_LOGIN, null, new TudcInnerListener.TudcLoginListener() {

            @Override
            public void onTudcLoginSuccess(String tudc_id, String user_name, String user_icon) {
                mTudcInnerFaceBookLoginListener.facebookLoginTudcSuccess(tudc_id, user_name, user_icon);
            }

            @Override
            public void onTudcLoginError(int error_code, String error_msg) {
                mTudcInnerFaceBookLoginListener.facebookLoginTudcError(error_code, error_msg);
            }
        });
    }

    @Override
    public FaceBookLogin getFaceBookLoginInstance() {
        return faceBookLogin;
    }
}
