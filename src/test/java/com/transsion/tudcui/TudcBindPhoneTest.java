/*
 * Robolectric tests walk the TUDC account screens against the test server inherited from
 * TudcTestSupport. One test signs in an account that has no phone, binds a number, then changes
 * it. The other logs in through the login screen, binds a number, changes the password by SMS
 * code, and checks the server's stored password. bindThroughTheScreens shares the password, number
 * and code steps between both flows. The helpers next, type, click and await carry the flow from
 * one screen to the next.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.transsion.tudcthird.ui.activity.changephone.BindOrChangePhoneCompleteActivity;
import com.transsion.tudcthird.ui.activity.changephone.ValidateIdentifyingCode;
import com.transsion.tudcthird.ui.activity.changephone.ValidatePasswordActivity;
import com.transsion.tudcthird.ui.activity.changephone.ValidatePhoneActivity;
import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcthird.ui.activity.profile.ChangerPasswordActivity;
import com.transsion.tudcthird.ui.activity.profile.MeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A signed-in account without a phone binds one from the account screen, then changes its password there. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcBindPhoneTest extends TudcTestSupport {

    private static String text(android.app.Activity screen, int id) {
        // Throws ClassCastException if the id does not belong to a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Password check, new number, SMS code; returns the number as the phone screen shows it. */
    private String bindThroughTheScreens(String newNumber) {
        ValidatePasswordActivity password = next(ValidatePasswordActivity.class);
        type(password, R.id.etPassword, "secret1");
        click(password, R.id.sms_next_demo);
        ValidatePhoneActivity phone = next(ValidatePhoneActivity.class);
        type(phone, R.id.tvphoneNumber, newNumber);
        // The number is read back after typing because the screen may reformat it. That shown form
        // is what the SMS code and the success message are matched against.
        String number = text(phone, R.id.tvphoneNumber);
        click(phone, R.id.sms_next_demo);
        ValidateIdentifyingCode code = next(ValidateIdentifyingCode.class);
        // Enters the code the test server issued for that number.
        type(code, R.id.tvidentifyingcode_demo, server.code(4, number));
        click(code, R.id.sms_next_demo);
        return number;
    }

    @Test
    public void accountScreenBindsAPhoneAfterThePasswordCheck() {
        // The account is created with no phone, only an email and password, so the account screen
        // offers to bind one.
        server.addAccount(null, null, null, "ann@example.com", "secret1");
        logIn("ann@example.com", "secret1");
        MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
        click(me, R.id.rl_bindphone);

        String number = bindThroughTheScreens("13800138004");
        BindOrChangePhoneCompleteActivity done = next(BindOrChangePhoneCompleteActivity.class);
        // The success text is the string resource with {$target} replaced by the number as the
        // phone screen showed it.
        assertEquals(done.getString(R.string.linked_phone_successfully_tips).replace("{$target}", number),
                text(done, R.id.phone_successfully_tips));
        click(done, R.id.btn_confirm);
        MeActivity account = next(MeActivity.class);
        // Waits until the account screen has filled in the phone field before its value is read.
        await(() -> text(account, R.id.text_phonenumber).isEmpty() ? null : "shown");
        // The screen shows the bound number with a +86 prefix.
        assertEquals("+8613800138004", text(account, R.id.text_phonenumber));

        // Changing it: the same screens, now showing the current number.
        click(account, R.id.rl_changephone);
        String changed = bindThroughTheScreens("13800138005");
        done = next(BindOrChangePhoneCompleteActivity.class);
        // Changing a number uses a different success string from binding one.
        assertEquals(done.getString(R.string.change_phone_successfully_tips).replace("{$target}", changed),
                text(done, R.id.phone_successfully_tips));
        click(done, R.id.btn_confirm);
        MeActivity after = next(MeActivity.class);
        await(() -> text(after, R.id.text_phonenumber).isEmpty() ? null : "shown");
        assertEquals("+8613800138005", text(after, R.id.text_phonenumber));
    }

    @Test
    public void aBoundPhoneChangesThePasswordFromTheAccountScreen() {
        // The uid is kept so the stored password can be read back at the end.
        int uid = server.addAccount(null, null, null, "bob@example.org", "secret1");
        TUDC.login(true);
        LoginThirdActivity login = next(LoginThirdActivity.class);
        type(login, R.id.custom_login_phone_number, "bob@example.org");
        // filled in at once (as autofill does) while the clipboard holds something else
        ((ClipboardManager) login.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("note", "shopping list"));
        // The password is typed right after the clipboard is replaced, and the login must still
        // succeed.
        type(login, R.id.custom_password, "secret1");
        click(login, R.id.custom_login_btn);
        bindThroughTheScreens("13800138006");
        click(next(BindOrChangePhoneCompleteActivity.class), R.id.btn_confirm);
        click(next(MeActivity.class), R.id.btn_changepassword);

        ChangerPasswordActivity change = next(ChangerPasswordActivity.class);
        // The change-password screen shows the bound number.
        assertEquals("13800138006", text(change, R.id.txt_resetpwphone));
        type(change, R.id.etphoneNumber, "13800138006");
        click(change, R.id.buttonNext);
        await(() -> change.findViewById(R.id.llidentifyingcode).getVisibility() == View.VISIBLE ? "code step" : null);
        type(change, R.id.etidentifyingcode, server.code(3, "13800138006"));
        // Typing the code is enough to reveal the password step, with no click in between.
        await(() -> change.findViewById(R.id.llSetpassword).getVisibility() == View.VISIBLE ? "password step" : null);
        type(change, R.id.etPassword, "newpass12");
        click(change, R.id.buttonNext);
        // A successful password change leads back to the login screen, and the server then holds
        // the new password.
        next(LoginThirdActivity.class);
        assertEquals("newpass12", server.password(uid));
    }
}
