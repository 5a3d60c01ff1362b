// Stand-in for the media provider's files table as an app targeting SDK 28 sees it (content://media/external/file, _data writable).
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaFilesProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, mime_type TEXT)");
    }

    @Override
    protected String queryTable(Uri uri) {
        return "file".equals(segment(uri, 1)) ? "files" : null;
    }
}
