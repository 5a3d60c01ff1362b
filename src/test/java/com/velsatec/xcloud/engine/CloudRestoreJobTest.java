/*
 * Tests restoring all eight modules from the cloud onto a phone that starts empty. It backs up and
 * uploads each module, then fetches the cloud info and keeps it as the application-wide map. It
 * wipes the providers, swaps in an empty Wi-Fi stub and deletes every local backup file. Each
 * module is then downloaded, and everything is restored twice. After each restore the phone must
 * hold the same row count and Wi-Fi networks as before the wipe, so a repeated restore adds no
 * duplicates.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.stubs.system.WifiBackupAnswerer;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.model.XCloudInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.HashMap;

/** Job 2: cloud restore of each module: download, then the rows go back into the phone, once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudRestoreJobTest {
    /**
     * The same order is used for backup, upload, download and restore.
     */
    private static final String[] TYPES = {"contacts_new", "message_new", "callRecording_new", "browser_new",
            "notebook", "fmradio", "wlan", "calendar"};
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        setUpPhone();
        signIn(4712, "token-4712");
        recorder = new Recorder().register();
    }

    /**
     * Counts aggregate contacts and only favourite stations; Wi-Fi networks are checked on the
     * stub separately.
     */
    private int phoneRows() {
        return count(ContactsContract.Contacts.CONTENT_URI, null) + count(INBOX, null) + count(SENT, null)
                + count(CallLog.Calls.CONTENT_URI, null) + count(BOOKMARKS, null) + count(NOTES, null)
                + count(STATIONS, "is_favorite=1") + count(CalendarContract.Events.CONTENT_URI, null);
    }

    /**
     * Clears earlier results first so that the second call waits for fresh callbacks.
     */
    private void restoreAll() {
        recorder.restore.clear();
        for (String type : TYPES) {
            TransferListCallback.getInstance().restoreData(app(), item(type));
            runUntil(() -> recorder.restore.containsKey(type));
            assertTrue(type + " restore", recorder.restore.get(type));
        }
    }

    @Test
    public void downloadedBackupsGoBackIntoThePhoneOnce() {
        addContact("Alice", "111");
        addSms(INBOX, "555", 1000L, "hello");
        addSms(SENT, "556", 2000L, "bye");
        addCall("111", 3000L, CallLog.Calls.MISSED_TYPE, 0);
        addBookmark("Example", "http://example.com/");
        addNote("Shopping", "milk");
        addStation(1017, 1, "Radio One");
        addEvent("Dentist", 1700000000000L);
        WifiBackupAnswerer phoneWifi = WifiBackupAnswerer.register(app());
        phoneWifi.addNetwork("home", "secret", "WPA_PSK");
        for (String type : TYPES) {
            TransferItem item = item(type);
            TransferListCallback.getInstance().backupData(app(), item);
            runUntil(() -> recorder.backup.containsKey(type));
            TransferListCallback.getInstance().uploadData(app(), item);
            runUntil(() -> recorder.upload.containsKey(type));
            assertEquals(type + " upload", 0, recorder.upload.get(type).mErrorNo);
        }
        int before = phoneRows();
        // One contact, one inbox and one sent message, one call, one bookmark, one note, one
        // favourite station and one event make 8.
        assertEquals(8, before);

        // a new phone: nothing on it, no local backup files
        final HttpResult[] info = new HttpResult[1];
        XCloudInfo cloudInfo = new XCloudInfo(new YunDataStore(app()));
        cloudInfo.setGetCloudInfoListener(result -> info[0] = result);
        cloudInfo.getCloudInfo();
        runUntil(() -> info[0] != null);
        assertEquals(0, info[0].mErrorNo);
        // The map is stored as the application-wide cloud map before the phone is wiped and the
        // downloads run.
        XCloudApplications.setmCloudMap((HashMap<String, CloudInfo>) info[0].getResultObject());
        // Contacts are removed through raw contacts, while phoneRows counts aggregate contacts.
        resolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
        clear(INBOX);
        clear(SENT);
        clear(CallLog.Calls.CONTENT_URI);
        clear(BOOKMARKS);
        clear(NOTES);
        clear(STATIONS);
        clear(CalendarContract.Events.CONTENT_URI);
        // The old stub is dropped so restored networks can only land in the new, empty one.
        app().unregisterReceiver(phoneWifi);
        WifiBackupAnswerer newWifi = WifiBackupAnswerer.register(app());
        // the system's Wi-Fi side, played here in the app's own process, holds this permission
        shadowOf(app()).grantPermissions("android.permission.NETWORK_SETTINGS");
        assertEquals(0, phoneRows());

        for (String type : TYPES) {
            TransferItem item = item(type);
            // Removing the local file means the size check below can pass only if the download
            // wrote it.
            new File(item.getFilePath()).delete();
            TransferListCallback.getInstance().downloadData(app(), item);
            runUntil(() -> recorder.download.containsKey(type));
            assertEquals(type + " download", 0, recorder.download.get(type).mErrorNo);
            assertTrue(new File(item.getFilePath()).length() > 0);
        }
        restoreAll();
        assertEquals(before, phoneRows());
        assertEquals(1, count(ContactsContract.Contacts.CONTENT_URI, "display_name='Alice'"));
        // Type 3 is the missed-call type the call was added with.
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='111' AND type=3"));
        assertEquals(1, newWifi.getNetworks().size());
        // Index 1 of a stored network holds the password given to addNetwork.
        assertEquals("secret", newWifi.getNetworks().get(0)[1]);

        restoreAll();
        assertEquals(before, phoneRows());
        assertEquals(1, newWifi.getNetworks().size());
    }
}
