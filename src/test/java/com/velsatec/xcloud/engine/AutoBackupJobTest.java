/*
 * Tests the daily auto-backup alarm and the service it starts. Setup signs in and marks SMS and
 * call log as the selected modules. The first test sends the receiver a broadcast with the
 * auto-backup setting off and then on, and checks that only the second leaves a daily alarm aimed
 * at AutoBackupService. The second test runs the service twice, reading the cloud info after each
 * run. Only the module with a new row should be uploaded again.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.service.AutoBackupService;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.model.XCloudInfo;
import com.velsatec.xcloud.receiver.AutoBackupReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.HashMap;

/** Job 4: the alarm is set while auto backup is on; the service backs up and uploads what changed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AutoBackupJobTest {
    @Before
    public void setUp() throws Exception {
        setUpPhone();
        signIn(4713, "token-4713");
        app().getSharedPreferences("xcloud_selected", Context.MODE_PRIVATE).edit()
                .putBoolean("sms", true).putBoolean("calllog", true).commit();
    }

    /**
     * Asks XCloudInfo for the cloud info and waits until its listener has a result, then casts the
     * result object to the module map. It also stores the map as the application-wide cloud map
     * before returning it.
     */
    private HashMap<String, CloudInfo> cloud() {
        // A one-slot array so the listener lambda can hand back its result.
        final HttpResult[] info = new HttpResult[1];
        XCloudInfo cloudInfo = new XCloudInfo(new YunDataStore(app()));
        cloudInfo.setGetCloudInfoListener(result -> info[0] = result);
        cloudInfo.getCloudInfo();
        runUntil(() -> info[0] != null);
        HashMap<String, CloudInfo> map = (HashMap<String, CloudInfo>) info[0].getResultObject();
        XCloudApplications.setmCloudMap(map);
        return map;
    }

    /**
     * Starts the service once with start id 1 and returns when it has stopped itself, so every
     * backup and upload of that run is finished.
     */
    private void runService() {
        ServiceController<AutoBackupService> service = Robolectric.buildService(AutoBackupService.class);
        service.create().startCommand(0, 1);
        runUntil(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void alarmIsSetOnlyWhileAutoBackupIsOn() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        new AutoBackupReceiver().onReceive(app(), new Intent());
        // The setting has not been written yet, so the receiver must leave no alarm.
        assertNull(alarms.getNextScheduledAlarm());
        app().getSharedPreferences("xcloud_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_auto_backup", true).commit();
        new AutoBackupReceiver().onReceive(app(), new Intent());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(AutoBackupService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void serviceUploadsTheSelectedModulesThatChanged() {
        app().getSharedPreferences("xcloud_settings", Context.MODE_PRIVATE).edit()
                .putBoolean("settings_auto_backup", true).commit();
        addSms(INBOX, "555", 1000L, "hello");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        // The first run starts with no application-wide cloud map; later runs get the map that
        // cloud() stores.
        XCloudApplications.setmCloudMap(null);
        runService();
        HashMap<String, CloudInfo> first = cloud();
        // One message and one call were added, so each module shows a count of 1 after the first
        // upload.
        assertEquals(1, first.get("message_new").getCount());
        assertEquals(1, first.get("callRecording_new").getCount());

        addCall("222", 4000L, CallLog.Calls.OUTGOING_TYPE, 5);
        runService();
        HashMap<String, CloudInfo> second = cloud();
        // The added outgoing call makes the call log count 2.
        assertEquals(2, second.get("callRecording_new").getCount());
        // No message was added, so an unchanged update time shows the SMS backup was not uploaded
        // a second time.
        assertEquals(first.get("message_new").getUpdateTime(), second.get("message_new").getUpdateTime());
    }
}
