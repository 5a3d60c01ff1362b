// Stand-in for the old system browser provider (content://browser/bookmarks).
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                + " visits INTEGER DEFAULT 0, date INTEGER DEFAULT 0, created INTEGER DEFAULT 0,"
                + " bookmark INTEGER DEFAULT 0)");
    }

    @Override
    protected String queryTable(Uri uri) {
        // Only bookmarks is served; the real provider also served searches.
        return "bookmarks".equals(segment(uri, 0)) ? "bookmarks" : null;
    }
}
