/*
 * Drives the first screens from the launcher intent, using the helpers of AppTestSupport: open()
 * builds and sets up an activity, next() waits for the next started intent, and signIn() runs the
 * full login. The tests check which screen each tap starts, which screens finish, and which
 * permissions are requested.
 */
package com.velsatec.xcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.transsion.tudcthird.ui.activity.register.RegisterPhoneActivity;
import com.transsion.tudcui.TUDC;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.utils.PackageUtils;
import com.velsatec.xcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Jobs 1 and 2: the launcher, the privacy terms and the login gate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobsTest extends AppTestSupport {

    @Test
    public void termsDisagreeClosesAndAgreeOpensTheGateOnlyOnce() throws Exception {
        // The launcher resolves to MainLoginAndRegisterActivity, which is already finishing once
        // it has started the terms screen.
        Activity splash = open(launcher());
        assertTrue(splash instanceof MainLoginAndRegisterActivity);
        assertTrue(splash.isFinishing());
        Activity terms = open(next());
        terms.findViewById(R.id.gdpr_disagree_btn).performClick();
        assertTrue(terms.isFinishing());
        // Disagreeing starts no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());

        open(launcher());
        terms = open(next());
        terms.findViewById(R.id.gdpr_agree_btn).performClick();
        assertEquals(LoginMainActivity.class.getName(), next().getComponent().getClassName());
        // agreed once: the terms page passes straight on to the gate
        open(launcher());
        // Having agreed once, this launch shows the terms screen finishing at once and going
        // straight on to the gate.
        terms = open(next());
        assertTrue(terms.isFinishing());
        assertEquals(LoginMainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void gateAsksForStorageThenLogsInToTheMainScreenOrOpensRegister() throws Exception {
        Activity gate = open(new Intent(app, LoginMainActivity.class));
        // The gate's first started intent is the permission request; it must name exactly read
        // then write external storage.
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        allowPermissions();

        // The register button works once permissions are allowed and leads to
        // RegisterPhoneActivity.
        gate.findViewById(R.id.bt_register).performClick();
        assertEquals(RegisterPhoneActivity.class.getName(),
                app.getPackageManager().resolveActivity(next(), 0).activityInfo.name);

        Activity main = signIn();
        assertTrue(TUDC.isLogin());
        assertTrue(main instanceof XCloudMainActivity);
        assertFalse(main.isFinishing());
    }

    @Test
    public void refusingStorageClosesTheGate() throws Exception {
        Activity gate = open(new Intent(app, LoginMainActivity.class));
        // Request code 1 with write storage denied: the gate finishes and shows
        // permission_deny_toast.
        gate.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_DENIED});
        assertTrue(gate.isFinishing());
        assertEquals(app.getString(R.string.permission_deny_toast), toast());
    }

    @Test
    public void theAccountAppLoginNeedsTheAccountAppItself() {
        // another app answers the account action; the account app is not installed
        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.AccountActivity";
        // The only resolver for the action is in com.example.other, so crateIntent with package
        // com.velsatec.mi is expected to return null.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("com.velsatec.mi.ACCOUNT"), other);
        assertNull(PackageUtils.crateIntent(app, "com.velsatec.mi.ACCOUNT", "com.velsatec.mi"));
    }
}
