package com.telnovel.deviceidlib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.telnovel.deviceidlib.storage.DeviceDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** Without the device provider, the newest id kept in device.db is handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceIdSdkTest {

    @Test
    public void theNewestStoredIdIsReturned() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new DeviceDbHelper(app, "device.db", null, 1).getWritableDatabase();
        for (String id : new String[]{"old-id", "new-id"}) {
            ContentValues row = new ContentValues();
            row.put("deviceid", id);
            db.insert("deviceinfo", null, row);
        }
        db.close();

        final AtomicReference<String> out = new AtomicReference<>();
        DeviceIdSdk.getDeviceId(app, new OnGetDeviceIdListener() {
            public void onSuccess(String deviceId) {
                out.set(deviceId);
            }
        });
        assertEquals("new-id", out.get());
    }
}
