/*
 * Restores call log entries from the CalllogRecorder table of the local backup database into the
 * device call log. init opens that database, imports calllog/calllog.vcl into it when the file is
 * non-empty, and opens a cursor over the stored rows with recycle=0. Each
 * implementComposeOneEntity call writes one stored row. It scans the device call log for entries
 * with the same date and either updates all of them or inserts a new entry, and then advances the
 * stored cursor. isAfterLast and getCount follow that cursor. onEnd closes the cursor and the
 * helper.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.velsatec.provider.CalllogDatabaseHelper;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.CalllogToDb;

import java.io.File;

public class CalllogRestoreComposer extends Composer {

    private static final String CLASS_TAG = "DataTransfer/CalllogRestoreComposer";

    /**
     * Cursor over the stored rows with recycle=0. Its position is the restore progress.
     */
    private Cursor mCursor;
    private DatabaseContext mDBContext;
    private CalllogDatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;

    public CalllogRestoreComposer(Context context) {
        super(context);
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
        mDBContext = new DatabaseContext(mContext, Utils.getCalllogBackupDbPath(mContext));
        mHelper = new CalllogDatabaseHelper(mDBContext);
        mDatabase = mHelper.getReadableDatabase();
        File vcsFile = new File(mParentFolderPath + File.separator + "calllog" + File.separator + "calllog.vcl");
        //if vcl file exist, parse it
        if (vcsFile.exists() && vcsFile.length() > 0) {
            // The import runs before the query, so rows added from the file are restored in the
            // same pass.
            CalllogToDb.fileToDb(mDatabase, vcsFile);
        }
        String isRecycles = "0";
        String[] args = {String.valueOf(isRecycles)};
        if (mDatabase != null) {
            // Without READ_EXTERNAL_STORAGE the helper is closed and init fails with mCursor still
            // null.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                mHelper.close();
                return ret;
            }
            mCursor = mDatabase.query("CalllogRecorder", null, "recycle=?", args, null, null, null);
        }
        // ret is true whenever a cursor exists, even an empty one. In that case getCount gives 0
        // and isAfterLast is true at once.
        if (mCursor != null) {
            mCursor.moveToFirst();
            ret = true;
        }
        int count = 0;
        count = Utils.getCursorCount(mCursor);
        MyLogger.logD(CLASS_TAG, "init():" + ret + ",count::" + (mCursor != null ? String.valueOf(count) : "0"));
        return ret;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        if (mCursor != null && !mCursor.isAfterLast()) {
            ContentValues cv = new ContentValues();
            String strPhoneNumber = mCursor.getString(mCursor.getColumnIndex(CallLog.Calls.NUMBER));
            long date = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DATE));
            // The stored phonetype column is written back as the call log type column.
            int type = mCursor.getInt(mCursor.getColumnIndex("phonetype"));
            long duration = mCursor.getLong(mCursor.getColumnIndex(CallLog.Calls.DURATION));

            cv.put("number", strPhoneNumber);
            cv.put("date", date);
            cv.put("type", type);
            cv.put("duration", duration);
            Cursor cursor = null;
            // The device call log is queried in full for every stored row. Without READ_CALL_LOG
            // the cursor is null, nothing is written, and the stored cursor still advances.
            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, null);
            }
            // Negative dates are matched as 0
            if (date <= 0) {
                // cv was filled before this clamp. A stored date of -5 is therefore written as -5,
                // while the matching and the update's where clause use 0.
                date = 0;
            }
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (date == cursor.getLong(cursor.getColumnIndex(CallLog.Calls.DATE))) {
                        String where = "date = ?";
                        String[] args = {String.valueOf(date)};
                        try {
                            if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                                Log.i("XCloud", "--update args:" + args + " cv:" + cv);
                                // The update hits every device entry with this date, not just the
                                // first one found.
                                mContext.getContentResolver().update(CallLog.Calls.CONTENT_URI, cv, where, args);
                            }
                        } catch (SQLiteException e) {
                            Log.e("XCloud", e.toString());
                        } catch (IllegalArgumentException e) {
                            Log.e("XCloud", "call log restore update IllegalArgumentException");
                        }
                        // The break leaves the cursor on the match, so the insert below is
                        // skipped.
                        break;
                    }
                    cursor.moveToNext();
                }
                // The cursor is past the end only when no device entry had this date, and only
                // then is a new entry inserted.
                if (cursor.isAfterLast()) {
                    try {
                        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALL_LOG) == PackageManager.PERMISSION_GRANTED) {
                            mContext.getContentResolver().insert(CallLog.Calls.CONTENT_URI, cv);
                        }
                    } catch (SQLiteException e) {
                        Log.e("XCloud", e.toString());
                    } catch (IllegalArgumentException e) {
                        Log.e("XCloud", e.toString());
                    }
                }
                cursor.close();
            }
            // The cursor advances whether or not the write succeeded, so a failed row is skipped,
            // not retried.
            mCursor.moveToNext();
        }
        return true;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
            // The database is cleared with its helper, so init must run again before another
            // restore.
            mDatabase = null;
        }
        MyLogger.logD(CLASS_TAG, "onEnd()");
    }

}
