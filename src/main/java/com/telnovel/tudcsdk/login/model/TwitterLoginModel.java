/*
 * Runs Twitter sign-in and turns it into a TUDC login. The constructor registers TwitterCore with
 * Fabric, using the SDK's Twitter key and secret, and builds one TwitterAuthClient that both login
 * methods reuse. twitterLogin authorizes, splits the session's auth token text into token and
 * secret, reports them, then asks LoginModel for a TUDC login whose result returns through the
 * same TwitterLoginListner. twitterLoginForSdk only authorizes and hands the raw Result to a
 * TwitterAuthListner. The host Activity must forward onActivityResult here, because the auth
 * client completes its flow from the activity result.
 */
package com.telnovel.tudcsdk.login.model;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.midcore.param.TUDCLoginParam;
import com.transsion.core.log.LogUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class TwitterLoginModel implements ITwitterLoginModel {
    /**
     * Activity that launches authorization. Each twitterLogin call replaces it, and
     * twitterLoginForSdk uses whichever Activity was set last.
     */
    private Activity mContext;
    Tudc3rdInnerListener.TwitterLoginListner mTwitterLoginListner;
    private ThirdPartLoginModel mThirdPartLoginModel;
    LoginModel mLoginModel;
    private TwitterAuthClient twitterAuthClient;

    public TwitterLoginModel(Activity context, Tudc3rdInnerListener.TwitterLoginListner twitterLoginListner) {
        mContext = context;
        mTwitterLoginListner = twitterLoginListner;
        mThirdPartLoginModel = new ThirdPartLoginModel();
        mLoginModel = new LoginModel();
        TwitterAuthConfig authConfig = new TwitterAuthConfig(com.telnovel.tudcsdk.Tudcsdk.getTwitterKey(),com.telnovel.tudcsdk.Tudcsdk.getTwitterSecret());
        // The kit is registered before the TwitterAuthClient below is built, because the client
        // reads its configuration from the initialized TwitterCore.
        Fabric.with(mContext, new Kit[]{new TwitterCore(authConfig)});
        twitterAuthClient = new TwitterAuthClient();
    }

    @Override
    public void twitterLogin(Activity ctx,Tudc3rdInnerListener.TwitterLoginListner twitterLoginListner) {
        mContext = ctx;
        mTwitterLoginListner = twitterLoginListner;
        twitterAuthClient.authorize(mContext, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                LogUtils.d("twitter authorize success");
                String tokenTest = String.valueOf(result.data.getAuthToken());
                String authToken = tokenTest;
                String userId = result.data.getUserId()+"";
                LogUtils.d("userId:"+userId);

                if (authToken != null && userId != null) {
                    Log.e("res", "res:"+userId);

                    // the auth token's string form carries both "token=" and ",secret=" parts
                    String token = authToken.substring(authToken.indexOf("token=")+6, authToken.indexOf(",secret="));
                    // Together with the line above: for a text form "token=abc,secret=xyz", the +6
                    // skips the six characters of "token=" and the +8 skips the eight of
                    // ",secret=", which gives token "abc" and secretId "xyz". Both markers must be
                    // present, with token= first.
                    String secretId = authToken.substring(authToken.indexOf(",secret=")+8);
                    if (mTwitterLoginListner != null){
                        // Note the argument order: the secret comes before the token, as declared
                        // in twitterAuthSuccess(secret, token, userId).
                        mTwitterLoginListner.twitterAuthSuccess(secretId,token, userId);
                    }
                    // Builds the TUDC login request from the parsed token, secret and Twitter user
                    // id, plus the app's configured Twitter key and secret.
                    TUDCLoginParam param = new TUDCLoginParam(8, null, token, secretId, userId
                            , com.telnovel.tudcsdk.Tudcsdk.getTwitterKey(), com.telnovel.tudcsdk.Tudcsdk.getTwitterSecret(), null);
                    // Second step: a normal login through LoginModel. After twitterAuthSuccess,
                    // the caller hears TwitterLoginSuccess or TwitterLoginFail from this callback.
                    mLoginModel.login(param, LoginModel.NORMAL_LOGIN, null, new TudcInnerListener.TudcLoginListener() {
                        @Override
                        public void onTudcLoginSuccess(String tudc_st, String name, String user_id) {
                            LogUtils.d("twitter tudclogin success, name is "+name);
                            if (mTwitterLoginListner != null) {
                                mTwitterLoginListner.TwitterLoginSuccess(tudc_st,name,user_id);
                            }
                        }

                        @Override
                        public void onTudcLoginError(int result_code, String msg) {
                            LogUtils.w("twitter tudclogin error, result_code:"+result_code+", msg:"+msg);
                            if (mTwitterLoginListner != null)
                                mTwitterLoginListner.TwitterLoginFail(result_code,msg);
                        }
                    });
                }
            }

            @Override
            public void failure(TwitterException ex) {
                LogUtils.w("twitter authorize failure");
                if (mTwitterLoginListner != null) {
                    // Authorization failures are reported with error code -1 and the exception's
                    // message.
                    mTwitterLoginListner.TwitterLoginFail(-1,ex.getMessage());
                }
            }
        });

    }

    @Override
    public void twitterLoginForSdk(ITwitterLoginModel.TwitterAuthListner twitterAuthListner) {
        // The callbacks below read this field when they fire, so a later call replaces the
        // listener of a request still pending. The listener must not be null, because both
        // callbacks call it without a check.
        mTwitterAuthListner = twitterAuthListner;
        twitterAuthClient.authorize(mContext, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                String tokenTest = String.valueOf(result.data.getAuthToken());
                String authToken = tokenTest;
                String userId = result.data.getUserId()+"";

                if (authToken != null && userId != null) {
                    Log.e("res", "res:"+userId);
                    // Hands over the whole Result so the caller can read the session itself; no
                    // TUDC login is made on this path.
                    mTwitterAuthListner.AuthListnerSuccess(result);

                }
            }

            @Override
            public void failure(TwitterException ex) {
                // Only the localized message is passed here, with no error code.
                mTwitterAuthListner.AuthListnerError(ex.getLocalizedMessage());
            }
        });
    }
    ITwitterLoginModel.TwitterAuthListner mTwitterAuthListner;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be called from the host Activity's onActivityResult so the auth client can finish a
        // pending authorize call and fire its callback.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}
