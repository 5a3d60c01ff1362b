/*
 * Backs up the device call log into the CalllogRecorder table of a local database at the call-log
 * backup path. init opens that database and first imports calllog/calllog.vcl into it when the
 * file is non-empty. It then opens a cursor over the device call log and builds two lists of
 * (number, date): one of device entries and one of stored rows with recycle=0. The first
 * implementComposeOneEntity call compares the lists. If they match, it only moves the cursor past
 * the end. Otherwise it marks every stored row recycle=1 and upserts all device entries by date
 * with recycle=0 and one shared updated time, so only rows absent from the device keep recycle=1.
 * Progress goes to the callback given through setCallback. onEnd closes the cursor and the helper.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;

import com.velsatec.provider.CalllogDatabaseHelper;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.BackupCallback;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudCalllog;
import com.velsatec.xcloud.presenter.CalllogToDb;

import java.io.File;
import java.util.ArrayList;

public class CalllogBackupComposer extends Composer {

    private static final String CLASS_TAG = "DataTransfer/CalllogBackupComposer";

    private CalllogDatabaseHelper mHelper;
    private DatabaseContext mDBContext;
    /**
     * Stored rows with recycle=0, holding only number and date, for the comparison in
     * implementComposeOneEntity.
     */
    private ArrayList<XCloudCalllog> mCloudCalllogList = null;
    /**
     * Device call log entries, holding only number and date.
     */
    private ArrayList<XCloudCalllog> mLocalCalllogList = null;
    private Cursor mCursor;
    private SQLiteDatabase mDatabase;
    /**
     * Both are optional and set together by setCallback. When no callback is set, no progress is
     * reported.
     */
    private BackupCallback mBackupCallback = null;
    private TransferItem mCurrentItem = null;
    /**
     * A single time for each backup pass, written into the updated column of every row that is
     * upserted.
     */
    private long updated;

    public CalllogBackupComposer(Context context) {
        super(context);
        mDBContext = new DatabaseContext(context, Utils.getCalllogBackupDbPath(context));
    }

    @Override
    public int getModuleType() {
        return 1024;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = Utils.getCursorCount(mCursor);
        }
        MyLogger.logD(CLASS_TAG, "getCount():" + count);
        return count;
    }

    @Override
    public boolean isAfterLast() {
        // With no cursor this reports the end, so nothing is composed.
        boolean ret = true;
        if (mCursor != null) {
            ret = mCursor.isAfterLast();
        }
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + ret);
        return ret;
    }

    @Override
    public boolean init() {
        boolean ret = false;
        mHelper = new CalllogDatabaseHelper(mDBContext);
        if (mHelper != null) {
            mDatabase = mHelper.getReadableDatabase();
        }
        File vcsFile = new File(mParentFolderPath + File.separator + "calllog" + File.separator + "calllog.vcl");
        //if vcl file exist, parse it
        if (vcsFile.exists() && vcsFile.length() > 0) {
            // The import runs before the lists are built, so imported rows take part in the
            // comparison.
            CalllogToDb.fileToDb(mDatabase, vcsFile);
        }
        // ret is already true, so a missing READ_CALL_LOG permission leaves mCursor null while
        // init still succeeds. Only a SecurityException makes init return false.
        ret = true;
        try {
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                mCursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            }
        } catch (SecurityException e) {
            ret = false;
            MyLogger.logI("XCloud", "calllog SecurityException");
        } catch (Exception e) {
        }

        if (mCursor != null) {
            // The backup loop reads from the current cursor position, so the cursor must start at
            // the first row.
            mCursor.moveToFirst();
        }
        mLocalCalllogList = getLocalCalllogList(mContext);
        mCloudCalllogList = getCloudCalllogList(mContext,mDatabase);
        int count = 0;
        count = Utils.getCursorCount(mCursor);
        MyLogger.logD(CLASS_TAG, "init():" + ret + ",count::" + (mCursor != null ? String.valueOf(count) : "0"));
        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected boolean implementComposeOneEntity() {
        boolean isAllSame = false;
        // The two count as the same when the sizes match and every device entry has a distinct
        // stored entry with an equal number and date.
        if (mLocalCalllogList.size() != mCloudCalllogList.size()) {
            isAllSame = false;
        } else {
            isAllSame = true;
            // Each match is removed from this copy, so one stored entry cannot match two device
            // entries. For example, device [A@1, A@1] against stored [A@1, B@2]: the first A@1
            // takes the stored A@1, the second finds no match, and the lists differ.
            ArrayList<XCloudCalllog> unmatched = new ArrayList<XCloudCalllog>(mCloudCalllogList);
            for (XCloudCalllog log1 : mLocalCalllogList) {
                boolean true_false_flag = false;
                for (XCloudCalllog log2 : unmatched) {
                    if (log1.getPhoneNum().equals(log2.getPhoneNum()) && log1.getDate() == log2.getDate()) {
                        true_false_flag = true;
                        unmatched.remove(log2);
                        break;
                    }
                }
                if (true_false_flag) {
                    isAllSame = true;
                } else {
                    isAllSame = false;
                    break;
                }
            }
        }
        MyLogger.logI("XCloud", "calllog isAllSame:" + isAllSame);
        if (isAllSame) {
            // moveToLast followed by moveToNext leaves the cursor after the last row. isAfterLast
            // then turns true, and this single call ends the backup.
            mCursor.moveToLast();
            mCursor.moveToNext();
        } else {
            updated = System.currentTimeMillis();
            // Every stored row is marked recycle=1 before the pass. Rows matched below are reset
            // to 0, so rows still at 1 are those no longer on the device. The update needs
            // WRITE_EXTERNAL_STORAGE.
            ContentValues recycle = new ContentValues();
            recycle.put("recycle", 1);
            try {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    mDatabase.update("CalllogRecorder", recycle, null, null);
                }
            } catch (SQLiteReadOnlyDatabaseException e) {
            }

            if (mCursor != null) {
                MyLogger.logI("XCloud", "mIsCancel:" + XCloudApplications.mIsCancel);
                int index = 0;
                // The whole device cursor is consumed in this one call. The loop stops early when
                // XCloudApplications.mIsCancel is set.
                while (!mCursor.isAfterLast() && !XCloudApplications.mIsCancel) {
                    ContentValues cv = new ContentValues();
                    String strPhoneNumber = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER));
                    long ndate = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
                    int type = mCursor.getInt(mCursor.getColumnIndex(CallLog.Calls.TYPE));
                    long duration = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION));

                    cv.put("number", strPhoneNumber);
                    cv.put("date", ndate);
                    cv.put("phonetype", type);
                    cv.put("duration", duration);
                    cv.put("updated", updated);
                    cv.put("recycle", 0);

                    backupOneEntry(ndate, cv);

                    if (mBackupCallback != null) {
                        // The index is post-incremented, so the first entry reports 0, the second
                        // 1, and so on.
                        mBackupCallback.backupProcess(mCurrentItem, index++);
                    }
                    mCursor.moveToNext();
                }
                // After a cancel the cursor is moved past the end, so isAfterLast is true and
                // composing stops.
                if (!mCursor.isAfterLast()) {
                    mCursor.moveToLast();
                    mCursor.moveToNext();
                }
            }
        }
        return true;
    }

    @Override
    public void onEnd() {
        // The lists are dropped with the cursor and helper, so init must run again before the next
        // compose.
        super.onEnd();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        mCloudCalllogList = null;
        mLocalCalllogList = null;
    }

    /**
     * Looks for a stored row with the same date by scanning the whole table, one query per device
     * entry. Only the date is compared, not the number. On a match, every row with that date is
     * updated with cv. With no match, cv is inserted with type 1024. If the query fails or the
     * permission is missing, nothing is written.
     */
    private void backupOneEntry(long date, ContentValues cv) {
        Cursor cursor = null;
        if (mDatabase != null) {
            try {
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    cursor = mDatabase.query("CalllogRecorder", null, null, null, null, null, null);
                }
            } catch (SQLiteReadOnlyDatabaseException | SQLiteDiskIOException | SecurityException e) {
            }
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                if (date == cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))) {
                    String where = "date = ?";
                    String[] args = {String.valueOf(date)};
                    try {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            mDatabase.update("CalllogRecorder", cv, where, args);
                        }
                    } catch (SQLiteReadOnlyDatabaseException | SQLiteDiskIOException e) {
                    }
                    // The break leaves the cursor on the matched row, so the isAfterLast test
                    // below is false and no insert happens.
                    break;
                }
                cursor.moveToNext();
            }
            // The cursor is past the end only when no row matched. For example, a date of 1000
            // against stored dates 500 and 700 leads to an insert.
            if (cursor.isAfterLast()) {
                cv.put("type", 1024);
                try {
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        mDatabase.insert("CalllogRecorder", null, cv);
                    }
                } catch (SQLiteReadOnlyDatabaseException | SQLiteDiskIOException e) {
                }
            }
            cursor.close();
        }
    }

    /**
     * Returns an empty list, never null, when READ_CALL_LOG is not granted or the query fails.
     */
    public static ArrayList<XCloudCalllog> getLocalCalllogList(Context context) {
        Cursor cursor = null;
        ArrayList<XCloudCalllog> xCalllogList = new ArrayList<XCloudCalllog>();
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            }
        } catch (SecurityException e) {
            MyLogger.logI("XCloud", "calllog SecurityException");
        } catch (Exception e) {
        }
        if (cursor != null) {
            cursor.moveToFirst();
        }
        int count = Utils.getCursorCount(cursor);
        if (cursor != null && count != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String strPhoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                XCloudCalllog xCalllog = new XCloudCalllog();
                xCalllog.setDate(date);
                xCalllog.setPhoneNum(strPhoneNumber);
                xCalllogList.add(xCalllog);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return xCalllogList;
    }

    /**
     * Reads only rows with recycle=0, the rows a restore would use. Without a database or
     * READ_EXTERNAL_STORAGE, the result is an empty list.
     */
    public static ArrayList<XCloudCalllog> getCloudCalllogList(Context context,SQLiteDatabase mDatabase) {
        Cursor cursor = null;
        ArrayList<XCloudCalllog> xCalllogList = new ArrayList<XCloudCalllog>();
        if (mDatabase != null) {
            try {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    cursor = mDatabase.query("CalllogRecorder", null, "recycle=?", new String[]{"0"}, null, null, null);
                }
            } catch (SQLiteReadOnlyDatabaseException | SecurityException e) {
            }
        }
        int count = Utils.getCursorCount(cursor);
        if (cursor != null && count != 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String strPhoneNumber = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                long date = cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE));
                XCloudCalllog xCalllog = new XCloudCalllog();
                xCalllog.setDate(date);
                xCalllog.setPhoneNum(strPhoneNumber);
                xCalllogList.add(xCalllog);
                cursor.moveToNext();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return xCalllogList;
    }

    public void setCallback(TransferItem item, BackupCallback callback) {
        // The item is passed back unchanged with every progress callback.
        mBackupCallback = callback;
        mCurrentItem = item;
    }

}
