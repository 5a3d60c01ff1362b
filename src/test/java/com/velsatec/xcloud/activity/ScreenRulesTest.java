/*
 * Four separate checks on behaviour the screen jobs rely on. The main screen shows a toast when
 * there is no network or a permission is denied. The boot broadcast schedules a daily alarm only
 * once the auto-backup preference is set, and the auto-backup service stops itself when there is
 * nothing to upload. The recycle bin adapter keeps a group's place when its child list is null.
 * Network and preference state are set through Robolectric shadows and SharedPreferences directly,
 * not through the screens.
 */
package com.velsatec.xcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.velsatec.service.AutoBackupService;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.adapter.RecyclebinAdapter;
import com.velsatec.xcloud.model.RecycleBinGroup;
import com.velsatec.xcloud.model.XCloudCalllog;
import com.velsatec.xcloud.model.XCloudSms;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;

/** Rules the screens' jobs rest on: refusals, the backup alarm and service, the recycle bin's group slots. */
@RunWith(RobolectricTestRunner.class)
public class ScreenRulesTest extends AppTestSupport {

    @Test
    public void mainScreenRefusesWithoutNetworkOrPermissions() throws Exception {
        Activity main = signIn();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back after the no-network toast, leaving
        // the network up for the permission check.
        android.net.NetworkInfo active = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        main.findViewById(R.id.backup_bt_backcup).performClick();
        assertEquals(app.getString(R.string.no_network_hint), toast());
        shadowOf(network).setActiveNetworkInfo(active);

        // The permission callback is called directly with request code 101 and a denial, with no
        // real permission dialog involved.
        main.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_deny_toast), toast());
    }

    @Test
    public void theBackupAlarmComesBackAfterARestartOnlyWhileAutoBackupIsOn() {
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        // With the preference unset, boot schedules nothing.
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        // commit writes at once, so the second broadcast already reads true.
        app.getSharedPreferences("xcloud_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_auto_backup", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(100);
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().interval);
    }

    @Test
    public void autoBackupWithNothingToUploadStops() {
        app.getSharedPreferences("xcloud_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_auto_backup", true).commit();
        ServiceController<AutoBackupService> service = Robolectric.buildService(AutoBackupService.class);
        // Starts with flags 0 and start id 1; with auto backup on and no data added, the service
        // must stop itself.
        service.create().startCommand(0, 1);
        await(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void aClearedBinGroupKeepsItsSlot() {
        ArrayList<RecycleBinGroup> groups = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            groups.add(new RecycleBinGroup());
        }
        ArrayList<ArrayList<?>> children = new ArrayList<>();
        // Group 0's child list is null and still counts 0, while groups 1 and 2 keep their own
        // counts of 1 and 2.
        children.add(null);
        children.add(new ArrayList<>(Arrays.asList(new XCloudSms())));
        children.add(new ArrayList<>(Arrays.asList(new XCloudCalllog(), new XCloudCalllog())));
        // The adapter is built with the groups and a null third argument, then handed the groups
        // again together with their children.
        RecyclebinAdapter adapter = new RecyclebinAdapter(app, groups, null);
        adapter.setDataList(groups, children);
        assertEquals(0, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals(2, adapter.getChildrenCount(2));
    }
}
