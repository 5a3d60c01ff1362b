/*
 * Walks the settings screen opened from the main list's last row. It closes the first-use guide
 * and checks there are seven rows with the SD-card row last. It then toggles wifi-only and auto
 * backup, resolves the intent each navigation row starts, and logs out. tap clicks a row by its
 * visible child index and idles the looper; opened pairs that with resolving the next started
 * activity.
 */
package com.velsatec.xcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.activity.profile.ProfileActivity;
import com.velsatec.service.AutoBackupService;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 6: the settings screen's switches and the screens its rows open; logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class SettingsJobTest extends AppTestSupport {

    private static void tap(ListView list, int row) {
        // The row index is passed as both the position and the id.
        list.performItemClick(list.getChildAt(row), row, row);
        idle(200);
    }

    private String opened(ListView list, int row) {
        tap(list, row);
        // Resolving through the package manager gives the target class whether the intent names a
        // component or an action.
        return app.getPackageManager().resolveActivity(next(), 0).activityInfo.name;
    }

    @Test
    public void switchesAreKeptRowsOpenTheirScreensAndLogoutSignsOut() throws Exception {
        Activity main = signIn();
        RecyclerView rows = main.findViewById(R.id.main_list);
        // The settings entry is the last item of the main list.
        rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView.performClick();
        Activity settings = open(next());
        // the first-use guide closes with a tap
        ((View) ShadowDialog.getLatestDialog().findViewById(R.id.img_guide1).getParent()).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ListView list = settings.findViewById(R.id.lv_settings);
        assertEquals(7, list.getCount());
        assertEquals(app.getString(R.string.settings_sd_backup_restore),
                ((TextView) list.getChildAt(6).findViewById(R.id.settings_name)).getText().toString());

        tap(list, 0);
        // Row 0 turns on settings_wifi_only in the xcloud_settings preferences.
        assertTrue(app.getSharedPreferences("xcloud_settings", Context.MODE_PRIVATE).getBoolean("settings_wifi_only", false));
        tap(list, 2);
        // Row 2 asks first; after the confirm, an alarm is awaited and its pending intent must
        // target AutoBackupService.
        assertEquals(app.getString(R.string.auto_backup_warning), confirm());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        await(() -> shadowOf(alarms).peekNextScheduledAlarm());
        assertEquals(AutoBackupService.class.getName(),
                shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        assertEquals(TransferListActivity.class.getName(), opened(list, 3));
        assertEquals(ProfileActivity.class.getName(), opened(list, 4));
        idle(1000); // the transfer and version rows take one tap a second
        assertEquals(XCloudVersionInformationActivity.class.getName(), opened(list, 5));
        assertEquals(SDCardBackupActivity.class.getName(), opened(list, 6));

        settings.findViewById(R.id.tv_logout).performClick();
        assertEquals(app.getString(R.string.logout_message), confirm());
        // The screen finishes as soon as the logout is confirmed, while the signed-out state is
        // awaited.
        assertTrue(settings.isFinishing());
        await(() -> !TUDC.isLogin());
    }
}
