// Stand-in for Google Play services (play-services-base): the client the sign-in runs on.
package com.google.android.gms.common.api;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

/**
 * No connect or disconnect here, and the failure listener is never called.
 */
public class GoogleApiClient {
    private final Context context;
    private final String serverClientId;
    private final OnConnectionFailedListener listener;

    GoogleApiClient(Context context, String serverClientId, OnConnectionFailedListener listener) {
        this.context = context;
        this.serverClientId = serverClientId;
        this.listener = listener;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private String serverClientId;
        private OnConnectionFailedListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Reads only the server client ID from sign-in options; everything else is ignored.
         */
        public <O> Builder addApi(Api<O> api, O options) {
            if (options instanceof GoogleSignInOptions) {
                serverClientId = ((GoogleSignInOptions) options).getServerClientId();
            }
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.listener = listener;
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, serverClientId, listener);
        }
    }
}
