// Stand-in for Google Sign-In (play-services-auth): the signed-in Google account.
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/**
 * Serializable here; the real class is Parcelable and not built by callers.
 */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String email;
    private final String idToken;

    public GoogleSignInAccount(String id, String email, String idToken) {
        this.id = id;
        this.email = email;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
