/*
 * Drives the TUDC facade the way a host app does. Each test starts from the init that the
 * inherited setup has already run. It seeds accounts on the inherited server with addAccount, then
 * works the login screens through the inherited logIn, loginAnswer, next, type and click helpers.
 * A successful sign-in is checked three ways: the listener's "openId token" answer, the facade's
 * getters, and the server's own mapping from token back to account. The tests cover wrong and
 * too-short passwords, logout, phone, email and user-name accounts, the country picker, and the
 * third-party login screen.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.tudcthird.ui.activity.login.LoginThirdActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.activity.login.phonesel.PinnedSectionListActivity;
import com.transsion.tudcui.utils.TudUtils;
import com.transsion.tudcui.listeners.InitListener;
import com.transsion.tudcui.listeners.LogoutListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/** The app's TUDC calls: init, login through the login screen, logout. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcLoginTest extends TudcTestSupport {

    @Test
    public void initTellsListenersRegisteredLater() {
        final AtomicReference<String> init = new AtomicReference<>();
        // This listener is registered only after the inherited setup has awaited init, and the
        // assertion reads the result without waiting. So the facade must call onfinish straight
        // away for a listener that arrives once init is done.
        TUDC.registerListener(new InitListener() {
            @Override
            public void onfinish() {
                init.set("init");
            }
        });
        assertEquals("init", init.get());
        // Init alone does not sign anyone in.
        assertFalse(TUDC.isLogin());
    }

    @Test
    public void phoneAndEmailLoginLeaveTokenAndOpenIdAndAWrongPasswordShowsTheError() {
        // The returned uid is what the login listener, getOpenId and the server's token lookup
        // must all report for this account.
        int uid = server.addAccount(null, "234", "13800138000", "ann@example.com", "secret1");

        // A wrong password reaches the listener as onFail with code -1, which loginAnswer renders
        // as "fail -1". The message is also shown as a toast.
        assertEquals("fail -1", logIn("13800138000", "secret2"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(TUDC.isLogin());

        String signedIn = logIn("13800138000", "secret1");
        // logIn returns "openId token" from the listener, so matching it against the facade's
        // current token proves both saw the same sign-in.
        assertEquals(uid + " " + TUDC.getToken(), signedIn);
        assertTrue(TUDC.isLogin());
        assertEquals(uid, TUDC.getOpenId());
        // The server maps the token back to this uid, so the token is one it issued for this
        // account.
        assertEquals(uid, server.openIdOf(TUDC.getToken()));

        final AtomicReference<String> logout = new AtomicReference<>();
        TUDC.registerListener(new LogoutListener() {
            @Override
            public void onSuccess() {
                logout.set("ok");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                logout.set("fail " + errorCode);
            }
        });
        // Logout answers through its listener, so the result is awaited rather than read at once.
        TUDC.logout();
        assertEquals("ok", await(logout));
        assertFalse(TUDC.isLogin());

        // The same account, now reached by its email address, yields the same uid.
        signedIn = logIn("ann@example.com", "secret1");
        assertEquals(uid + " " + TUDC.getToken(), signedIn);
        assertTrue(TUDC.isLogin());
    }

    /**
     * A five-character password is refused on the screen, with the length error set on the
     * password field. A seven-digit name is then accepted as the user name of an account that has
     * no phone.
     */
    @Test
    public void shortPasswordIsRefusedAndSevenDigitsAreAUserName() {
        TUDC.login();
        LoginActivity screen = next(LoginActivity.class);
        type(screen, R.id.login_username, "13800138000");
        type(screen, R.id.et_password, "12345");
        click(screen, R.id.login_button);
        EditText password = screen.findViewById(R.id.et_password);
        assertEquals(screen.getString(R.string.pwdlength_info_error), password.getError().toString());

        int uid = server.addAccount("1234567", null, null, null, "secret1");
        logIn("1234567", "secret1");
        assertEquals(uid, TUDC.getOpenId());
    }

    /**
     * The country field starts the picker for a result. The test builds the picker from that very
     * intent, taps China, and hands the picker's result back to the login screen.
     */
    @Test
    public void countryPickedInTheListGivesThePhoneCode() {
        TUDC.login();
        LoginActivity screen = next(LoginActivity.class);
        click(screen, R.id.country_and_contryCode);
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        PinnedSectionListActivity list = Robolectric.buildActivity(PinnedSectionListActivity.class, started.intent).setup().get();
        // The picker's list is the first child of the content view, and each item is a String
        // array whose first entry is the country name.
        ListView countries = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        int china = -1;
        // Keeps the index of the last row named China; it stays -1 if no row matches.
        for (int i = 0; i < countries.getCount(); i++) {
            if ("China".equals(((String[]) countries.getItemAtPosition(i))[0])) {
                china = i;
            }
        }
        shadowOf(countries).performItemClick(china);
        assertEquals("86", shadowOf(list).getResultIntent().getStringExtra("countryCode"));
        // Only once this result is delivered does the login screen show the code and store it
        // where TudUtils reads it back.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("86", ((TextView) screen.findViewById(R.id.login_countryCode)).getText().toString());
        assertEquals("86", TudUtils.getPhoneCountryCode(screen));
    }

    /**
     * login(true) opens the third-party screen. Its account field groups a phone number 3-4-4 as
     * it is typed but leaves an email unchanged, and the email still signs in.
     */
    @Test
    public void thirdPartyScreenGroupsAPhoneNumberAndLogsInByEmail() {
        int uid = server.addAccount(null, "86", "13800138000", "bob@example.org", "secret1");
        String signedIn = loginAnswer(() -> {
            TUDC.login(true);
            LoginThirdActivity screen = next(LoginThirdActivity.class);
            TextView account = screen.findViewById(R.id.custom_login_phone_number);
            type(screen, R.id.custom_login_phone_number, "13800138000");
            assertEquals("138 0013 8000", account.getText().toString());
            type(screen, R.id.custom_login_phone_number, "bob@example.org");
            assertEquals("bob@example.org", account.getText().toString());
            type(screen, R.id.custom_password, "secret1");
            click(screen, R.id.custom_login_btn);
        });
        assertEquals(uid + " " + TUDC.getToken(), signedIn);
    }
}
