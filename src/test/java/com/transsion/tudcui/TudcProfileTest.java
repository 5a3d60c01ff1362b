/*
 * Exercises the profile screens of a signed-in account and checks each change on the server
 * through TUDC.syncProfile. openProfile seeds and signs in an account, then opens the profile
 * screen once it shows the phone. synced fetches the profile and returns the facade's copy. The
 * single test edits gender, birthday and region on the edit screen, feeding each sub-screen's
 * result back by hand. It then replaces the avatar through the gallery and crop steps and waits
 * until the server holds the uploaded file's address.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.transsion.tudcui.activity.profile.AgeActivity;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.transsion.tudcui.activity.profile.ProfileEditActivity;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.listeners.ProfileSyncListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The profile screens: view and sync, edit, avatar upload. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TudcProfileTest extends TudcTestSupport {
    private static final String PHONE = "13800138000";

    /** The profile as the app reads it after TUDC.syncProfile(). */
    private Profile synced() {
        final AtomicReference<String> sync = new AtomicReference<>();
        ProfileSyncListener listener = new ProfileSyncListener() {
            @Override
            public void onSuccess() {
                sync.set("ok");
            }

            @Override
            public void onFail(int errorCode, String msg) {
                sync.set("fail " + errorCode);
            }
        };
        // Registered only for this sync and removed afterwards, so later syncs do not also write
        // into this reference.
        TUDC.registerListener(listener);
        TUDC.syncProfile();
        assertEquals("ok", await(sync));
        TUDC.unregisterListener(listener);
        // Read only after onSuccess, so it reflects this sync's answer.
        return TUDC.getProfile();
    }

    /**
     * Set by openProfile and used later to ask the server for this account's avatar.
     */
    private int uid;

    private ProfileActivity openProfile() {
        uid = server.addAccount(null, "234", PHONE, "ann@example.com", "secret1");
        logIn(PHONE, "secret1");
        TUDC.enterProfile();
        ProfileActivity profile = next(ProfileActivity.class);
        TextView phone = profile.findViewById(R.id.personal_info_phone);
        // The phone appearing marks the profile screen as loaded with the account's data.
        await(() -> PHONE.equals(phone.getText().toString()) ? "shown" : null);
        return profile;
    }

    @Test
    public void profileIsSyncedShownEditedAndGetsANewAvatar() throws IOException {
        ProfileActivity profile = openProfile();
        assertEquals(PHONE, synced().getPhone());

        click(profile, R.id.personal_info_modify);
        ProfileEditActivity edit = next(ProfileEditActivity.class);
        // Gender is picked in a dialog; choosing the female option is saved as "F".
        click(edit, R.id.layout_gender);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).findViewById(R.id.rb_female).performClick();
        click(edit, R.id.layout_birthday);
        // The birthday field starts AgeActivity for a result, and the test answers with a
        // birthdate extra instead of running the picker.
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(AgeActivity.class.getName(), picker.intent.getComponent().getClassName());
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("birthdate", "1990-05-17"));
        // The region typed here is saved as the profile's state.
        type(edit, R.id.edit_personal_info_region, "Lagos");
        click(edit, R.id.edit_personal_info_save);
        await(() -> edit.isFinishing() ? "saved" : null);

        Profile saved = synced();
        assertEquals("F", saved.getSex());
        assertEquals("1990-05-17", saved.getBirthdate());
        assertEquals("Lagos", saved.getState());

        // The avatar: picked in the gallery, cropped, uploaded, then sent with the profile.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first item of the avatar dialog opens the gallery for a result, and the answer
        // carries only a file URI.
        click(profile, R.id.personal_info_headPortrait);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult gallery = shadowOf(profile).getNextStartedActivityForResult();
        File picked = new File(app.getCacheDir(), "picked.jpg");
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        // The picked image then goes to the crop action. Its output is read from tudc/pic.jpg on
        // external storage, so a 300-by-300 JPEG is written there before the empty result is
        // returned.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        File cropped = new File(Environment.getExternalStorageDirectory(), "tudc/pic.jpg");
        ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", cropped);
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null);

        // Waits until the server has an avatar address for the account, which must point into its
        // file area.
        String avatar = await(() -> server.avatar(uid));
        assertTrue(avatar, avatar.startsWith(server.url() + "/file/"));
        // The answer to that profile update reaches only its own (null) listener: the edit screen's
        // earlier listener must not put its older copy back.
        long settle = System.currentTimeMillis() + 1000;
        // Runs the main looper for a full second so that late answers are delivered before the
        // facade's copy is checked.
        while (System.currentTimeMillis() < settle) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(avatar, TUDC.getProfile().getAvatar());
        assertEquals(avatar, synced().getAvatar());
    }
}
