// Stand-in base for the system content providers that Robolectric lacks: SQLite tables in memory.
package com.velsatec.stubs.system;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * A provider over an in-memory SQLite database. The first path segment names what is read
 * (queryTable) and written (writeTable); a second, numeric segment selects one row by _id.
 */
public abstract class TableProvider extends ContentProvider {
    protected SQLiteDatabase mDb;

    /** Creates the tables and views. */
    protected abstract void createSchema(SQLiteDatabase db);

    /** The table or view a query on this uri reads, or null for an unknown uri. */
    protected abstract String queryTable(Uri uri);

    /** The table an insert, update or delete on this uri writes, or null for an unknown uri. */
    protected String writeTable(Uri uri) {
        return queryTable(uri);
    }

    /** A condition every statement on this uri adds (e.g. a message box), or null. */
    protected String uriWhere(Uri uri) {
        return null;
    }

    /** Values an insert on this uri sets (e.g. the box of a message). */
    protected void onInsertValues(Uri uri, ContentValues values) {
    }

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        createSchema(mDb);
        return true;
    }

    private String where(Uri uri, String selection) {
        String where = uriWhere(uri);
        if (uri.getPathSegments().size() > 1 && TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
            String byId = "_id=" + Long.parseLong(uri.getLastPathSegment());
            where = where == null ? byId : where + " AND " + byId;
        }
        if (TextUtils.isEmpty(selection)) {
            return where;
        }
        return where == null ? selection : where + " AND (" + selection + ")";
    }

    private static String table(String table, Uri uri) {
        if (table == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = mDb.query(table(queryTable(uri), uri), projection, where(uri, selection), selectionArgs,
                null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        onInsertValues(uri, row);
        long id = mDb.insertOrThrow(table(writeTable(uri), uri), "_id", row);
        Uri result = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(uri, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mDb.update(table(writeTable(uri), uri), values, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mDb.delete(table(writeTable(uri), uri), where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    protected static String segment(Uri uri, int index) {
        return uri.getPathSegments().size() > index ? uri.getPathSegments().get(index) : "";
    }
}
