/*
 * Declares the callbacks that the Google, Facebook and Twitter login flows report through. Each
 * one pairs callbacks for the provider's own authorization with callbacks for the TUDC login and
 * its failures.
 */
package com.telnovel.tudcsdk.login.model.listener;

import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;

public class Tudc3rdInnerListener {


    public interface GoogleLoginListener {
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult);

        void googleAuthSuccess(String authToken, String id, String Email);

        void googleAuthFail();

        void googleLoginTudcSuccess(String tudc_st, String name, String userId);

        void googleLoginTudcError(int i, String s);
    }


    public interface FaceBookLoginListener {

        void facebookAuthSuccess(String authToken, String id);

        void facebookLoginTudcSuccess(String tudc_st, String name, String userId);

        void facebookLoginTudcError(int i, String s);

        void facebookLoginFail(int error, String Message);

        void facebookLoginCancel();
    }

    public interface TwitterLoginListner{
        /**
         * TwitterLoginModel calls this with the parsed secret first and the token second, before
         * it starts the TUDC login. A failure at either step reaches TwitterLoginFail, with -1 for
         * an authorization failure.
         */
        void twitterAuthSuccess(String secret, String token, String userId);
        void TwitterLoginSuccess(String st,String name,String userId);
        void TwitterLoginFail(int error, String msg);
    }
}
