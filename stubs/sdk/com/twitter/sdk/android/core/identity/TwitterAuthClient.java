// Stand-in for the Twitter Kit: starts the authorization and reads its result intent.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    /** Request code of the authorization and the extras of its result intent. */
    public static final int REQUEST_CODE = 140;
    public static final String EXTRA_TOKEN = "tk";
    public static final String EXTRA_TOKEN_SECRET = "ts";
    public static final String EXTRA_USER_ID = "user_id";
    private Callback<TwitterSession> callback;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        this.callback = callback;
        // Fires a bare intent action, unlike Twitter Kit's single sign-on or web login.
        activity.startActivityForResult(new Intent("com.twitter.sdk.android.AUTHORIZE"), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        Callback<TwitterSession> pending = callback;
        callback = null;
        String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
        if (resultCode == Activity.RESULT_OK && token != null) {
            TwitterAuthToken authToken = new TwitterAuthToken(token, data.getStringExtra(EXTRA_TOKEN_SECRET));
            // Not stored anywhere, unlike Twitter Kit, which also saves the session.
            pending.success(new Result<>(new TwitterSession(authToken, data.getLongExtra(EXTRA_USER_ID, 0))));
        } else {
            pending.failure(new TwitterException("Authorize failed."));
        }
    }
}
