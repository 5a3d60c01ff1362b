// Stand-in for the system call log provider (content://call_log/calls).
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CallLogProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT,"
                + " numbertype INTEGER, numberlabel TEXT, is_read INTEGER DEFAULT 0)");
    }

    @Override
    protected String queryTable(Uri uri) {
        // Only calls is served, with fewer columns than the real CallLog.Calls.
        return "calls".equals(segment(uri, 0)) ? "calls" : null;
    }
}
