// Stand-in for Google Sign-In (play-services-auth): the entry points the login SDK calls.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi.Impl();

    private Auth() {
    }
}
