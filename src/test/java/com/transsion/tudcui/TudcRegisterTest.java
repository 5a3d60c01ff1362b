/*
 * Checks that the app's register action resolves to the phone registration screen. It also checks
 * that the flow this screen starts creates an account the third-party login screen can sign in to.
 * The flow goes phone number, then SMS code, then password, each screen opened from the one before
 * through next, and ends back on the login screen.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneSetPassword;
import com.transsion.tudcthird.ui.activity.register.RegisterPhoneSmsCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration by phone from the app's register action, then signing in with the new account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcRegisterTest extends TudcTestSupport {

    @Test
    public void registerActionRegistersByPhoneAndTheAccountSignsIn() {
        // The manifest must route this action to RegisterPhoneActivity, and the screen is then
        // built from the same intent.
        Intent register = new Intent("com.velsatec.xcloud.xcloudregister");
        ResolveInfo screen = app.getPackageManager().resolveActivity(register, 0);
        assertEquals(RegisterPhoneActivity.class.getName(), screen.activityInfo.name);

        RegisterPhoneActivity phone = Robolectric.buildActivity(RegisterPhoneActivity.class, register).setup().get();
        type(phone, R.id.tvphoneNumber_demo, "13800138000");
        // The code is looked up by the number as the field shows it, which may differ from the
        // typed text if the screen formats it.
        String number = ((TextView) phone.findViewById(R.id.tvphoneNumber_demo)).getText().toString();
        click(phone, R.id.sms_next_demo);
        RegisterPhoneSmsCodeActivity code = next(RegisterPhoneSmsCodeActivity.class);
        // Entering the code is enough to move on; no button is pressed.
        type(code, R.id.tvidentifyingcode_demo, server.code(1, number));
        RegisterPhoneSetPassword password = next(RegisterPhoneSetPassword.class);
        type(password, R.id.etPassword_demo, "secret12");
        click(password, R.id.sms_next_demo);
        LoginThirdActivity login = next(LoginThirdActivity.class);

        type(login, R.id.custom_login_phone_number, "13800138000");
        type(login, R.id.custom_password, "secret12");
        click(login, R.id.custom_login_btn);
        // The login screen finishes on a successful sign-in, after which the token must map back
        // to the signed-in open id on the server.
        await(() -> login.isFinishing() ? "finished" : null);
        assertTrue(TUDC.isLogin());
        assertEquals(TUDC.getOpenId(), server.openIdOf(TUDC.getToken()));
    }
}
