/*
 * Declares Twitter sign-in from an activity, a variant that answers with the Twitter session
 * through TwitterAuthListner, and onActivityResult, to which the host passes its result.
 */
package com.telnovel.tudcsdk.login.model;

import android.app.Activity;
import android.content.Intent;

import com.telnovel.tudcsdk.login.model.listener.Tudc3rdInnerListener;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Model for Twitter authorization and the TUDC login that follows.
 */
public interface ITwitterLoginModel {
    void twitterLogin(Activity activity, Tudc3rdInnerListener.TwitterLoginListner listener);

    void twitterLoginForSdk(TwitterAuthListner listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the Twitter session on success, or an error message.
     */
    interface TwitterAuthListner {
        void AuthListnerSuccess(Result<TwitterSession> result);

        void AuthListnerError(String msg);
    }
}
