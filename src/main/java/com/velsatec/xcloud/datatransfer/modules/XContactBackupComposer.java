/*
 * Backs up the device's contacts into a separate SQLite database at the path from
 * Utils.getContactsBackupDbPath, and first moves backed-up entries that no longer match any device
 * contact into recycle tables. init opens that database, imports a non-empty "contacts_old" file
 * if one exists, counts device contacts and takes two snapshots: device contacts (name and phone)
 * and backup raw_contacts rows (name, phone, raw id). The first implementComposeOneEntity call
 * does the whole job: it diffs the snapshots, copies unmatched backup entries into
 * xcontacts_recycle_raw and xcontacts_recycle, wipes data and raw_contacts, then copies every
 * device contact with its data rows. Every return path of that work sets mBackupOver, so
 * isAfterLast ends iteration after one call. onEnd resets all state and closes the helper, so init
 * and setCallback must run again before the next backup.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.XContactsDatabaseHelper;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.BackupCallback;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudContact;
import com.velsatec.xcloud.presenter.XContactsFileToDb;

import java.io.File;
import java.util.ArrayList;

public class XContactBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/XContactBackupComposer";
    /**
     * Row count of the device Contacts query made in init; stays 0 if init fails before counting.
     */
    private int mCount;
    private XContactsDatabaseHelper mHelper;
    private DatabaseContext mDBContext;
    private SQLiteDatabase mDB;
    private boolean hasRemoveData = false;
    /**
     * Set by init only when a non-empty old contacts file was imported; it makes the compose step
     * skip the diff and the wipe and only append device contacts.
     */
    private boolean existOldFile = false;
    /**
     * Device contacts snapshot from init, holding name and phone only, with no raw id; compared
     * against the cloud list by exact name and phone.
     */
    private ArrayList<XCloudContact> mLocalContactList = new ArrayList<XCloudContact>();
    /**
     * Backup raw_contacts snapshot from init, including raw ids, which are needed to find each
     * entry's data rows when it is recycled.
     */
    private ArrayList<XCloudContact> mCloudContactList = new ArrayList<XCloudContact>();
    /**
     * Scan position in mCloudContactList during the diff; after the loop it equals the backup row
     * count, which is what allows the wipe step to run.
     */
    private int mCloudIndex = 0;
    /**
     * Keeps the backup tables from being wiped more than once per session; onEnd resets it.
     */
    private boolean clearFlag = false;
    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

    /**
     * Receives one backupProcess call per copied contact; set through setCallback and cleared by
     * onEnd.
     */
    private BackupCallback mBackupCallback = null;
    private TransferItem mCurrentItem = null;
    /**
     * Progress value passed to the callback; starts at 0 and is reset by onEnd.
     */
    private int mProcess = 0;
    /**
     * Read by isAfterLast; set on every return path of diffLocalAndCloudDb, so the framework
     * composes exactly once per session.
     */
    private boolean mBackupOver = false;

    public XContactBackupComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        return 1;
    }

    @Override
    public int getCount() {
        // Returns the count from init, not the number of contacts actually written, which can be
        // lower when rows are skipped.
        return mCount;
    }

    /**
     * Must be called before composing to receive progress, because onEnd clears both values after
     * each run.
     */
    public void setCallback(TransferItem item, BackupCallback callback) {
        mBackupCallback = callback;
        mCurrentItem = item;
    }

    @Override
    public boolean init() {
        // DatabaseContext gets the backup path, so the helper opens the backup database instead of
        // a default location for the context.
        mDBContext = new DatabaseContext(mContext, Utils.getContactsBackupDbPath(mContext));
        mHelper = new XContactsDatabaseHelper(mDBContext);
        if (mHelper != null) {
            try {
                // A locked database is swallowed here; mDB then stays null and init returns false
                // below.
                mDB = mHelper.getWritableDatabase();
            } catch (SQLiteDatabaseLockedException e) {
            }
        }
        if (mDB == null) {
            return false;
        }

        // A zero-length old file is ignored; a non-empty one is imported into the backup database
        // before the snapshots below are taken, so its rows appear in the cloud list.
        File oldContactFile = new File(Utils.getFilePath(mContext, "contacts_old"));
        if (oldContactFile.exists()) {
            if (oldContactFile.length() > 0) {
                MyLogger.logD(CLASS_TAG, "contact oldContactFile transfer");
                XContactsFileToDb.fileToDb(mContext, oldContactFile);
                existOldFile = true;
            }
        }

        Cursor cursor;
        try {
            // This query only supplies mCount; a null cursor returns false and leaves mCount
            // unchanged.
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
                    null);
            if (cursor == null) {
                return false;
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            MyLogger.logD(CLASS_TAG, "contact SQLiteCantOpenDatabaseException");
            mCount = 0;
            return false;
        } catch (SecurityException e) {
            mCount = 0;
            return false;
        }
        mCount = Utils.getCursorCount(cursor);
        cursor.close();
        MyLogger.logD(CLASS_TAG, "init():" + true);
        // The diff in diffLocalAndCloudDb compares these two snapshots, while the final copy
        // re-queries the device, so the snapshots reflect the state at init time.
        mLocalContactList = getLocalContactList();
        mCloudContactList = getCloudContactList();

        if (mLocalContactList != null)
            MyLogger.logD(CLASS_TAG, "mLocalContactList size:" + mLocalContactList.size());
        if (mCloudContactList != null)
            MyLogger.logD(CLASS_TAG, " mCloudContactList size:" + mCloudContactList.size());

        return true;
    }

    @Override
    public boolean isAfterLast() {
        MyLogger.logD(CLASS_TAG, "contact backup isAfterLast():" + mBackupOver);
        return mBackupOver;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        // All backup work happens inside this single call; its result comes straight from
        // diffLocalAndCloudDb.
        return diffLocalAndCloudDb();
    }

    /**
     * Returns true when a copy into the backup ran, and false when the database is missing, a
     * query fails, the device has no contacts, or the wipe fails; each of those exits sets
     * mBackupOver.
     */
    private boolean diffLocalAndCloudDb() {
        if (mDB == null) {
            mBackupOver = true;
            return false;
        }

        MyLogger.logI("XCloud", "existOldFile:" + existOldFile);
        // After importing an old file, the diff and the wipe are skipped, so device contacts are
        // appended on top of the imported rows.
        if (existOldFile) {
            copyLocalToCloudDb();
            MyLogger.logD(CLASS_TAG, "copyLocalToCloudDb");
            mBackupOver = true;
            return true;
        }

        Cursor localCursor = null;
        Cursor cloudCursor = null;
        try {
            // Both cursors are opened only to read their row counts; matching uses the snapshot
            // lists.
            localCursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null,
                    null, null);
        } catch (SQLiteCantOpenDatabaseException e) {
            MyLogger.logD(CLASS_TAG, "contact SQLiteCantOpenDatabaseException");
            mBackupOver = true;
            return false;
        } catch (SecurityException e) {
            MyLogger.logD(CLASS_TAG, "SecurityException");
            mBackupOver = true;
            return false;
        }

        try {
            cloudCursor = mDB.query("raw_contacts", null, null, null,
                    null, null, null);
        } catch (SQLiteReadOnlyDatabaseException e) {
            MyLogger.logD(CLASS_TAG, "SQLiteReadOnlyDatabaseException");
            mBackupOver = true;
            return false;
        } catch (SQLiteDiskIOException e) {
            MyLogger.logD(CLASS_TAG, "SQLiteDiskIOException");
            mBackupOver = true;
            return false;
        } catch (SecurityException e) {
            MyLogger.logD(CLASS_TAG, "SecurityException");
            mBackupOver = true;
            return false;
        }

        int localCount = Utils.getCursorCount(localCursor);
        // With no device contacts, nothing is recycled or wiped and the existing backup is left
        // untouched, so an empty or unreadable device does not erase the backup.
        if (localCursor == null || localCount == 0) {
            MyLogger.logD(CLASS_TAG, "localCursor is empty");
            if (localCursor != null) {
                localCursor.close();
            }
            if (cloudCursor != null) {
                cloudCursor.close();
            }
            mBackupOver = true;
            return false;
        }
        int cloudCount = Utils.getCursorCount(cloudCursor);
        // An empty backup has nothing to recycle, so contacts are copied directly.
        if (cloudCursor == null || cloudCount == 0) {
            copyLocalToCloudDb();
            MyLogger.logD(CLASS_TAG, "copyLocalToCloudDb");
            localCursor.close();
            if (cloudCursor != null) {
                cloudCursor.close();
            }
            mBackupOver = true;
            return true;
        }

        localCursor.moveToFirst();
        cloudCursor.moveToFirst();

        boolean isSame = false;
        XCloudContact localContact;
        XCloudContact cloudContact = null;
        ArrayList<XCloudContact> removeArray = null;

        // removeArray stays null when there is nothing left to scan, which the size check after
        // the loop relies on.
        if (mCloudIndex < cloudCount) {
            removeArray = new ArrayList<XCloudContact>();
        }

        // cloud contacts that no longer exist locally are moved to the recycle tables
        while (mCloudIndex < cloudCount) {
            isSame = false;
            // The bound is the backup cursor count, while the items come from the init snapshot of
            // the same table.
            cloudContact = mCloudContactList.get(mCloudIndex);

            // Linear search per backup entry, so cost grows with backup size times device size.
            // TextUtils.equals treats two nulls as equal. For example, backup ("Ann","123") and
            // device ("Ann","1234") do not match, so the backup entry is recycled.
            for (XCloudContact contact : mLocalContactList) {
                localContact = contact;
                if (TextUtils.equals(cloudContact.getName(), localContact.getName())
                        && TextUtils.equals(cloudContact.getPhoneNum(), localContact.getPhoneNum())) {
                    isSame = true;
                    break;
                }
            }

            if (!isSame) {
                hasRemoveData = true;
                removeArray.add(cloudContact);
            }

            mCloudIndex++;
        }

        if (removeArray != null && removeArray.size() > 0) {
            // All recycle inserts share one transaction, so they are committed together at
            // setTransactionSuccessful and endTransaction.
            mDB.beginTransaction();
            String newRawId = "";
            for (XCloudContact contact : removeArray) {
                // The recycle raw row is created first to get its new id, and the entry's data
                // rows are then copied from the backup data table under that id; an empty id means
                // the raw insert failed, and its data is skipped.
                newRawId = addDataToRecycleRawTable(contact.getName(), contact.getPhoneNum());
                if (TextUtils.isEmpty(newRawId)) {
                    MyLogger.logI("XCloud", "newRawId is empty");
                    continue;
                }
                addDataToRecycleTable(contact.getRawId(), newRawId);
            }

            try {
                // Marking success and then ending the transaction commits it; a disk I/O error
                // there is only logged, and the method continues to the wipe.
                mDB.setTransactionSuccessful();
                mDB.endTransaction();
            } catch (SQLiteDiskIOException e) {
                MyLogger.logE("XCloud", e.toString());
            }

            removeArray.clear();
        }
        // The wipe must come after the recycling above, because recycled data rows are read from
        // the same data table that is deleted here.
        if (mCloudIndex == cloudCount && mDB != null && !clearFlag) {
            try {
                // The backup is emptied so that the copy below rebuilds it as a mirror of the
                // device's current contacts.
                mDB.delete("data", null, null);
                mDB.delete("raw_contacts", null, null);
                clearFlag = true;
            } catch (SQLiteReadOnlyDatabaseException e) {
                MyLogger.logD(CLASS_TAG, "SQLiteReadOnlyDatabaseException");
                localCursor.close();
                cloudCursor.close();
                mBackupOver = true;
                return false;
            } catch (IllegalStateException e) {
                MyLogger.logD(CLASS_TAG, "IllegalStateException");
                localCursor.close();
                cloudCursor.close();
                mBackupOver = true;
                return false;
            } catch (SQLiteDiskIOException e) {
                MyLogger.logD(CLASS_TAG, "SQLiteDiskIOException");
                localCursor.close();
                cloudCursor.close();
                mBackupOver = true;
                return false;
            }
        }
        // The full re-copy also re-adds entries that matched, so they get fresh raw ids.
        copyLocalToCloudDb();
        localCursor.close();
        cloudCursor.close();

        mBackupOver = true;
        return true;

    }

    /**
     * For each device contact, this allocates a new backup raw id, stores the name and phone,
     * takes the first RawContacts row of that contact, and copies that raw contact's Data rows
     * under the new id. Contacts that fail at any step are skipped. The loop stops when
     * XCloudApplications.mIsCancel is set, and the transaction is still committed, so the rows
     * written so far are kept.
     */
    private void copyLocalToCloudDb() {

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
                    null);
        } catch (SQLiteCantOpenDatabaseException e) {
            MyLogger.logD(CLASS_TAG, "contact SQLiteCantOpenDatabaseException");
            return;
        } catch (SecurityException e) {
            return;
        }

        int count = Utils.getCursorCount(cursor);
        if (cursor == null || count == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }

        cursor.moveToFirst();

        Cursor raw = null;
        String rawId = "";
        Cursor data = null;
        String mimetype = "";
        int mimetypeId = 0;

        String newRawId = "";
        ContentValues values = new ContentValues();

        // One transaction covers all inserts; because getNewRawId reads inside it, each new id
        // sees the rows inserted before it.
        mDB.beginTransaction();

        MyLogger.logI("XCloud", "XCloudApplications mIsCancel:" + XCloudApplications.mIsCancel);
        while (!cursor.isAfterLast() && !XCloudApplications.mIsCancel) {
            values.clear();
            String display_name = "";
            int contact_id = 0;

            try {
                display_name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                contact_id = cursor.getInt(cursor.getColumnIndex(Contacts._ID));
            } catch (CursorIndexOutOfBoundsException e) {
                cursor.moveToNext();
                continue;
            } catch (IllegalStateException e) {
                cursor.moveToNext();
                continue;
            }
            // The phone number is looked up separately through Utils and stored in the custom
            // phone_number column, which the diff later matches on.
            String phone_num = Utils.getLocalPhoneNumber(mContext, contact_id);

            // The id is the maximum existing id plus 1: an empty table gives "1", and after that
            // insert the next call gives "2".
            newRawId = getNewRawId("raw_contacts");
            if (TextUtils.isEmpty(newRawId)) {
                cursor.moveToNext();
                continue;
            }

            values.put(RawContacts._ID, newRawId);
            values.put(RawContacts.DISPLAY_NAME_PRIMARY, display_name);
            values.put("phone_number", phone_num);

            try {
                // Only the first raw contact returned for this contact id is used; the data of any
                // other raw contacts for the same contact is not copied.
                raw = mContext.getContentResolver().query(RawContacts.CONTENT_URI, null,
                        RawContacts.CONTACT_ID + " =?", new String[] {
                            "" + contact_id
                        }, null);
            } catch (SecurityException e) {
                cursor.moveToNext();
                continue;
            }

            if (raw == null) {
                cursor.moveToNext();
                continue;
            }

            rawId = "";
            int count1 = Utils.getCursorCount(raw);
            if (count1 > 0) {
                raw.moveToFirst();

                rawId = "";
                try {
                    rawId = raw.getString(raw.getColumnIndex(RawContacts._ID));
                } catch (IllegalStateException e) {
                }
            }
            raw.close();

            // This check runs before the raw_contacts insert, so a contact without a readable raw
            // id leaves no backup row.
            if (TextUtils.isEmpty(rawId)) {
                cursor.moveToNext();
                continue;
            }

            if (values == null || values.size() == 0) {
                MyLogger.logI("XCloud", "values is null");
                cursor.moveToNext();
                continue;
            }
            if (mDB != null) {
                try {
                    // insert returns -1 on failure; in that case the data rows are not copied,
                    // because they would have no parent row.
                    if (mDB.insert("raw_contacts", null, values) == -1) {
                        cursor.moveToNext();
                        continue;
                    }
                } catch (SQLiteReadOnlyDatabaseException ex) {
                    cursor.moveToNext();
                    continue;
                } catch (Exception ex) {
                    cursor.moveToNext();
                    continue;
                }
            }

            try {
                data = mContext.getContentResolver().query(Data.CONTENT_URI, null,
                        Data.RAW_CONTACT_ID + " =?", new String[] {
                            rawId
                        }, null);
            } catch (SecurityException e) {
                cursor.moveToNext();
                continue;
            }

            count1 = Utils.getCursorCount(data);
            // When the device has no data rows, the backup raw row stays without data and no
            // progress is reported for this contact.
            if (data == null || count1 == 0) {
                if (data != null) {
                    data.close();
                }
                cursor.moveToNext();
                continue;
            }

            data.moveToFirst();

            while (!data.isAfterLast()) {
                // values is reused for each row and must be cleared, or columns from the previous
                // row would carry over.
                values.clear();

                values.put(Data.RAW_CONTACT_ID, newRawId);

                mimetype = "";
                try {
                    mimetype = data.getString(data.getColumnIndex(Data.MIMETYPE));
                } catch (IllegalStateException e) {
                    data.moveToNext();
                    continue;
                }
                if (TextUtils.isEmpty(mimetype)) {
                    data.moveToNext();
                    continue;
                }

                mimetypeId = 0;
                // The mimetype string is stored as an integer mimetype_id produced by
                // Utils.getMimetypeId, not as text.
                mimetypeId = Utils.getMimetypeId(mimetype);

                values.put("mimetype_id", mimetypeId);
                try {
                    // Copies IS_PRIMARY, IS_SUPER_PRIMARY, DATA_VERSION, DATA1 to DATA13 and the
                    // DATA15 blob; if reading any column throws, the whole row is skipped.
                    int length = data.getInt(data.getColumnIndex(Data.IS_PRIMARY));
                    values.put(Data.IS_PRIMARY, length);

                    length = data.getInt(data.getColumnIndex(Data.IS_SUPER_PRIMARY));
                    values.put(Data.IS_SUPER_PRIMARY, length);

                    length = data.getInt(data.getColumnIndex(Data.DATA_VERSION));
                    values.put(Data.DATA_VERSION, length);

                    String nameStr = data.getString(data.getColumnIndex(Data.DATA1));
                    values.put(Data.DATA1, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA2));
                    values.put(Data.DATA2, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA3));
                    values.put(Data.DATA3, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA4));
                    values.put(Data.DATA4, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA5));
                    values.put(Data.DATA5, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA6));
                    values.put(Data.DATA6, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA7));
                    values.put(Data.DATA7, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA8));
                    values.put(Data.DATA8, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA9));
                    values.put(Data.DATA9, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA10));
                    values.put(Data.DATA10, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA11));
                    values.put(Data.DATA11, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA12));
                    values.put(Data.DATA12, nameStr);

                    nameStr = data.getString(data.getColumnIndex(Data.DATA13));
                    values.put(Data.DATA13, nameStr);

                    byte[] array = data.getBlob(data.getColumnIndex(Data.DATA15));
                    values.put(Data.DATA15, array);
                } catch (IllegalStateException e) {
                    data.moveToNext();
                    continue;
                }

                if (mDB != null) {
                    try {
                        // A failed insert returns -1 without throwing, and such a row is dropped
                        // without notice.
                        mDB.insert("data", null, values);
                    } catch (SQLiteReadOnlyDatabaseException ex) {
                        data.moveToNext();
                        continue;
                    } catch (Exception ex) {
                        data.moveToNext();
                        continue;
                    }
                }
                data.moveToNext();
            }

            data.close();

            // report contact progress
            if (mBackupCallback != null) {
                // Post-increment sends the value before adding 1, so the first reported contact
                // gets 0 and the next gets 1.
                mBackupCallback.backupProcess(mCurrentItem, mProcess++);
            }

            cursor.moveToNext();
        }
        // Commits even when the loop ended through cancellation; a disk I/O error at commit is
        // only logged.
        try {
            mDB.setTransactionSuccessful();
            mDB.endTransaction();
        } catch (SQLiteDiskIOException e) {
            MyLogger.logE("XCloud", e.toString());
        }
        cursor.close();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        // Clearing mDB makes any later compose return false at once until init runs again.
        super.onEnd();
        if (mLocalContactList != null)
            mLocalContactList = null;

        if (mCloudContactList != null)
            mCloudContactList = null;

        hasRemoveData = false;
        clearFlag = false;
        existOldFile = false;

        mProcess = 0;
        mBackupCallback = null;
        mCurrentItem = null;

        mBackupOver = false;
        mCloudIndex = 0;

        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        mDB = null;
    }

    /**
     * Copies every backup data row belonging to the old raw id into xcontacts_recycle under
     * newRawId, with a recycle_date on each row. It is called inside the diff transaction and
     * reads the backup data table, not the device, so it must run before the wipe.
     */
    private void addDataToRecycleTable(String rawId, String newRawId) {
        if (mDB == null || TextUtils.isEmpty(newRawId)) {
            return;
        }

        MyLogger.logI("XCloud", "addDataToRecycleTable");

        Cursor data = null;
        if (mDB != null) {
            try {
                data = mDB.query("data", null, Data.RAW_CONTACT_ID
                        + "=?", new String[] {
                    rawId
                }, null, null, null);
            } catch (SQLiteReadOnlyDatabaseException ex) {
                return;
            } catch (SQLiteDiskIOException ex) {
                return;
            } catch (SecurityException ex) {
                return;
            }
        }
        int count = Utils.getCursorCount(data);
        if (data == null || count == 0) {
            if (data != null) {
                data.close();
            }
            return;
        }

        int mimetypeId = 0;
        int is_primary = 0;
        int is_super_primary = 0;
        int data_version = 0;
        String data1 = "";
        String data2 = "";
        String data3 = "";
        String data4 = "";
        String data5 = "";
        String data6 = "";
        String data7 = "";
        String data8 = "";
        String data9 = "";
        String data10 = "";
        String data11 = "";
        String data12 = "";
        String data13 = "";
        byte[] data15 = null;

        ContentValues values = new ContentValues();

        data.moveToFirst();

        while (!data.isAfterLast()) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, newRawId);

            // mimetype_id is copied as an integer, since backup data rows already store the id and
            // not the string.
            mimetypeId = data.getInt(data.getColumnIndex("mimetype_id"));
            values.put("mimetype_id", mimetypeId);

            is_primary = data.getInt(data.getColumnIndex(Data.IS_PRIMARY));
            values.put(Data.IS_PRIMARY, is_primary);

            is_super_primary = data.getInt(data.getColumnIndex(Data.IS_SUPER_PRIMARY));
            values.put(Data.IS_SUPER_PRIMARY, is_super_primary);

            data_version = data.getInt(data.getColumnIndex(Data.DATA_VERSION));
            values.put(Data.DATA_VERSION, data_version);

            data1 = data.getString(data.getColumnIndex(Data.DATA1));
            values.put(Data.DATA1, data1);

            data2 = data.getString(data.getColumnIndex(Data.DATA2));
            values.put(Data.DATA2, data2);

            data3 = data.getString(data.getColumnIndex(Data.DATA3));
            values.put(Data.DATA3, data3);

            data4 = data.getString(data.getColumnIndex(Data.DATA4));
            values.put(Data.DATA4, data4);

            data5 = data.getString(data.getColumnIndex(Data.DATA5));
            values.put(Data.DATA5, data5);

            data6 = data.getString(data.getColumnIndex(Data.DATA6));
            values.put(Data.DATA6, data6);

            data7 = data.getString(data.getColumnIndex(Data.DATA7));
            values.put(Data.DATA7, data7);

            data8 = data.getString(data.getColumnIndex(Data.DATA8));
            values.put(Data.DATA8, data8);

            data9 = data.getString(data.getColumnIndex(Data.DATA9));
            values.put(Data.DATA9, data9);

            data10 = data.getString(data.getColumnIndex(Data.DATA10));
            values.put(Data.DATA10, data10);

            data11 = data.getString(data.getColumnIndex(Data.DATA11));
            values.put(Data.DATA11, data11);

            data12 = data.getString(data.getColumnIndex(Data.DATA12));
            values.put(Data.DATA12, data12);

            data13 = data.getString(data.getColumnIndex(Data.DATA13));
            values.put(Data.DATA13, data13);

            data15 = data.getBlob(data.getColumnIndex(Data.DATA15));
            values.put(Data.DATA15, data15);

            // The date is taken from Utils.getCurrentDate for each row, so rows copied in the same
            // call could carry different values if the call spans a date change.
            String recycle_date = Utils.getCurrentDate();
            values.put("recycle_date", recycle_date);

            if (mDB != null) {
                try {
                    mDB.insert("xcontacts_recycle", null, values);
                } catch (SQLiteReadOnlyDatabaseException ex) {
                    data.moveToNext();
                    continue;
                } catch (Exception ex) {
                    data.moveToNext();
                    continue;
                }
            }
            data.moveToNext();
        }

        data.close();
    }

    /**
     * Returns the new recycle raw id, or an empty string when the database is missing, no id can
     * be allocated, or the insert fails; the caller then skips copying data rows.
     */
    private String addDataToRecycleRawTable(String name, String phoneNum) {
        MyLogger.logI("XCloud", "addDataToRecycleRawTable name:" + name);
        if (mDB == null) {
            MyLogger.logI("XCloud", "mDB is empty");
            return "";
        }
        String newRawId = getNewRawId("xcontacts_recycle_raw");
        if (TextUtils.isEmpty(newRawId)) {
            MyLogger.logI("XCloud", "rawid is empty");
            return "";
        }

        ContentValues values = new ContentValues();
        values.put(RawContacts._ID, newRawId);
        values.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        values.put("phone_number", phoneNum);

        if (mDB != null) {
            try {
                if (mDB.insert("xcontacts_recycle_raw", null, values) == -1) {
                    return "";
                }
            } catch (SQLiteReadOnlyDatabaseException ex) {
                MyLogger.logI("XCloud", "e:" + ex.toString());
                return "";
            } catch (Exception ex) {
                MyLogger.logI("XCloud", "e:" + ex.toString());
                return "";
            }
        }

        return newRawId;
    }

    /**
     * Finds the largest _ID in the given table and returns it plus 1 as a string. An empty table
     * gives "1", and a query failure or corrupt database gives an empty string. For example, ids
     * 3, 7 and 5 give "8". Because lastId starts at 0, a table holding only negative ids also
     * gives "1".
     */
    private String getNewRawId(String table) {
        Cursor raw = null;
        try {
            raw = mDB.query(table, new String[] {
                RawContacts._ID
            }, null, null, null, null, null);
            if (raw == null) {
                return "";
            }
        } catch (SecurityException e) {
            return "";
        }

        int count = 0;
        try {
            count = raw.getCount();
            if (count == 0) {
                raw.close();
                return "1";
            }
        } catch (SQLiteDatabaseCorruptException e) {
            return "";
        }

        raw.moveToFirst();

        int rawId = 0;
        int lastId = rawId;
        String newRawId = "";

        // next id is one past the largest existing id
        while (!raw.isAfterLast()) {
            rawId = raw.getInt(raw.getColumnIndex(RawContacts._ID));
            if (lastId < rawId) {
                lastId = rawId;
            }
            raw.moveToNext();
        }
        rawId = lastId + 1;
        raw.close();
        newRawId = rawId + "";
        return newRawId;
    }

    /**
     * Builds name and phone pairs for each device contact for the diff; raw ids are not set. Any
     * failure opening the cursor returns an empty list, and rows with unreadable columns are
     * skipped.
     */
    private ArrayList<XCloudContact> getLocalContactList() {
        MyLogger.logI("XCloud", "getLocalContactList");
        ArrayList<XCloudContact> LocalContactList = new ArrayList<XCloudContact>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null,
                    null);
            int count = cursor.getCount();
            if (cursor == null || count == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return LocalContactList;
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            MyLogger.logD(CLASS_TAG, "contact SQLiteCantOpenDatabaseException");
            return LocalContactList;
        } catch (SecurityException e) {
            return LocalContactList;
        } catch (SQLiteDiskIOException e) {
            return LocalContactList;
        }
        cursor.moveToFirst();
        int index = 0;
        String display_name = "";
        int contact_id = 0;
        String phone_num = "";
        XCloudContact contact;
        while (!cursor.isAfterLast()) {
            contact = new XCloudContact();

            try {
                index = cursor.getColumnIndex(Contacts._ID);
                if (index == -1) {
                    cursor.moveToNext();
                    continue;
                }
            } catch (IllegalStateException e) {
                cursor.moveToNext();
                continue;
            }

            try {
                contact_id = cursor.getInt(index);
                display_name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
            } catch (IllegalStateException e) {
                cursor.moveToNext();
                continue;
            }

            // Rows whose contact id reads as -1 are left out of the snapshot.
            if (contact_id == -1) {
                cursor.moveToNext();
                continue;
            }

            // The phone number comes from the same Utils helper used when copying, so both sides
            // of the diff use the same phone format.
            phone_num = Utils.getLocalPhoneNumber(mContext, contact_id);
            contact.setName(display_name);
            contact.setPhoneNum(phone_num);

            LocalContactList.add(contact);

            cursor.moveToNext();
        }
        cursor.close();
        return LocalContactList;
    }

    /**
     * Reads every backup raw_contacts row into name, phone and raw id; the raw id is what
     * addDataToRecycleTable later uses to find the entry's data rows. Query failures return an
     * empty list.
     */
    private ArrayList<XCloudContact> getCloudContactList() {
        ArrayList<XCloudContact> CloudContactList = new ArrayList<XCloudContact>();
        Cursor cloudCursor;
        try {
            cloudCursor = mDB.query("raw_contacts", null, null, null,
                    null, null, null);
            int count = cloudCursor.getCount();
            if (cloudCursor == null || count == 0) {
                if (cloudCursor != null) {
                    cloudCursor.close();
                }
                return CloudContactList;
            }
        } catch (SQLiteReadOnlyDatabaseException e) {
            return CloudContactList;
        } catch (SQLiteDiskIOException e) {
            return CloudContactList;
        } catch (SecurityException e) {
            return CloudContactList;
        }
        cloudCursor.moveToFirst();
        String display_name = "";
        String phone_num = "";
        String Id = "";
        XCloudContact contact;
        while (!cloudCursor.isAfterLast()) {
            contact = new XCloudContact();
            Id = cloudCursor.getString(cloudCursor.getColumnIndex(RawContacts._ID));
            display_name = cloudCursor.getString(cloudCursor
                    .getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY));
            phone_num = cloudCursor
                    .getString(cloudCursor.getColumnIndex("phone_number"));
            contact.setName(display_name);
            contact.setPhoneNum(phone_num);
            contact.setRawId(Id);
            CloudContactList.add(contact);
            cloudCursor.moveToNext();
        }
        cloudCursor.close();
        return CloudContactList;
    }
}
