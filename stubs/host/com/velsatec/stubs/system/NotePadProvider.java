// Stand-in for the vendor notebook app's provider (content://<vendor>.notebook.NotePad/notes).
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NotePadProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, note TEXT,"
                + " created TEXT, modified INTEGER, notegroup INTEGER DEFAULT 0)");
    }

    @Override
    protected String queryTable(Uri uri) {
        return "notes".equals(segment(uri, 0)) ? "notes" : null;
    }
}
