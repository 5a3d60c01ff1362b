// Stand-in for the account app's providers (AccountProvider, UserProvider, ExtraProvider) that misdk.account.UserAccount reads and writes.
package com.velsatec.stubs.cloud;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One table of rows keyed by _id, held in memory. Register one instance per authority:
 * com.velsatec.misdk.account.AccountProvider, .UserProvider and .ExtraProvider. Selection
 * "_id=?" and a trailing "/<id>" on the uri pick a row.
 */
public class MiAccountProvider extends ContentProvider {
    public static final String[] AUTHORITIES = {
            "com.velsatec.misdk.account.AccountProvider",
            "com.velsatec.misdk.account.UserProvider",
            "com.velsatec.misdk.account.ExtraProvider"};

    private final Map<String, ContentValues> rows = new TreeMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    private static String id(Uri uri, String selection, String[] args) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) return last;
        if ("_id=?".equals(selection) && args != null && args.length == 1) return args[0];
        return null;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String id = id(uri, selection, selectionArgs);
        List<ContentValues> hits = new ArrayList<>();
        for (Map.Entry<String, ContentValues> e : rows.entrySet()) {
            if (id == null || id.equals(e.getKey())) hits.add(e.getValue());
        }
        List<String> columns = new ArrayList<>();
        for (ContentValues v : hits) {
            for (String k : v.keySet()) if (!columns.contains(k)) columns.add(k);
        }
        MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
        for (ContentValues v : hits) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) row[i] = v.get(columns.get(i));
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String id = values.getAsString("_id");
        if (id == null) id = "" + (rows.size() + 1);
        rows.put(id, new ContentValues(values));
        return Uri.withAppendedPath(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        String id = id(uri, selection, selectionArgs);
        if (id == null) {
            int n = rows.size();
            rows.clear();
            return n;
        }
        return rows.remove(id) == null ? 0 : 1;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(id(uri, selection, selectionArgs));
        if (row == null) return 0;
        row.putAll(values);
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
