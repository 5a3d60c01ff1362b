/*
 * Drives backups and restores through the TransferListCallback singleton and waits on a Recorder
 * for each type's result. Old-format files are written at the paths Utils gives for the legacy
 * type keys. Each test then checks that the old file is gone and that its records reached the
 * backup database, read with rows, or the phone provider, read with count.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.provider.CallLog;

import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 6: old-format backup files are merged into the backup databases. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LegacyFilesJobTest {
    private Recorder recorder;

    @Before
    public void setUp() {
        setUpPhone();
        recorder = new Recorder().register();
    }

    /**
     * Starts a backup or restore of one type and runs the main looper until the recorder holds
     * that type's result. It returns the item's file path, which is the backup database for the
     * new type keys.
     */
    private String run(String type, boolean restore) {
        TransferItem item = item(type);
        if (restore) {
            TransferListCallback.getInstance().restoreData(app(), item);
            runUntil(() -> recorder.restore.containsKey(type));
        } else {
            TransferListCallback.getInstance().backupData(app(), item);
            runUntil(() -> recorder.backup.containsKey(type));
        }
        // Without clearing, the next run of the same type would find the old key and return before
        // its own result arrives.
        recorder.restore.clear();
        recorder.backup.clear();
        return item.getFilePath();
    }

    /**
     * Writes text to the file location Utils assigns to a legacy type key such as "contacts_old",
     * and returns the path so a test can check that the file was deleted.
     */
    private static String write(String type, String text) {
        String path = Utils.getFilePath(app(), type);
        Utils.writeToFile(text, path);
        return path;
    }

    @Test
    public void contactsJsonJoinsTheCloudContacts() {
        addContact("Alice", "111");
        // The first backup creates the database holding Alice as row 1, before any legacy file
        // exists.
        String db = run("contacts_new", false);
        String json = write("contacts_old", "[{\"mVCardEntry\":{\"mNameData\":{\"displayName\":\"Legacy Lee\","
                + "\"mGiven\":\"Lee\"},\"mPhoneList\":[{\"mNumber\":\"999\",\"mType\":2}]}}]");
        // The second backup finds the JSON file and merges Legacy Lee alongside Alice.
        run("contacts_new", false);
        assertFalse(new File(json).exists());
        assertEquals(1, rows(db, "raw_contacts", "_id=1 AND display_name='Alice'"));
        assertEquals(1, rows(db, "data", "data1='999' AND mimetype_id=5 AND raw_contact_id="
                + "(SELECT _id FROM raw_contacts WHERE display_name='Legacy Lee')"));
        // the next backup compares the merged contacts (no phone_number column filled) with the phone
        run("contacts_new", false);
        // After the third backup, Legacy Lee is moved to the recycle table and only one raw
        // contact remains.
        assertEquals(1, rows(db, "xcontacts_recycle_raw", "display_name='Legacy Lee'"));
        assertEquals(1, rows(db, "raw_contacts", null));
    }

    @Test
    public void smsCallLogAndBookmarkFilesAreMerged() {
        addSms(INBOX, "555", 1000L, "hello");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        String vmsg = write("message", "BEGIN:VMSG\r\nFROMTEL:777\r\nX-BOX:INBOX\r\nX-READ:READ\r\nX-SEEN:1\r\n"
                + "X-SIMID:0\r\nX-LOCKED:UNLOCKED\r\nDate:500\r\nSubject:old text\r\nEND:VBODY\r\nEND:VMSG\r\n");
        String vcl = write("callRecording", "BEGIN:VCALL\nTYPE:2\nDATE:700\nNUMBER:888\nDURATION:12\nEND:VCALL\n");
        String bmk = write("browser", "BEGIN:BOOKMARK\nTITLE=Old\nURL=http://old.example/\nEND:BOOKMARK\n");

        // Message and call-log files are merged during backup, while the bookmark file is merged
        // during restore, so it is checked on the phone's bookmark provider.
        String sms = run("message_new", false);
        String calls = run("callRecording_new", false);
        run("browser_new", true);

        assertFalse(new File(vmsg).exists() || new File(vcl).exists() || new File(bmk).exists());
        // not on the phone: kept in the recycle bins
        assertEquals(1, rows(sms, "recycle_sms", "address='777' AND body='old text' AND date=500"));
        assertEquals(1, rows(sms, "sms", "body='hello'"));
        // phonetype=2 is the TYPE:2 line of the old call file.
        assertEquals(1, rows(calls, "CalllogRecorder", "number='888' AND duration=12 AND phonetype=2"));
        assertEquals(1, count(BOOKMARKS, "url='http://old.example/'"));
    }
}
