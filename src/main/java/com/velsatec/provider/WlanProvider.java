/*
 * Exposes the wlan_info table through a ContentProvider. onCreate builds a WlanDatabaseHelper, and
 * each insert, query, update and delete call goes straight to that one table whatever URI it was
 * given. Writes notify observers, and query registers its cursor on the caller's URI, so open
 * cursors are told of changes made through this provider.
 */
package com.velsatec.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class WlanProvider extends ContentProvider {
    private static final String TAG = "WlanProvider";
    private WlanDatabaseHelper mDbHelper = null;
    public static final Uri XCLOUD_WLAN_CONTENT_URI =
            Uri.parse("content://com.velsatec.xcloud.wlanprovider/wlan_info");
    
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "xcloud_wlan.db";
    public static final String WLAN_ID = "_id";
    public static final String WLAN_NAME = "ssid";
    public static final String WLAN_PWD = "psk";
    public static final String WLAN_INFO = "info";
    public static final String TABLE_NAME = "wlan_info";

    @Override
    public boolean onCreate() {
        MyLogger.logI("XCloud", "wlanprovider oncreate");
        // The helper receives a DatabaseContext built with the WLAN backup path from Utils instead
        // of the provider's own context. The database itself is opened only on the first
        // getWritableDatabase or getReadableDatabase call.
        DatabaseContext dbcontext = new DatabaseContext(getContext(),
                Utils.getWlanBackupDbPath(getContext()));
        mDbHelper = new WlanDatabaseHelper(dbcontext);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowCount = mDbHelper.getWritableDatabase().delete(TABLE_NAME, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowCount;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long rowId = mDbHelper.getWritableDatabase().insert(TABLE_NAME, null, values);
        MyLogger.logI("XCloud", "table:"+TABLE_NAME+"---insert---rowId="+rowId);
        // SQLiteDatabase.insert returns -1 on failure, and with AUTOINCREMENT ids starting at 1,
        // any value at or below zero is treated as a failed insert and thrown as SQLException.
        if (rowId <= 0) {
            MyLogger.logI("XCloud", "---insert---Failed to insert row");
            throw new SQLException("Failed to insert row into " + uri);
        }
        uri = ContentUris.withAppendedId(XCLOUD_WLAN_CONTENT_URI, rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        
        MyLogger.logI("XCloud", "table:" + TABLE_NAME );
        qb.setTables(TABLE_NAME);
        
        Cursor c = mDbHelper.getReadableDatabase().query(TABLE_NAME, projection, selection, selectionArgs,
                null, null, sortOrder);
        MyLogger.logI("XCloud", "c count:" + c.getCount());
        // Registers the cursor for change notifications on the caller's URI, the same URI that
        // delete and update pass to notifyChange.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int count = mDbHelper.getWritableDatabase().update(TABLE_NAME, values, where, whereArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
