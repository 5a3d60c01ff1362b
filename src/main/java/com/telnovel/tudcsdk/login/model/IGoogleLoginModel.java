/*
 * Contract to start Google sign-in, sign out, and log into TUDC from the result Intent.
 */
package com.telnovel.tudcsdk.login.model;

import android.content.Intent;

public interface IGoogleLoginModel {

    void gooogleLogin();

    void googleLogout();

    void loginTudc(Intent data);

}
