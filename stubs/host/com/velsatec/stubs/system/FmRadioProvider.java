// Stand-in for the FM radio app's station provider (content://com.android.fmradio/station).
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class FmRadioProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE station (_id INTEGER PRIMARY KEY AUTOINCREMENT, frequency INTEGER UNIQUE,"
                + " is_favorite INTEGER DEFAULT 0, station_name TEXT, program_service TEXT, radio_text TEXT)");
    }

    @Override
    protected String queryTable(Uri uri) {
        return "station".equals(segment(uri, 0)) ? "station" : null;
    }
}
