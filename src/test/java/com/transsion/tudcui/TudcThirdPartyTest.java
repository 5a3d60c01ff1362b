/*
 * Drives the provider buttons of the third-party login screen. Each tap starts a sign-in screen
 * for a result, and the test answers it with an intent holding that provider SDK's extras. An
 * account the server does not know leads to the phone registration screen, which carries the
 * provider details in a ThirdPartParam extra. Once registration is finished for the Google
 * account, signing in with the same Google answer logs the user in.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.telnovel.tudcsdk.internal.bean.ThirdPartParam;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneSetPassword;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneSmsCodeActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Google, Facebook and Twitter buttons of the third-party login screen, through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcThirdPartyTest extends TudcTestSupport {

    /** Taps the button and hands back the sign-in screen's answer, as the host does. */
    private static void signIn(LoginThirdActivity login, int button, Intent answer) {
        // Fails early if the provider button is hidden on this screen.
        assertEquals(View.VISIBLE, login.findViewById(button).getVisibility());
        click(login, button);
        // The answer goes back to whichever sign-in screen the tap started.
        Intent signInScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signInScreen, Activity.RESULT_OK, answer);
    }

    /** A provider account the server does not know opens the phone registration for it. */
    private RegisterPhoneActivity registrationOffered() {
        RegisterPhoneActivity register = next(RegisterPhoneActivity.class);
        // Expects reg_type 1; a missing extra would read as 0 and fail.
        assertEquals(1, register.getIntent().getIntExtra("reg_type", 0));
        return register;
    }

    private static ThirdPartParam account(Activity register) {
        // The provider fields the login screen passed on to registration.
        return (ThirdPartParam) register.getIntent().getSerializableExtra("third_param");
    }

    @Test
    public void providerLoginRegistersANewAccountByPhoneThenSignsIn() {
        // Built once, so the same Google account is used first to register and then to sign in.
        Intent google = new Intent().putExtra(GoogleSignInApi.EXTRA_ACCOUNT,
                new GoogleSignInAccount("g-42", "ann@gmail.com", "id-token"));
        TUDC.login(true);
        LoginThirdActivity login = next(LoginThirdActivity.class);
        signIn(login, R.id.custom_facebook_btn,
                new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb-token").putExtra(LoginManager.EXTRA_USER_ID, "fb-7"));
        // The Facebook user id becomes the open id handed to registration.
        assertEquals("fb-7", account(registrationOffered()).open_id);
        signIn(login, R.id.custom_twitter_btn, new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw-token")
                .putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "tw-secret").putExtra(TwitterAuthClient.EXTRA_USER_ID, 99L));
        // For Twitter, the token secret is passed along as well.
        assertEquals("tw-secret", account(registrationOffered()).token_secret);
        signIn(login, R.id.custom_google_btn, google);
        RegisterPhoneActivity phone = registrationOffered();
        assertEquals("ann@gmail.com", account(phone).gmail);

        type(phone, R.id.tvphoneNumber_demo, "13800138000");
        String number = ((TextView) phone.findViewById(R.id.tvphoneNumber_demo)).getText().toString();
        click(phone, R.id.sms_next_demo);
        RegisterPhoneSmsCodeActivity code = next(RegisterPhoneSmsCodeActivity.class);
        type(code, R.id.tvidentifyingcode_demo, server.code(1, number));
        RegisterPhoneSetPassword password = next(RegisterPhoneSetPassword.class);
        type(password, R.id.etPassword_demo, "secret12");
        click(password, R.id.sms_next_demo);

        // Finishing registration returns to the login screen, where the same Google answer now
        // signs in.
        LoginThirdActivity again = next(LoginThirdActivity.class);
        signIn(again, R.id.custom_google_btn, google);
        await(() -> again.isFinishing() ? "finished" : null);
        assertTrue(TUDC.isLogin());
        assertEquals(TUDC.getOpenId(), server.openIdOf(TUDC.getToken()));
    }
}
