/*
 * Builds a GoogleApiClient for Google sign-in, then starts and ends that sign-in. setActivity
 * builds a new client for each new activity, with the model as its connection-failure listener.
 * signIn launches the intent from the fragment when one was given, and otherwise from the
 * activity.
 */
package com.telnovel.tudcsdk.login.thirdpart;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.login.model.GoogleLoginModel;

/**
 * Starts the Google sign-in with the server client id of the manifest. The result comes back to
 * the activity (or fragment) under RC_SIGN_IN and goes on to GoogleLoginModel.loginTudc.
 */
public class GoogleLogin {
    /**
     * The request code the host must match in onActivityResult.
     */
    public static final int RC_SIGN_IN = 10;
    private FragmentActivity mActivity;
    private Fragment mFragment;
    private GoogleLoginModel mModel;
    private GoogleApiClient mGoogleApiClient;

    public GoogleLogin(FragmentActivity activity, GoogleLoginModel model) {
        this(activity, model, null);
    }

    public GoogleLogin(FragmentActivity activity, GoogleLoginModel model, Fragment fragment) {
        mModel = model;
        mFragment = fragment;
        setActivity(activity);
    }

    public void setActivity(FragmentActivity activity) {
        mActivity = activity;
        // Uses the default sign-in options plus an ID token issued for Tudcsdk's server client id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Tudcsdk.getGoogleServerClientId())
                .build();
        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addOnConnectionFailedListener(mModel)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // Starting from the fragment sends the result to the fragment's onActivityResult instead
        // of the activity's.
        if (mFragment != null) {
            mFragment.startActivityForResult(signInIntent, RC_SIGN_IN);
        } else {
            mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
        }
    }

    public void signOut() {
        // Signs out through the current client, which is the one built by the last setActivity
        // call.
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
    }
}
