/*
 * Opens the notebook database file. When the file is first created, it builds one table of notes
 * with title, body, created and modified times, a group number, and recycle and type columns.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NotebookDatabaseHelper extends SQLiteOpenHelper {

    public static final String NOTEBOOK_DATABASE_NAME = "xcloud_notebook.db";
    public static final int NOTEBOOK_DATABASE_VERSION = 1;

    public static interface notebookTables {
        public static final String Notebook = "NotebookRecorder";
    }

    public NotebookDatabaseHelper(Context context) {
        super(context, NOTEBOOK_DATABASE_NAME, null, NOTEBOOK_DATABASE_VERSION);
    }

    public void onCreate(SQLiteDatabase db) {
        // An insert that omits them gets 0 for notegroup and recycle and 256 for type. The created
        // column is text, while modified and updated are long. The if-not-exists clause leaves an
        // existing table untouched.
        db.execSQL("create table if not exists "
                + notebookTables.Notebook
                + " ("
                + "_id integer primary key autoincrement,"
                + "title text,"
                + "note text,"
                + "created text,"
                + " modified long,"
                + "notegroup integer NOT NULL DEFAULT 0,"
                + "recycle integer NOT NULL DEFAULT 0,"
                + "updated long," + "type integer NOT NULL DEFAULT "
                + "256" + ")");
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
