/*
 * Opens the call log database file. When the file is first created, it builds one table of call
 * entries: number, date, duration, phone type, name, and the raw contact and data ids.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CalllogDatabaseHelper extends SQLiteOpenHelper {
    public static final String CALLLOG_DATABASE_NAME = "xcloud_calllog.db";
    public static final int CALLLOG_DATABASE_VERSION = 1;
    /**
     * Names the recycle column of the table built in onCreate, so callers can refer to it without
     * repeating the literal.
     */
    public static final String CALLLOG_RECYCLE = "recycle";

    public static interface calllogTables {
        public static final String Calllog = "CalllogRecorder";
    }

    public CalllogDatabaseHelper(Context context) {
        super(context, CALLLOG_DATABASE_NAME, null, CALLLOG_DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // An insert that omits recycle or type gets 0 and 1024. Because of the if-not-exists
        // clause, running this against an existing table changes nothing.
        db.execSQL("create table if not exists "
                + calllogTables.Calllog
                + " (" + "_id integer primary key autoincrement,"
                + "number text," + "date long," + "duration long,"
                + "phonetype integer," + "name text,"
                + "raw_contact_id integer," + "data_id integer,"
                + "recycle integer NOT NULL DEFAULT 0,"
                + "updated long," + "type integer NOT NULL DEFAULT 1024"
                + ")");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
