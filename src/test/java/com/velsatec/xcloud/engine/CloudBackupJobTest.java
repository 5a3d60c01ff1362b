/*
 * Tests cloud backup of each module through the transfer facade, then the upload. Setup signs in
 * and registers a Recorder that keeps each callback's result keyed by module type. The helper
 * starts a backup, waits for its entry and checks it reports success. The first test fills the
 * phone's providers and the Wi-Fi stub, counts rows in each backup file, and uploads every module.
 * The second backs up, removes rows from the phone, and backs up again to see where the removed
 * rows end up.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;

import android.provider.CallLog;
import android.provider.ContactsContract;

import com.velsatec.stubs.system.WifiBackupAnswerer;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

/** Job 1: cloud backup of each module from the transfer facade, then upload (the calendar's: TransferJobTest). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudBackupJobTest {
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        setUpPhone();
        signIn(4711, "token-4711");
        recorder = new Recorder().register();
    }

    /**
     * Returns the item so callers can open its backup file; fails if the recorder stores false for
     * the type.
     */
    private TransferItem backup(String type) {
        final TransferItem item = item(type);
        TransferListCallback.getInstance().backupData(app(), item);
        runUntil(() -> recorder.backup.containsKey(type));
        assertTrue(type + " backup", recorder.backup.get(type));
        return item;
    }

    @Test
    public void eachModuleIsBackedUpAndUploaded() {
        addContact("Alice", "111");
        addContact("Bob", "222");
        addSms(INBOX, "555", 1000L, "hello");
        addSms(SENT, "556", 2000L, "bye");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        addBookmark("Example", "http://example.com/");
        addNote("Shopping", "milk");
        addStation(1017, 1, "Radio One");
        // Only the station with favourite 1 is expected in the backup's StationList.
        addStation(995, 0, "Not favourite");
        WifiBackupAnswerer.register(app()).addNetwork("home", "secret", "WPA_PSK");

        // Each backup file is read as a database; for example, two contacts added give two
        // raw_contacts rows.
        assertEquals(2, rows(backup("contacts_new").getFilePath(), "raw_contacts", null));
        assertEquals(2, rows(backup("message_new").getFilePath(), "sms", null));
        // In these tables recycle=0 marks rows still on the phone.
        assertEquals(1, rows(backup("callRecording_new").getFilePath(), "CalllogRecorder", "recycle=0"));
        assertEquals(1, rows(backup("browser_new").getFilePath(), "BrowserRecorder", "recycle=0"));
        assertEquals(1, rows(backup("notebook").getFilePath(), "NotebookRecorder", null));
        assertEquals(1, rows(backup("fmradio").getFilePath(), "StationList", null));
        // The Wi-Fi backup keeps both the SSID and the password given to the stub.
        assertEquals(1, rows(backup("wlan").getFilePath(), "wlan_info", "ssid='home' AND psk='secret'"));

        for (String type : new String[] {"contacts_new", "message_new", "callRecording_new", "browser_new",
                "notebook", "fmradio", "wlan"}) {
            TransferItem item = item(type);
            item.setNumber(1);
            TransferListCallback.getInstance().uploadData(app(), item);
            runUntil(() -> recorder.upload.containsKey(type));
            // An error number of 0 means the upload succeeded.
            assertEquals(type + " upload", 0, recorder.upload.get(type).mErrorNo);
        }
    }

    @Test
    public void rowsGoneFromThePhoneLandInTheRecycleTables() {
        long bob = addContact("Bob", "222");
        addContact("Alice", "111");
        addSms(INBOX, "555", 1000L, "hello");
        addSms(INBOX, "557", 1500L, "gone soon");
        addSms(INBOX, "558", 1700L, null);
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        addCall("333", 4000L, CallLog.Calls.OUTGOING_TYPE, 10);
        addNote("Shopping", "milk");
        addNote("Trip", "tickets");
        backup("notebook");
        backup("contacts_new");
        backup("message_new");
        backup("callRecording_new");
        // Clears the first round's results so each backup below waits for a new callback and not
        // the old entry.
        recorder.backup.clear();

        // Removes Bob, the 1500 message, the 4000 call and the Trip note, then adds a second
        // Shopping note.
        resolver().delete(ContactsContract.RawContacts.CONTENT_URI, "_id=" + bob, null);
        resolver().delete(INBOX, "date=1500", null);
        resolver().delete(CallLog.Calls.CONTENT_URI, "date=4000", null);
        resolver().delete(NOTES, "title='Trip'", null);
        addNote("Shopping", "milk");
        String contacts = backup("contacts_new").getFilePath();
        String sms = backup("message_new").getFilePath();
        String calls = backup("callRecording_new").getFilePath();
        // [Shopping, Shopping] on the phone is not the stored [Shopping, Trip].
        String notes = backup("notebook").getFilePath();

        assertEquals(1, rows(contacts, "raw_contacts", null));
        // Bob's number is stored with a trailing comma, "222,".
        assertEquals(1, rows(contacts, "xcontacts_recycle_raw", "display_name='Bob' AND phone_number='222,'"));
        // The contacts recycle table also gets at least one row.
        assertTrue(rows(contacts, "xcontacts_recycle", null) > 0);
        // A message without a body is matched to its stored row like any other.
        assertEquals(2, rows(sms, "sms", null));
        // Of the two messages left, one is the message with no body.
        assertEquals(1, rows(sms, "sms", "body IS NULL"));
        assertEquals(1, rows(sms, "recycle_sms", "body='gone soon'"));
        assertEquals(1, rows(calls, "CalllogRecorder", "recycle=0"));
        // The removed call stays in the same table, marked recycle=1.
        assertEquals(1, rows(calls, "CalllogRecorder", "recycle=1 AND number='333'"));
        assertEquals(0, rows(notes, "NotebookRecorder", "title='Trip'"));
    }
}
