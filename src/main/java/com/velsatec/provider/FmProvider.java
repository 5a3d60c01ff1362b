/*
 * A content provider for FM radio station lists, backed by a SQLite database in a backup directory
 * that Utils resolves at startup. It holds two tables: the main station list keyed by _id, and a
 * recycle table with no _id column. A request picks its table in one of two ways: by comparing the
 * whole URI with the FmStation.Station content URIs, or through the URI matcher, which recognises
 * the list form and the single-row form under cloud_station. Each write fetches the writable
 * database into mSqlDb and notifies observers of the URI it changed.
 */
package com.velsatec.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class FmProvider extends ContentProvider {

    public static final String DATABASE_NAME = "xcloud_fmradio.db";
    /**
     * Raising this makes onUpgrade drop both tables and recreate them, which loses every stored
     * station.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String TABLE_NAME = "StationList";
    public static final String RECYCLE_TABLE_NAME = "StationList_Recycle";

    private static final String TAG = "FmProvider";

    /**
     * These are the match codes: 1 for the whole list, and 2 for one row whose numeric id is the
     * second path segment.
     */
    private static final int STATION_FREQ = 1;
    private static final int STATION_FREQ_ID = 2;

    private static final UriMatcher URI_MATCHER;

    /**
     * Set in onCreate. Every request method reaches the database through this helper.
     */
    private DatabaseHelper mDbHelper = null;
    /**
     * Each write method reassigns this field, while query uses a local reference instead.
     */
    private SQLiteDatabase mSqlDb = null;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        // A URI with an id, such as cloud_station/7, gives code 2. Any other authority or path
        // gives UriMatcher.NO_MATCH, which is -1.
        URI_MATCHER.addURI("com.velsatec.xcloud.fmradio", "cloud_station", STATION_FREQ);
        URI_MATCHER.addURI("com.velsatec.xcloud.fmradio", "cloud_station/#", STATION_FREQ_ID);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate, create the database");
            // Because frequency is UNIQUE, inserting a second row with the same frequency fails,
            // and insert then returns null.
            db.execSQL("CREATE TABLE " + TABLE_NAME + "("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "frequency INTEGER UNIQUE,"
                    + "is_favorite INTEGER DEFAULT 0,"
                    + "station_name TEXT,"
                    + "program_service TEXT,"
                    + "radio_text TEXT,"
                    + "custom_name TEXT"
                    + ");");
            // The recycle table has no _id column, so its rows can be selected only through where
            // clauses on its other columns.
            db.execSQL("CREATE TABLE " + RECYCLE_TABLE_NAME + "("
                    + "frequency INTEGER UNIQUE,"
                    + "is_favorite INTEGER DEFAULT 0,"
                    + "station_name TEXT,"
                    + "program_service TEXT,"
                    + "radio_text TEXT,"
                    + "custom_name TEXT,"
                    + "recycle_date TEXT"
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i(TAG, "onUpgrade, upgrading database from version "
                    + oldVersion + " to " + newVersion
                    + ", which will destroy all old data");
            // Both tables are dropped before onCreate runs, because its CREATE TABLE statements
            // have no IF NOT EXISTS and would fail on existing tables.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            db.execSQL("DROP TABLE IF EXISTS " + RECYCLE_TABLE_NAME);
            onCreate(db);
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] selectionArgs) {
        int count = 0;
        String finalWhere;
        mSqlDb = mDbHelper.getWritableDatabase();
        // The recycle URI is checked by equality first and bypasses the matcher. The caller's
        // where clause is applied to the recycle table unchanged.
        if (uri.equals(FmStation.Station.RECYCLE_CONTENT_URI)) {
            count = mSqlDb.delete(RECYCLE_TABLE_NAME, where, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
        switch (URI_MATCHER.match(uri)) {
            case STATION_FREQ:
                count = mSqlDb.delete(TABLE_NAME, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case STATION_FREQ_ID:
                String stationId = uri.getPathSegments().get(1);
                // For cloud_station/7 with where set to is_favorite=1, the clause becomes _id=7
                // AND (is_favorite=1). The parentheses stop an OR in the caller's clause from
                // widening the match.
                finalWhere = "_id=" + stationId;

                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                count = mSqlDb.delete(TABLE_NAME, finalWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // An unmatched URI deletes nothing and returns 0, and no observers are notified.
                Log.e(TAG, "delete, unkown URI to delete: " + uri);
                break;
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mSqlDb = mDbHelper.getWritableDatabase();
        ContentValues finalValues = new ContentValues(values);
        String tableName = null;
        // Only the exact recycle URI and station URI choose a table here; the single-row form is
        // not routed by this method.
        if (uri.equals(FmStation.Station.RECYCLE_CONTENT_URI)) {
            tableName = RECYCLE_TABLE_NAME;
        } else if (uri.equals(FmStation.Station.CONTENT_URI)) {
            tableName = TABLE_NAME;
        }
        long rowId = mSqlDb.insert(tableName, null, finalValues);
        // SQLiteDatabase.insert returns -1 on failure, such as a duplicate frequency. In that case
        // this method returns null instead of throwing.
        if (rowId <= 0) {
            Log.e(TAG, "insert, failed to insert row into " + uri);
            return null;
        }
        // The new row id is appended to the request URI. For example, row 5 inserted through the
        // station URI yields that URI with /5 added, and observers of that row URI are notified.
        Uri insertUri = ContentUris
                .appendId(uri.buildUpon(), rowId).build();
        getContext().getContentResolver().notifyChange(insertUri, null);
        return insertUri;
    }

    @Override
    public boolean onCreate() {
        MyLogger.logI("XCloud", "fmprovider oncreate");
        // The helper is given a DatabaseContext so the database file lives in the backup directory
        // from Utils. The database itself is opened only on the first request.
        DatabaseContext dbContext = new DatabaseContext(getContext(), Utils.getFmRadioBackupDbPath(getContext()));
        mDbHelper = new DatabaseHelper(dbContext);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String tableName = null;
        // The table is first chosen by exact URI equality. The matcher then overrides that choice
        // only for the single-row form.
        if (uri.equals(FmStation.Station.RECYCLE_CONTENT_URI)) {
            tableName = RECYCLE_TABLE_NAME;
        } else if (uri.equals(FmStation.Station.CONTENT_URI)) {
            tableName = TABLE_NAME;
        }
        qb.setTables(tableName);
        switch (URI_MATCHER.match(uri)) {
            case STATION_FREQ:
                break;
            case STATION_FREQ_ID:
                String stationId = uri.getPathSegments().get(1);
                // A row URI always queries the main table. appendWhere adds an _id filter that
                // SQLite ANDs with the caller's selection.
                qb.setTables(TABLE_NAME);
                qb.appendWhere("_id = " + stationId);
                break;
            default:
                break;
        }

        // No grouping or having clause is applied. The cursor is registered on the queried URI, so
        // notifyChange calls for that URI reach its observers.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (c != null) {
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where,
            String[] selectionArgs) {
        int count = 0;
        String finalWhere;

        mSqlDb = mDbHelper.getWritableDatabase();
        // Routing works as in delete: the recycle URI is matched by equality first, then by the
        // matcher codes.
        if (uri.equals(FmStation.Station.RECYCLE_CONTENT_URI)) {
            count = mSqlDb.update(RECYCLE_TABLE_NAME, values, where, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        switch (URI_MATCHER.match(uri)) {
            case STATION_FREQ:
                count = mSqlDb.update(TABLE_NAME, values, where, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case STATION_FREQ_ID:
                String stationId = uri.getPathSegments().get(1);

                // The id filter is combined with any where clause from the caller, as in delete.
                // For example, _id=3 with custom_name IS NULL becomes _id=3 AND (custom_name IS
                // NULL).
                finalWhere = "_id=" + stationId;

                if (!TextUtils.isEmpty(where)) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                count = mSqlDb.update(TABLE_NAME, values, finalWhere, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // An unmatched URI updates nothing and returns 0.
                Log.e(TAG, "update, unkown URI to update: " + uri);
                break;
        }
        return count;
    }

}
