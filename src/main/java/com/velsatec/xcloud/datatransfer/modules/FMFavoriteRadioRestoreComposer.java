/*
 * Restores FM radio stations from a backup SQLite database into the local FM station provider, one
 * backup row per compose step. init opens the backup database at the path from Utils, queries its
 * StationList table and the local station content URI, and moves both cursors to their first row.
 * Each implementComposeOneEntity call handles the current backup row and then advances the backup
 * cursor. A row is inserted locally when the local table was empty or has no row with its
 * frequency; otherwise the matching local row is marked favorite if it is not already. onEnd
 * closes both cursors and the database.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.FmProvider;
import com.velsatec.provider.FmStation;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class FMFavoriteRadioRestoreComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/FMFavoriteRadioRestoreComposer";
    SQLiteDatabase mDb;
    /**
     * Number of backup rows, clamped to at least zero when the backup cursor count is negative.
     */
    private int mCount;
    private Cursor mCloudFMRadioCursor;
    private Cursor mLocalFMRadioCursor;
    public static final int IS_FAVORITE_STATION = 1;

    public FMFavoriteRadioRestoreComposer(Context context) {
        super(context);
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
        DatabaseContext databaseContext = new DatabaseContext(mContext,
                Utils.getFmRadioBackupDbPath(mContext));
        FmProvider.DatabaseHelper databaseHelper = new FmProvider.DatabaseHelper(databaseContext);
        // DatabaseContext redirects the FmProvider helper to the backup file, so this opens the
        // backup database rather than the live one.
        mDb = databaseHelper.getWritableDatabase();
        if (mDb == null) {
            return false;
        } else {
            try {
                // A disk or security error leaves the backup cursor null, which makes isAfterLast
                // report true at once and mCount zero.
                mCloudFMRadioCursor = mDb.query("StationList", null, null, null, null,
                        null, null);
            } catch (SQLiteDiskIOException e) {
                MyLogger.logD(CLASS_TAG, "SQLiteDiskIOException");
            } catch (SecurityException ignored) {
            }

            if (mCloudFMRadioCursor != null)
                mCloudFMRadioCursor.moveToFirst();
            mCount = Math.max(0, Utils.getCursorCount(mCloudFMRadioCursor));

            try {
                // On SecurityException the local cursor stays null, and every backup row is then
                // inserted without a duplicate check.
                mLocalFMRadioCursor = mContext.getContentResolver().query(
                        FmStation.Station.LOCAL_FM_CONTENT_URI, null, null, null, null);
            } catch (SecurityException ignored) {
            }

            if (mLocalFMRadioCursor != null)
                mLocalFMRadioCursor.moveToFirst();

            return true;
        }
    }

    @Override
    public boolean isAfterLast() {
        // Defaults to true so that a missing backup cursor reads as finished.
        boolean isAfterLast = true;
        if (null != mCloudFMRadioCursor) {
            isAfterLast = mCloudFMRadioCursor.isAfterLast();
        }
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + isAfterLast);
        return isAfterLast;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        MyLogger.logI("XCloud", "implementComposeOneEntity");
        return diffLocalAndCloudDb();
    }

    /**
     * If local's fm radio database is none data, we will copy the cloud data
     * to local database
     */
    private void copyCloudToLocal() {
        MyLogger.logI("XCloud", "copyCloudToLocal");
        // The backup cursor is not advanced on this path.
        if (mCloudFMRadioCursor == null) {
            MyLogger.logI("XCloud", "mCloudFMRadioCursor is null");
            return;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.clear();

        contentValues.put("frequency", mCloudFMRadioCursor.getInt(mCloudFMRadioCursor
                .getColumnIndex("frequency")));
        contentValues.put("is_favorite", mCloudFMRadioCursor.getInt(mCloudFMRadioCursor
                .getColumnIndex("is_favorite")));
        contentValues.put("station_name", mCloudFMRadioCursor.getString(mCloudFMRadioCursor
                .getColumnIndex("station_name")));
        contentValues.put("program_service", mCloudFMRadioCursor.getString(mCloudFMRadioCursor
                .getColumnIndex("program_service")));
        contentValues.put("radio_text", mCloudFMRadioCursor.getString(mCloudFMRadioCursor
                .getColumnIndex("radio_text")));

        // A SecurityException from insert is dropped, and the cursor still advances below so the
        // run keeps moving.
        try {
            mContext.getContentResolver().insert(FmStation.Station.LOCAL_FM_CONTENT_URI,
                    contentValues);
        } catch (SecurityException ignored) {
        }
        mCloudFMRadioCursor.moveToNext();
    }

    /**
     * Diff the local's database and cloud's: a new item is copied from cloud
     * to local data, an existing one is marked as favorite.
     * @return -boolean true if diff is ok, else false
     */
    private boolean diffLocalAndCloudDb() {
        MyLogger.logI("XCloud", "diffLocalAndCloudDb");
        boolean noDiff = true;
        int localCount = Utils.getCursorCount(mLocalFMRadioCursor);
        int cloudCount = Utils.getCursorCount(mCloudFMRadioCursor);
        // Returns false without advancing; for an empty cursor isAfterLast is already true.
        if ((null == mCloudFMRadioCursor) || (0 == cloudCount)) {
            MyLogger.logI("XCloud", "mCloudCursor is null");
            return false;
        }
        // The local cursor is queried once in init and never requeried, so this choice rests on
        // the local contents at that time.
        if ((null == mLocalFMRadioCursor) || (0 == localCount)) {
            copyCloudToLocal();
            return noDiff;
        }
        ContentValues contentValues = new ContentValues();
        // The integer frequency is held as a float and compared exactly, so a backup value of 1015
        // matches a local 1015.
        float cloudFrequency = mCloudFMRadioCursor.getInt(mCloudFMRadioCursor
                .getColumnIndex("frequency"));

        boolean isExist = false;
        // Rewinds the local cursor, since the previous call may have left it on the last row or
        // past it.
        mLocalFMRadioCursor.moveToFirst();
        while (!mLocalFMRadioCursor.isAfterLast()) {
            contentValues.clear();
            float localFreq = mLocalFMRadioCursor.getInt(mLocalFMRadioCursor
                    .getColumnIndex("frequency"));
            int isFavoriteLocal = mLocalFMRadioCursor.getInt(mLocalFMRadioCursor
                    .getColumnIndex("is_favorite"));

            if (cloudFrequency == localFreq) {
                // When the local row is already favorite the values stay empty and the update
                // below is skipped.
                if (isFavoriteLocal != IS_FAVORITE_STATION) {
                    contentValues.put("is_favorite", 1);
                }
                // The cursor's position after the break does not matter, because the next call
                // rewinds it.
                mLocalFMRadioCursor.moveToLast();
                isExist = true;
                break;
            }
            mLocalFMRadioCursor.moveToNext();
        }

        // No local row has this frequency, so all five columns of the backup row are copied,
        // keeping its own is_favorite value.
        if (!isExist) {
            contentValues.put("frequency", mCloudFMRadioCursor
                    .getInt(mCloudFMRadioCursor
                            .getColumnIndex("frequency")));
            contentValues.put("is_favorite", mCloudFMRadioCursor
                    .getInt(mCloudFMRadioCursor
                            .getColumnIndex("is_favorite")));
            contentValues.put("station_name", mCloudFMRadioCursor
                    .getString(mCloudFMRadioCursor
                            .getColumnIndex("station_name")));
            contentValues.put("program_service", mCloudFMRadioCursor
                    .getString(mCloudFMRadioCursor
                            .getColumnIndex("program_service")));
            contentValues.put("radio_text", mCloudFMRadioCursor
                    .getString(mCloudFMRadioCursor
                            .getColumnIndex("radio_text")));
            mContext.getContentResolver()
                    .insert(FmStation.Station.LOCAL_FM_CONTENT_URI, contentValues);
        } else {
            if (contentValues.size() > 0) {
                // The float prints with a decimal, for example "frequency=1015.0", which SQLite
                // compares numerically with the integer column.
                mContext.getContentResolver().update(FmStation.Station.LOCAL_FM_CONTENT_URI,
                        contentValues,
                        "frequency=" + cloudFrequency, null);
            }
        }

        // Advances exactly one backup row per call, whichever branch ran.
        mCloudFMRadioCursor.moveToNext();

        // True for every row that reaches this point.
        return noDiff;
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        // Closes the local cursor, the backup cursor and the backup database, each only if it was
        // opened.
        super.onEnd();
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
