/*
 * Backs up favorite FM stations by keeping the StationList table of a separate backup SQLite
 * database in step with the local favorites (rows with is_favorite=1). init opens that database
 * and two cursors: one over all saved rows and one over the local favorites, whose size becomes
 * the count. Each implementComposeOneEntity call runs diffLocalAndCloudDb. When the saved table is
 * empty, each call copies one local row. Otherwise each call checks one saved row against the
 * local favorites, and after the last saved row the table is cleared and refilled if it differs.
 * isAfterLast follows whichever cursor is being stepped, and onEnd closes both cursors and the
 * database.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.FmProvider;
import com.velsatec.provider.FmStation;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class FMFavoriteRadioBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/FMFavoriteRadioBackupComposer";
    /**
     * Opened writable in init and closed in onEnd; every insert and delete goes through it.
     */
    SQLiteDatabase mDb;
    /**
     * All saved rows; in diff mode it moves forward exactly one row per compose call.
     */
    private Cursor mCloudFMRadioCursor;
    /**
     * Local favorites only; used both to scan for matching frequencies and as the source rows when
     * copying.
     */
    private Cursor mLocalFMRadioCursor;
    /**
     * Number of local favorites rather than saved rows, so the count reflects the stations being
     * backed up.
     */
    private int mCount;
    /**
     * Shared across compose calls; it is only ever set to true, once any saved frequency is
     * missing from the local favorites.
     */
    private boolean hasRemoveData = false;

    public FMFavoriteRadioBackupComposer(Context c) {
        super(c);
    }

    @Override
    public int getModuleType() {
        return 4096;
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public boolean init() {
        boolean display = false;
        DatabaseContext dbContext = new DatabaseContext(mContext, Utils.getFmRadioBackupDbPath(mContext));
        FmProvider.DatabaseHelper openHelper = new FmProvider.DatabaseHelper(dbContext);
        mDb = openHelper.getWritableDatabase();
        if (mDb != null) {
            try {
                // Query failures are ignored and leave the cursor null, which the later steps
                // treat the same as an empty saved list.
                mCloudFMRadioCursor = mDb.query("StationList", null, null, null, null, null, null);
            } catch (SQLiteDiskIOException e) {
            } catch (SecurityException e) {
            }

            if (mCloudFMRadioCursor != null) {
                mCloudFMRadioCursor.moveToFirst();
            }
            try {
                // The return value depends only on this query: a SecurityException here makes init
                // return false even if the saved query worked.
                mLocalFMRadioCursor = mContext.getContentResolver().query(
                        FmStation.Station.LOCAL_FM_CONTENT_URI, null, "is_favorite"
                                + "=1", null, null);
                display = true;
            } catch (SecurityException e) {
                MyLogger.logI("XCloud", "mLocalFMRadioCursor SecurityException");
                display = false;
            }
            if (mLocalFMRadioCursor != null) {
                mLocalFMRadioCursor.moveToFirst();
                mCount = Utils.getCursorCount(mLocalFMRadioCursor);
            }
            MyLogger.logD(CLASS_TAG, "fm init():" + display);
        }
        return display;
    }

    @Override
    public boolean isAfterLast() {
        boolean isAfterLast = true;
        // When saved rows exist, the cloud cursor ends iteration because diff advances it once per
        // call. Otherwise the local cursor does, because copyLocalToCloudDb advances it once per
        // call. For example, 0 saved and 3 local gives three copying calls.
        int cloudFmCount = Utils.getCursorCount(mCloudFMRadioCursor);
        int localFmCount = Utils.getCursorCount(mLocalFMRadioCursor);
        if (mCloudFMRadioCursor != null && cloudFmCount > 0) {
            MyLogger.logI("XCloud", "cloud count:" + cloudFmCount);
            isAfterLast = mCloudFMRadioCursor.isAfterLast();
        } else {
            if (mLocalFMRadioCursor != null && localFmCount > 0) {
                MyLogger.logI("XCloud", "local count:" + localFmCount);
                isAfterLast = mLocalFMRadioCursor.isAfterLast();
            }
        }
        MyLogger.logD(CLASS_TAG, "fm isAfterLast():" + isAfterLast);
        return isAfterLast;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        MyLogger.logI("XCloud", "implementComposeOneEntity");
        return diffLocalAndCloudDb();
    }

    private void copyLocalToCloudDb() {
        MyLogger.logI("XCloud", "copyLocalToCloudDb");
        if (mLocalFMRadioCursor == null) {
            MyLogger.logI("XCloud", "mLocalFMRadioCursor is null");
            return;
        }
        // Copies only the current local row and then advances, so one station is written per
        // compose call; the insert result is not checked.
        if (mDb != null) {
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("frequency", mLocalFMRadioCursor.getInt(mLocalFMRadioCursor
                    .getColumnIndex("frequency")));
            cv.put("is_favorite", mLocalFMRadioCursor
                    .getInt(mLocalFMRadioCursor
                            .getColumnIndex("is_favorite")));
            cv.put("station_name",
                    mLocalFMRadioCursor.getString(mLocalFMRadioCursor
                            .getColumnIndex("station_name")));
            cv.put("program_service",
                    mLocalFMRadioCursor.getString(mLocalFMRadioCursor
                            .getColumnIndex("program_service")));
            cv.put("radio_text", mLocalFMRadioCursor
                    .getString(mLocalFMRadioCursor
                            .getColumnIndex("radio_text")));
            mDb.insert("StationList", null, cv);
            mLocalFMRadioCursor.moveToNext();
        }
    }

    // Checks one saved station per call against the local favorites; once all saved
    // stations are checked, the saved list is rewritten if it differs from the local one.
    private boolean diffLocalAndCloudDb() {
        // Example: saved A, B, C and local A, B, D. Calls one and two find A and B. Call three
        // misses C and sets hasRemoveData, reaches the end, and rewrites the table with A, B, D.
        // With saved A, B and local A, B, D both match, but 2 differs from 3, so the table is also
        // rewritten.
        boolean suc = false;
        MyLogger.logI("XCloud", "fm diffLocalAndCloudDb mDb:" + mDb);
        if (mDb != null) {
            int localFMRadioCount = Utils.getCursorCount(mLocalFMRadioCursor);
            // With no local favorites the saved table is emptied and false is returned.
            if (mLocalFMRadioCursor == null || localFMRadioCount == 0) {
                try {
                    mDb.delete("StationList", null, null);
                } catch (SQLiteReadOnlyDatabaseException e) {
                }
                suc = false;
            } else {
                int savedFMRadioCount = Utils.getCursorCount(mCloudFMRadioCursor);
                if (mCloudFMRadioCursor == null || savedFMRadioCount == 0) {
                    suc = true;
                    copyLocalToCloudDb();
                } else {
                    // The saved frequency is read as an int and widened to float, so the
                    // comparison with the int local frequency matches exact values.
                    float favoredSaveFreq = mCloudFMRadioCursor.getInt(mCloudFMRadioCursor
                            .getColumnIndex("frequency"));
                    int favoredFreq;
                    boolean favoredFind = false;
                    // Each call rescans the local favorites from the first row; on a match the
                    // cursor is moved past the last row, the same place a failed scan ends.
                    mLocalFMRadioCursor.moveToFirst();
                    while (!mLocalFMRadioCursor.isAfterLast()) {
                        favoredFreq = mLocalFMRadioCursor.getInt(mLocalFMRadioCursor
                                .getColumnIndex("frequency"));
                        if (favoredSaveFreq == favoredFreq) {
                            mLocalFMRadioCursor.moveToLast();
                            mLocalFMRadioCursor.moveToNext();
                            favoredFind = true;
                            break;
                        } else {
                            mLocalFMRadioCursor.moveToNext();
                        }
                    }
                    if (!favoredFind) {
                        hasRemoveData = true;
                    }
                    mCloudFMRadioCursor.moveToNext();
                    if (mCloudFMRadioCursor.isAfterLast()) {
                        // Matching does not use up local rows, so duplicate saved frequencies can
                        // all match the same local row when the counts are equal.
                        if (savedFMRadioCount == localFMRadioCount && !hasRemoveData) {
                            MyLogger.logI("XCloud", "all fm is same");
                            suc = true;
                        } else {
                            try {
                                // If the database is read-only, false is returned before any
                                // copying and the old rows are kept.
                                mDb.delete("StationList", null, null);
                            } catch (SQLiteReadOnlyDatabaseException e) {
                                MyLogger.logI("XCloud", "fm SQLiteReadOnlyDatabaseException");
                                return suc;
                            }
                            // The whole local list is written in this single call, not one row per
                            // call.
                            copyLocalToCloudDbOnce();
                            suc = true;
                        }
                    } else {
                        // More saved rows remain, so true keeps the caller iterating.
                        suc = true;
                    }
                }
            }
        }
        return suc;
    }

    /**
     * Inserts every local favorite starting from the first row; a read-only failure stops the loop
     * and keeps whatever rows were already inserted.
     */
    private void copyLocalToCloudDbOnce() {
        MyLogger.logI("XCloud", "copyLocalToCloudDb");
        if (mLocalFMRadioCursor == null) {
            MyLogger.logI("XCloud", "mLocalFMRadioCursor is null");
            return;
        }
        if (mDb != null) {
            mLocalFMRadioCursor.moveToFirst();
            ContentValues cv = new ContentValues();
            while (!mLocalFMRadioCursor.isAfterLast()) {
                cv.clear();
                cv.put("frequency", mLocalFMRadioCursor
                        .getInt(mLocalFMRadioCursor
                                .getColumnIndex("frequency")));
                cv.put("is_favorite", mLocalFMRadioCursor
                        .getInt(mLocalFMRadioCursor
                                .getColumnIndex("is_favorite")));
                cv.put("station_name",
                        mLocalFMRadioCursor.getString(mLocalFMRadioCursor
                                .getColumnIndex("station_name")));
                cv.put("program_service",
                        mLocalFMRadioCursor.getString(mLocalFMRadioCursor
                                .getColumnIndex("program_service")));
                cv.put("radio_text", mLocalFMRadioCursor
                        .getString(mLocalFMRadioCursor
                                .getColumnIndex("radio_text")));
                try {
                    mDb.insert("StationList", null, cv);
                } catch (SQLiteReadOnlyDatabaseException e) {
                    return;
                }
                mLocalFMRadioCursor.moveToNext();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // Both cursors are closed before the database that one of them reads from.
        if (mLocalFMRadioCursor != null) {
            mLocalFMRadioCursor.close();
        }
        if (mCloudFMRadioCursor != null) {
            mCloudFMRadioCursor.close();
        }
        if (mDb != null) {
            mDb.close();
        }
    }
}
