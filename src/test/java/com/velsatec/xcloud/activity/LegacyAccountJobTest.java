/*
 * Drives the legacy login and password-reclaim screens against a cloud account that is created
 * fresh for each test. Setup registers the account provider under each authority it declares, then
 * adds an account with a new name. The private tap helper fills the screen's fields, clears old
 * toasts, clicks a button and returns the toast that follows, so each refusal is checked against a
 * string resource. A successful login is checked by the screen finishing with RESULT_OK and by
 * UserAccount holding the name.
 */
package com.velsatec.xcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.stubs.cloud.MiAccountProvider;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the account screens of the other build log in and reclaim the password through UserAccount. */
@RunWith(RobolectricTestRunner.class)
public class LegacyAccountJobTest extends AppTestSupport {
    /**
     * Static, so it keeps counting across the instances JUnit creates for each test, and every
     * test gets a different account name.
     */
    private static int accounts;
    private String name;

    @Before
    public void accountApp() {
        // Every authority in MiAccountProvider.AUTHORITIES gets its own registration of the same
        // provider class.
        for (String authority : MiAccountProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(MiAccountProvider.class, authority);
        }
        name = "legacy" + ++accounts;
        cloud.addAccount(name, name + "@example.com", PASSWORD);
    }

    @Test
    public void loginTellsAWrongPasswordOrAccountAndLogsInWithTheRightOne() throws Exception {
        Activity login = open(new Intent("com.velsatec.xcloud.xcloudlogin"));
        // Each tap refills both fields before clicking, so the three refusals do not affect each
        // other: a known name with a bad password, an unknown name, and a two-letter name that
        // fails the length check.
        assertEquals(app.getString(R.string.login_password_error), tap(login, R.id.login_xcloud, name, "wrong1"));
        assertEquals(app.getString(R.string.account_is_not_exist), tap(login, R.id.login_xcloud, "nobody", PASSWORD));
        assertEquals(app.getString(R.string.length_info_error), tap(login, R.id.login_xcloud, "ab", PASSWORD));
        // None of the three refusals closes the screen.
        assertFalse(login.isFinishing());
        // The register link's intent is resolved through the package manager, and only the
        // resolved class is compared.
        login.findViewById(R.id.register_xcloud_login).performClick();
        assertEquals(RegisterPhoneActivity.class.getName(),
                app.getPackageManager().resolveActivity(next(), 0).activityInfo.name);

        set(login, R.id.name_xcloud, name);
        set(login, R.id.password_xcloud, PASSWORD);
        login.findViewById(R.id.login_xcloud).performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // A new UserAccount reads the stored credential back, so the name must have been kept, not
        // only shown.
        assertEquals(name, new UserAccount(app).getUserCredential().mName);
    }

    @Test
    public void reclaimSendsTheNameOrTheEmail() throws Exception {
        Activity login = open(new Intent("com.velsatec.xcloud.xcloudlogin"));
        login.findViewById(R.id.reclaim_xcloud_login).performClick();
        Activity reclaim = open(next());
        assertTrue(reclaim instanceof XCloudReclaimActivity);
        // Empty input gets its own message, and an unknown address gets the same not-exist message
        // as login.
        assertEquals(app.getString(R.string.password_email_null), tap(reclaim, R.id.reclaim_xcloud, ""));
        assertEquals(app.getString(R.string.account_is_not_exist), tap(reclaim, R.id.reclaim_xcloud, "nobody@example.com"));
        assertFalse(reclaim.isFinishing());
        // Only the successful reclaim finishes the screen.
        assertEquals(app.getString(R.string.reclaim_success), tap(reclaim, R.id.reclaim_xcloud, name + "@example.com"));
        assertTrue(reclaim.isFinishing());
        // Reopened through its own action, the screen also accepts the bare account name in place
        // of the address.
        reclaim = open(new Intent("com.velsatec.xcloud.xcloudreclaim"));
        assertEquals(app.getString(R.string.reclaim_success), tap(reclaim, R.id.reclaim_xcloud, name));
    }

    /** Fills the screen's fields (name, then password) and taps the button; returns the toast it shows. */
    private String tap(Activity screen, int button, String... input) {
        // The reclaim screen has one field, so only input[0] is used there; login takes the name,
        // then the password.
        int[] fields = screen instanceof XCloudReclaimActivity ? new int[]{R.id.username_xcloud_rec}
                : new int[]{R.id.name_xcloud, R.id.password_xcloud};
        for (int i = 0; i < input.length; i++) {
            set(screen, fields[i], input[i]);
        }
        // Clearing toasts first makes the awaited toast the one this click shows, not one left
        // from an earlier tap.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        return await(AppTestSupport::toast);
    }

    private static void set(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }
}
