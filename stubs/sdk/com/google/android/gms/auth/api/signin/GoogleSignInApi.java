// Stand-in for Google Sign-In (play-services-auth): sign-in intent and its result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {
    /** Extra of the sign-in result intent holding the signed-in GoogleSignInAccount. */
    String EXTRA_ACCOUNT = "googleSignInAccount";
    /** Extra of the sign-in result intent holding the status code when no account came back. */
    String EXTRA_STATUS = "googleSignInStatus";

    Intent getSignInIntent(GoogleApiClient client);

    void signOut(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    final class Impl implements GoogleSignInApi {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                    .putExtra("serverClientId", client.getServerClientId());
        }

        @Override
        public void signOut(GoogleApiClient client) {
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            if (data == null) {
                return null;
            }
            GoogleSignInAccount account = (GoogleSignInAccount) data.getSerializableExtra(EXTRA_ACCOUNT);
            int code = data.getIntExtra(EXTRA_STATUS, account != null ? Status.SUCCESS : Status.SIGN_IN_CANCELLED);
            return new GoogleSignInResult(account, new Status(code));
        }
    }
}
