/*
 * Turns the Robolectric application into a phone for the engine tests. setUpPhone installs the
 * system content providers, grants the contact, call log, SMS, calendar and storage permissions,
 * and resets the shared transfer state. The add helpers then insert rows into those providers
 * through the application's ContentResolver. signIn binds an account service that answers with a
 * given open id and token, and registers that token with the cloud server. runUntil drives the
 * main looper until a condition holds. count and rows read back phone providers and backup
 * database files, and Recorder collects per-type results from the TransferListCallback singleton
 * so that a test can wait on them.
 */
package com.velsatec.xcloud.engine;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.TudcTestSupport;
import com.transsion.tudcui.ext.ITaskCallback;
import com.transsion.tudcui.ext.ITudcStub;
import com.transsion.tudcui.ext.InternalProfile;
import com.velsatec.misdk.CloudTestSupport;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.stubs.system.SystemProviders;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.TransferListCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The phone of the engine tests: system providers with data, permissions, storage, waiting. */
public class EngineTestSupport {
    /**
     * Content URIs with no framework contract class; tests pass INBOX or SENT to addSms and read
     * BOOKMARKS back with count.
     */
    public static final Uri NOTES = Uri.parse("content://com.transsion.notebook.NotePad/notes");
    public static final Uri STATIONS = Uri.parse("content://com.android.fmradio/station");
    public static final Uri BOOKMARKS = Uri.parse("content://browser/bookmarks");
    public static final Uri INBOX = Uri.parse("content://sms/inbox");
    public static final Uri SENT = Uri.parse("content://sms/sent");

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ContentResolver resolver() {
        return app().getContentResolver();
    }

    /** Providers, permissions, mounted storage and a fresh transfer facade. */
    public static void setUpPhone() {
        // Reports external storage as mounted, for code that checks the storage state before it
        // writes files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SystemProviders.install();
        // Grants read and write access for each provider the helpers fill, plus external storage;
        // for SMS only READ_SMS is granted.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.READ_SMS, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Both are static state that outlives a single test in the same JVM, so a cancel flag or
        // callbacks left by an earlier test are reset here.
        XCloudApplications.mIsCancel = false;
        TransferListCallback.clearCallback();
        TudcTestSupport.noServiceYet();
    }

    /**
     * Signs in through the account facade: its service (the sign-in service is not rebuilt) answers
     * with this user, whose token the cloud store stand-in accepts.
     */
    public static void signIn(final long openId, final String token) throws Exception {
        // An in-process Binder stub: isLogin always answers true, and getToken and getOpenId
        // return the arguments. The other methods do nothing, and getProfile returns null.
        ITudcStub.Stub account = new ITudcStub.Stub() {
            public void login(boolean third) {
            }

            public void logout() {
            }

            public InternalProfile getProfile() {
                return null;
            }

            public boolean isLogin() {
                return true;
            }

            public void syncProfile() {
            }

            public void enterProfile() {
            }

            public String getToken() {
                return token;
            }

            public long getOpenId() {
                return openId;
            }

            public void registerCallback(ITaskCallback callback) {
            }

            public void unregisterCallback(ITaskCallback callback) {
            }
        };
        // Robolectric hands this stub to a bindService call for that component name in the app's
        // package.
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app().getPackageName(), "com.transsion.tudcui.ext.IRemoteService"), account);
        TUDC.init(app(), "OS");
        // Idling the main looper runs the queued bind callbacks before the token is registered
        // with the server.
        shadowOf(Looper.getMainLooper()).idle();
        // The open id becomes a string by concatenation; for example, 42 becomes "42".
        CloudTestSupport.server().acceptToken(openId + "", token);
    }

    /** Runs the main looper until done holds (20 s at most). */
    public static void runUntil(Callable<Boolean> done) {
        // The deadline is 20000 ms of wall-clock time. The condition is checked before each idle,
        // so a condition that already holds returns after the single final idle.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!done.call()) {
                // An assertion failure is an AssertionError rather than an Exception, so the catch
                // below does not wrap it again.
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                // The short pause gives worker threads time to progress and post their results to
                // the main looper.
                Thread.sleep(5);
            }
        } catch (Exception e) {
            // Exceptions from the callable or an interrupted sleep become AssertionError, so
            // callers need not declare them.
            throw new AssertionError(e);
        }
        // One last idle runs messages posted just as the condition turned true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static long addContact(String name, String phone) {
        ContentValues v = new ContentValues();
        // Inserts an empty raw contact and takes its id from the last segment of the returned URI;
        // for example, .../raw_contacts/3 gives 3. The name row and the phone row are then
        // attached to that id.
        long raw = Long.parseLong(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, v).getLastPathSegment());
        addData(raw, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name);
        addData(raw, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone);
        return raw;
    }

    private static void addData(long raw, String mimeType, String data1) {
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        v.put(ContactsContract.Data.MIMETYPE, mimeType);
        v.put(ContactsContract.Data.DATA1, data1);
        // For the phone row DATA2 is the Phone.TYPE column, where 2 is Phone.TYPE_MOBILE.
        v.put(ContactsContract.Data.DATA2, 2);
        resolver().insert(ContactsContract.Data.CONTENT_URI, v);
    }

    /**
     * box selects the SMS folder URI, such as INBOX or SENT; every message is stored as read.
     */
    public static void addSms(Uri box, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        v.put("read", 1);
        resolver().insert(box, v);
    }

    /**
     * type takes a CallLog.Calls type constant such as INCOMING_TYPE, and duration is in seconds
     * as CallLog stores it.
     */
    public static void addCall(String number, long date, int type, long duration) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DURATION, duration);
        resolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    public static void addBookmark(String title, String url) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("url", url);
        v.put("bookmark", 1);
        resolver().insert(BOOKMARKS, v);
    }

    public static void addNote(String title, String note) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("note", note);
        // created is stored as a string and modified as a long, both holding the same fixed
        // millisecond value.
        v.put("created", "1700000000000");
        v.put("modified", 1700000000000L);
        resolver().insert(NOTES, v);
    }

    public static void addStation(int frequency, int favorite, String name) {
        ContentValues v = new ContentValues();
        v.put("frequency", frequency);
        v.put("is_favorite", favorite);
        v.put("station_name", name);
        resolver().insert(STATIONS, v);
    }

    public static void addEvent(String title, long start) {
        ContentValues c = new ContentValues();
        c.put(CalendarContract.Calendars.NAME, "phone");
        c.put(CalendarContract.Calendars.ACCOUNT_NAME, "phone");
        // Reuses the first calendar if one exists, reading its id from column 0 of the full-row
        // query. Otherwise it inserts a calendar named "phone". So the first event of a test
        // creates the calendar, and later events share it.
        Cursor cal = resolver().query(CalendarContract.Calendars.CONTENT_URI, null, null, null, null);
        long calendarId = cal.moveToFirst() ? cal.getLong(0)
                : Long.parseLong(resolver().insert(CalendarContract.Calendars.CONTENT_URI, c).getLastPathSegment());
        cal.close();
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        v.put(CalendarContract.Events.TITLE, title);
        v.put(CalendarContract.Events.DTSTART, start);
        // The event lasts one hour (3600000 ms); for example, a start of 1700000000000 ends at
        // 1700003600000, which SdCardJobTest checks.
        v.put(CalendarContract.Events.DTEND, start + 3600000);
        v.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
        resolver().insert(CalendarContract.Events.CONTENT_URI, v);
    }

    /**
     * A null selection counts every row of the URI.
     */
    public static int count(Uri uri, String selection) {
        Cursor c = resolver().query(uri, null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * A null where clause deletes every row the provider holds for this URI.
     */
    public static void clear(Uri uri) {
        resolver().delete(uri, null, null);
    }

    /** Rows of a table of a backup database file. */
    public static int rows(String dbPath, String table, String selection) {
        // Opens the file read-only by path; the finally block closes it even if the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
        try {
            Cursor c = db.query(table, null, selection, null, null, null, null);
            int n = c.getCount();
            c.close();
            return n;
        } finally {
            db.close();
        }
    }

    /**
     * Builds the item for a type key such as "contacts_new", using the name and file path Utils
     * derives for that type. Tests read item.getFilePath() afterwards as the backup database path.
     */
    public static TransferItem item(String type) {
        TransferItem item = new TransferItem();
        item.setItemType(type);
        item.setItemName(Utils.getTransferName(app(), type));
        item.setFilePath(Utils.getTransferFilePath(app(), type));
        return item;
    }

    /** Records the facade's events per item type. */
    public static class Recorder implements TransferListCallback.Callback {
        /**
         * Each result method writes under the recorder's lock.
         */
        public final Map<String, Boolean> backup = new HashMap<String, Boolean>();
        public final Map<String, Boolean> restore = new HashMap<String, Boolean>();
        public final Map<String, HttpResult> upload = new HashMap<String, HttpResult>();
        public final Map<String, HttpResult> download = new HashMap<String, HttpResult>();

        /**
         * Registers for the backup, download and restore channels and returns this instance, so
         * that new Recorder().register() can be assigned directly.
         */
        public Recorder register() {
            TransferListCallback t = TransferListCallback.getInstance();
            t.addCallback(TransferListCallback.CALLBACK_BACKUP, this);
            t.addCallback(TransferListCallback.CALLBACK_DOWNLOAD, this);
            t.addCallback(TransferListCallback.CALLBACK_RESTORE, this);
            return this;
        }

        public synchronized void backupResult(TransferItem item, boolean result) {
            backup.put(item.getItemType(), result);
        }

        public void backupProcess(TransferItem item, int process) {
        }

        public synchronized void restoreResult(TransferItem item, boolean result) {
            restore.put(item.getItemType(), result);
        }

        public void restoreProcess(TransferItem item, int process) {
        }

        public void httpDownloadProcess(TransferItem item, long size, long max) {
        }

        public synchronized void httpDownloadResult(TransferItem item, HttpResult result) {
            download.put(item.getItemType(), result);
        }

        public void httpUploadProcess(TransferItem item, long size) {
        }

        public synchronized void httpUploadResult(TransferItem item, HttpResult result) {
            upload.put(item.getItemType(), result);
        }
    }
}
