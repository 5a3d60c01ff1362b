/*
 * A content provider that maps each URI straight to a table in an SMS backup database: the text
 * after the authority prefix in the URI string is taken as the table name. That name is quoted as
 * an SQL identifier before every query, insert, delete and update, and each successful write
 * notifies observers. The database helper is built on a DatabaseContext, so its file lives in the
 * backup directory that Utils resolves.
 */
package com.velsatec.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class SmsContentProvider extends ContentProvider {

    /**
     * Created in onCreate. Each request opens a readable or writable database from this helper.
     */
    private SmsDatabaseHelper mSmsDatabaseHelper;

    @Override
    public boolean onCreate() {
        DatabaseContext dbContext = new DatabaseContext(getContext(), Utils.getSmsBackupDbPath(getContext()));
        mSmsDatabaseHelper = new SmsDatabaseHelper(dbContext);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        SQLiteDatabase db = mSmsDatabaseHelper.getReadableDatabase();
        // Everything after the prefix becomes the table name, so if the remaining text is sms, the
        // query targets table sms. Any further path or query text stays part of the name.
        String tableName = uri.toString().substring(
                "content://com.velsatec.xcloud.smsprovider/".length(),
                uri.toString().length());
        MyLogger.logI("XCloud", "table:" + tableName);

        String groupBy = null;
        qb.setTables(quoteIdentifier(tableName));
        Cursor c = db.query(quoteIdentifier(tableName), projection, selection, selectionArgs, groupBy,
                null, sortOrder);
        // Calling getCount makes the cursor run its query so that the row count can be logged.
        MyLogger.logI("XCloud", "c count:" + c.getCount());
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        SQLiteDatabase db = mSmsDatabaseHelper.getWritableDatabase();
        String table = uri.toString().substring(
                "content://com.velsatec.xcloud.smsprovider/".length(),
                uri.toString().length());
        long rowId = db.insert(quoteIdentifier(table), null, contentvalues);

        MyLogger.logI("XCloud", "table:" + table
                + "---insert---rowId=" + rowId);
        // SQLiteDatabase.insert returns -1 on failure, so only a positive id builds a result URI.
        // For example, row 12 in table sms gives the table URI with /12 appended.
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(
                    Uri.parse("content://com.velsatec.xcloud.smsprovider/" + table),
                    rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        MyLogger.logI("XCloud", "---insert---Failed to insert row");

        // A failed insert is signalled by an SQLException, so callers must be ready to catch it.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mSmsDatabaseHelper.getWritableDatabase();
        String tableName = uri.toString().substring(
                "content://com.velsatec.xcloud.smsprovider/".length(),
                uri.toString().length());
        int delCount = db.delete(quoteIdentifier(tableName), selection, selectionArgs);
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return delCount;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mSmsDatabaseHelper.getWritableDatabase();
        String tableName = uri.toString().substring(
                "content://com.velsatec.xcloud.smsprovider/".length(),
                uri.toString().length());
        int updCount = db.update(quoteIdentifier(tableName), contentvalues, selection,
                selectionArgs);
        // Observers are notified whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return updCount;
    }

    /**
     * Wraps the name in double quotes and doubles any quote inside it. For example, a"b becomes
     * "a""b", which SQLite reads as one identifier instead of as SQL text.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

}
