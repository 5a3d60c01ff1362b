/*
 * Covers the password flows end to end against the inherited account server. These are a
 * forgotten-password reset from the plain login screen with the SMS code the server recorded, a
 * password change for a signed-in account from the profile settings, and the third-party reset
 * screen, which refuses a phone the server does not know. Each flow is driven through the shared
 * next, type and click helpers. The outcome is checked by reading the stored password back with
 * server.password(uid).
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.profile.ChangerPasswordActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.activity.profile.ChangePasswordActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.RetrivePasswordActivity;
import com.transsion.tudcui.activity.profile.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Forgotten password reset by SMS code, and the change of password of a signed-in account. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcPasswordTest extends TudcTestSupport {
    /**
     * Seeded on every account here, then typed and used to look up the SMS code.
     */
    private static final String PHONE = "13800138000";

    /**
     * Password inputs sit inside wrapper layouts whose inner field has the id et_password.
     * Searching inside the wrapper first picks the right field on screens that hold both an old
     * and a new password.
     */
    private static void typePassword(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field).findViewById(R.id.et_password)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() {
        int uid = server.addAccount(null, "234", PHONE, null, "secret1");
        TUDC.login();
        LoginActivity login = next(LoginActivity.class);
        click(login, R.id.login_to_forgetPw);
        RetrivePasswordActivity retrieve = next(RetrivePasswordActivity.class);
        type(retrieve, R.id.register_phone_EditText, PHONE);
        // Requesting the code makes the button unclickable while the resend countdown runs, so the
        // wait below ends once the code has been sent.
        click(retrieve, R.id.textview_get_code);
        TextView getCode = retrieve.findViewById(R.id.textview_get_code);
        await(() -> getCode.isClickable() ? null : "code sent, resend counting down");
        // Fetches the code the server recorded for this phone. The first argument selects the kind
        // of code, and the same value serves the third-party reset below.
        type(retrieve, R.id.tv_code, server.code(3, PHONE));
        typePassword(retrieve, R.id.framelayout_password, "newpass2");
        click(retrieve, R.id.register_button);
        // The screen finishes itself on success; only then are its success toast and the server's
        // new password checked.
        await(() -> retrieve.isFinishing() ? "finished" : null);
        assertEquals(retrieve.getString(R.string.retrieve_success), ShadowToast.getTextOfLatestToast());
        assertEquals("newpass2", server.password(uid));
    }

    /**
     * A wrong old password leaves the account signed in, with the message shown as a toast. The
     * right one changes the password, closes the change screen, opens the login screen and signs
     * the account out.
     */
    @Test
    public void passwordChangeFromTheSettingsSignsOut() {
        int uid = server.addAccount(null, "234", PHONE, null, "secret1");
        logIn(PHONE, "secret1");
        TUDC.enterProfile();
        ProfileActivity profile = next(ProfileActivity.class);
        click(profile, R.id.personal_info_setting);
        SettingActivity settings = next(SettingActivity.class);
        click(settings, R.id.setting_modify_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);

        typePassword(change, R.id.framelayout_password, "secret9");
        typePassword(change, R.id.framelayout_password_new, "newpass2");
        click(change, R.id.change_button);
        // Waits until any toast has been shown, because the old password is checked
        // asynchronously.
        await(() -> ShadowToast.getTextOfLatestToast());
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(TUDC.isLogin());

        typePassword(change, R.id.framelayout_password, "secret1");
        click(change, R.id.change_button);
        next(LoginActivity.class);
        assertTrue(change.isFinishing());
        assertEquals("newpass2", server.password(uid));
        assertFalse(TUDC.isLogin());
    }

    /**
     * One Next button drives every step of the third-party reset screen. An unregistered number
     * gets a toast, a registered one reveals the code step, and typing the code alone reveals the
     * password step.
     */
    @Test
    public void thirdPartyScreenResetsAPasswordAndRefusesAnUnknownPhone() {
        int uid = server.addAccount(null, "86", PHONE, null, "secret1");
        TUDC.login(true);
        LoginThirdActivity login = next(LoginThirdActivity.class);
        click(login, R.id.custom_find_pwd_btn);
        ChangerPasswordActivity reset = next(ChangerPasswordActivity.class);

        type(reset, R.id.etphoneNumber, "13900000000");
        click(reset, R.id.buttonNext);
        assertEquals(reset.getString(R.string.phone_is_not_register), await(() -> ShadowToast.getTextOfLatestToast()));

        type(reset, R.id.etphoneNumber, PHONE);
        click(reset, R.id.buttonNext);
        await(() -> reset.findViewById(R.id.llidentifyingcode).getVisibility() == View.VISIBLE ? "code step" : null);
        type(reset, R.id.etidentifyingcode, server.code(3, PHONE));
        await(() -> reset.findViewById(R.id.llSetpassword).getVisibility() == View.VISIBLE ? "password step" : null);
        type(reset, R.id.etPassword, "newpass12");
        click(reset, R.id.buttonNext);
        // A finished reset returns to the third-party login screen.
        next(LoginThirdActivity.class);
        assertTrue(reset.isFinishing());
        assertEquals("newpass12", server.password(uid));
    }
}
