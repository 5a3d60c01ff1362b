/*
 * Fills the phone with one contact, two messages, two calls, a bookmark, a note and a calendar
 * event. It then runs the six SD-card backup composers through XCloudBackupThread into the path
 * Utils gives. One test reads each module's file back. The other clears the call log and events
 * and then runs the call-log and calendar restore composers twice, checking that each record comes
 * back once.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.CalendarContract;
import android.provider.CallLog;

import com.velsatec.xcloud.datatransfer.localmodules.SDBookmarkBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalendarBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalendarRestoreComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalllogBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalllogRestoreComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDContactBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDNoteBookBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDSmsBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.SmsFileToDb;
import com.velsatec.xcloud.presenter.XCloudBackupThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Job 3: SD-card backup of the selected modules through the thread's list run; SD restore. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdCardJobTest {
    private String sdPath;

    @Before
    public void setUp() {
        setUpPhone();
        // Each composer writes below this folder, for example sdPath + "/contact/contact.vcf".
        sdPath = Utils.getSDcardBackupStoragePath(app());
        addContact("Alice", "111");
        // The body holds a newline and a line that reads like an end marker, to test how the
        // message file escapes it.
        addSms(INBOX, "555", 1000L, "hello\nEND:VBODY inside");
        addSms(SENT, "556", 2000L, "bye");
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        addCall("222", 4000L, CallLog.Calls.OUTGOING_TYPE, 5);
        addBookmark("Example", "http://example.com/");
        addNote("Shopping", "milk");
        addEvent("Dentist", 1700000000000L);
    }

    private void backupToSdCard() {
        List<Composer> list = new ArrayList<Composer>();
        list.add(new SDContactBackupComposer(app()));
        list.add(new SDSmsBackupComposer(app()));
        list.add(new SDCalllogBackupComposer(app()));
        list.add(new SDCalendarBackupComposer(app()));
        list.add(new SDBookmarkBackupComposer(app()));
        list.add(new SDNoteBookBackupComposer(app()));
        for (Composer composer : list) {
            composer.setParentFolderPath(sdPath);
        }
        // Each message is copied with Message.obtain because the looper recycles the original once
        // handleMessage returns.
        final List<Message> messages = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        };
        // A one-element array lets the lambda set the result; null means the listener has not
        // fired yet.
        final Boolean[] done = new Boolean[1];
        XCloudBackupThread thread = new XCloudBackupThread(app(), sdPath, list, handler);
        thread.setOnBackupDoneListner(ok -> done[0] = ok);
        thread.start();
        // Waits for both the listener and the thread's end, so that no write is still running when
        // the files are read.
        runUntil(() -> done[0] != null && !thread.isAlive());
        assertTrue(done[0]);
        // Messages with what 0 must number six, one per composer in the list, and exactly one what
        // 1 message must carry Boolean.TRUE.
        int types = 0;
        int doneMessages = 0;
        for (Message m : messages) {
            types += m.what == 0 ? 1 : 0;
            if (m.what == 1) {
                doneMessages++;
                assertEquals(Boolean.TRUE, m.obj);
            }
        }
        assertEquals(6, types);
        assertEquals(1, doneMessages);
    }

    /**
     * Runs any composer through the same sequence: init must succeed, then one composeOneEntity
     * per step until isAfterLast, then onEnd.
     */
    private static void run(Composer composer) {
        assertTrue(composer.init());
        composer.onStart();
        while (!composer.isAfterLast()) {
            composer.composeOneEntity();
        }
        composer.onEnd();
    }

    @Test
    public void selectedModulesAreWrittenToTheSdCard() {
        backupToSdCard();
        String vcf = Utils.readFromFile(sdPath + "/contact/contact.vcf");
        assertTrue(vcf, vcf.contains("FN:Alice") && vcf.contains("TEL;CELL:111"));
        // Two entries, one for the inbox message and one for the sent message.
        assertEquals(2, SmsFileToDb.getSmsRestoreEntry(app(), new File(sdPath + "/sms/sms.vmsg")).size());
        // The newline comes back as CRLF, and the end-marker text inside the body does not end the
        // entry early.
        assertEquals("hello\r\nEND:VBODY inside",
                SmsFileToDb.getSmsRestoreEntry(app(), new File(sdPath + "/sms/sms.vmsg")).get(0).getBody());
        assertTrue(Utils.readFromFile(sdPath + "/calllog/calllog.vcl").contains("NUMBER:222"));
        assertTrue(Utils.readFromFile(sdPath + "/calendar/calendar.vcs").contains("SUMMARY:Dentist"));
        assertTrue(Utils.readFromFile(sdPath + "/bookmark/bookmark.bmk").contains("URL=http://example.com/"));
        assertTrue(Utils.readFromFile(sdPath + "/notebook/notebook.xml").contains("title=\"Shopping\""));
    }

    @Test
    public void callLogAndCalendarComeBackFromTheSdCardOnce() {
        backupToSdCard();
        clear(CallLog.Calls.CONTENT_URI);
        clear(CalendarContract.Events.CONTENT_URI);
        // The second round restores the same files again, so the counts below show that repeated
        // records are not inserted twice.
        for (int i = 0; i < 2; i++) {
            SDCalllogRestoreComposer calls = new SDCalllogRestoreComposer(app());
            calls.setParentFolderPath(sdPath);
            run(calls);
            SDCalendarRestoreComposer events = new SDCalendarRestoreComposer(app());
            events.setParentFolderPath(sdPath);
            run(events);
        }
        // Both calls are back, and the incoming call keeps its number, duration and type.
        assertEquals(2, count(CallLog.Calls.CONTENT_URI, null));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='111' AND duration=30 AND type=1"));
        assertEquals(1, count(CalendarContract.Events.CONTENT_URI,
                "title='Dentist' AND dtstart=1700000000000 AND dtend=1700003600000"));
    }
}
