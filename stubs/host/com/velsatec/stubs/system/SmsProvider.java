// Stand-in for the system SMS provider (content://sms): one sms table, boxes by type.
package com.velsatec.stubs.system;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class SmsProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER DEFAULT 0,"
                + " address TEXT, date INTEGER, date_sent INTEGER DEFAULT 0, read INTEGER DEFAULT 0,"
                + " status INTEGER DEFAULT -1, type INTEGER, body TEXT, locked INTEGER DEFAULT 0,"
                + " sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0)");
    }

    @Override
    protected String queryTable(Uri uri) {
        // Every path reads and writes the sms table here, conversations included, unlike the
        // system provider.
        return "sms";
    }

    private static int box(Uri uri) {
        String box = segment(uri, 0);
        if ("inbox".equals(box)) {
            return 1;
        } else if ("sent".equals(box)) {
            return 2;
        } else if ("draft".equals(box)) {
            return 3;
        } else if ("outbox".equals(box)) {
            return 4;
        }
        // Failed and queued get no type filter here, unlike the system provider.
        return 0;
    }

    @Override
    protected String uriWhere(Uri uri) {
        int box = box(uri);
        return box == 0 ? null : "type=" + box;
    }

    @Override
    protected void onInsertValues(Uri uri, ContentValues values) {
        int box = box(uri);
        if (box != 0) {
            values.put("type", box);
        }
    }
}
