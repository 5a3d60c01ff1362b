/*
 * Tests rules and error paths the transfer jobs rely on, with a fresh phone, no sign-in and a
 * Recorder for callbacks. It runs a restore thread the way the transfer screens start it and
 * checks that its done-listener reports, both for a good call-log backup and for a broken calendar
 * file. It also checks the composer list built from a set of module types, that a bookmark folder
 * does not drop bookmarks, and that a cancelled notebook backup keeps the stored notes.
 */
package com.velsatec.xcloud.engine;

import static com.velsatec.xcloud.engine.EngineTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.provider.CallLog;

import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.OnRestoreDoneListener;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;
import com.velsatec.xcloud.presenter.XCloudRestoreThread;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules and error paths the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineRulesTest {
    private Recorder recorder;

    @Before
    public void setUp() {
        setUpPhone();
        recorder = new Recorder().register();
    }

    /**
     * Clears the previous result first, so one type can be backed up twice in a test; returns the
     * backup file path.
     */
    private String backup(String type) {
        TransferItem item = item(type);
        recorder.backup.clear();
        TransferListCallback.getInstance().backupData(app(), item);
        runUntil(() -> recorder.backup.containsKey(type));
        return item.getFilePath();
    }

    /** Runs a restore thread as the transfer screens start it; returns the done-listener's result. */
    private Boolean restoreWithoutCallback(String type) {
        // Stays null unless onFinishRestore runs, so a null result means the listener was never
        // told.
        final Boolean[] done = new Boolean[1];
        XCloudRestoreThread thread = new XCloudRestoreThread(app(), item(type));
        thread.setOnRestoreDoneListener(new OnRestoreDoneListener() {
            public void onRestoreProcess(int fileNum, TransferItem item) {
            }

            public void onFinishRestore(boolean success, TransferItem item) {
                done[0] = success;
            }
        });
        thread.start();
        // Waits for the thread to end, not for the listener; the listener must have run by then.
        runUntil(() -> !thread.isAlive());
        return done[0];
    }

    @Test
    public void restoreThreadTellsItsDoneListener() {
        addCall("111", 3000L, CallLog.Calls.INCOMING_TYPE, 30);
        backup("callRecording_new");
        clear(CallLog.Calls.CONTENT_URI);
        assertEquals(Boolean.TRUE, restoreWithoutCallback("callRecording_new"));
        assertEquals(1, count(CallLog.Calls.CONTENT_URI, "number='111'"));
    }

    @Test
    public void brokenCalendarFileEndsTheRestore() {
        // DTSTART holds no valid date. The test only asks that the thread still reports a result,
        // true or false.
        Utils.writeToFile("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:x\r\nDTSTART:garbage\r\nEND:VEVENT\r\n"
                + "END:VCALENDAR\r\n", Utils.getTransferFilePath(app(), "calendar"));
        assertNotNull(restoreWithoutCallback("calendar"));
    }

    @Test
    public void composerListLeavesOutTypesWithoutBackup() {
        // Of the four types given, two are expected back in input order, with module types 2 and
        // 256.
        List<Composer> list = Utils.getBackUpComposerList(app(), Utils.getBackupStoragePath(app()),
                new ArrayList<String>(Arrays.asList("music", "message_new", "systemSettings", "notebook")));
        assertEquals(2, list.size());
        assertEquals(2, list.get(0).getModuleType());
        assertEquals(256, list.get(1).getModuleType());
    }

    @Test
    public void bookmarkFoldersDoNotDropBookmarks() {
        addBookmark("A", "http://a.example/");
        ContentValues folder = new ContentValues();
        folder.put("title", "Folder");
        folder.put("bookmark", 1);
        resolver().insert(BOOKMARKS, folder);
        addBookmark("B", "http://b.example/");
        String db = backup("browser_new");
        // The second backup goes into the same file as the first; it must still hold exactly two
        // rows, one for each bookmark, even with a folder row between them.
        backup("browser_new");
        assertEquals(2, rows(db, "BrowserRecorder", null));
    }

    @Test
    public void cancelledNotebookBackupKeepsTheStoredNotes() {
        addNote("one", "1");
        addNote("two", "2");
        String db = backup("notebook");
        addNote("three", "3");
        // The cancel flag is set before the second backup, so the third note must not reach the
        // file and the two stored notes stay.
        XCloudApplications.mIsCancel = true;
        backup("notebook");
        assertEquals(2, rows(db, "NotebookRecorder", null));
    }
}
