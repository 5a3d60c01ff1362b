/*
 * Defines the contacts backup schema. raw_contacts holds one row per contact, and data holds
 * detail rows with mimetype_id, flags and data1 to data15 columns, the same layout as Android's
 * contacts data rows. Two recycle tables mirror those two, with the data copy adding recycle_date.
 * onUpgrade drops all four tables and rebuilds them empty.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class XContactsDatabaseHelper extends SQLiteOpenHelper{
	private SQLiteDatabase mXCloudDb = null;
	public static final String DATABASE_NAME = "xcloud_contacts.db";
	public static final String RAW_PHONE_NUMBER = "phone_number";
	/**
	 * Raising this above an installed database's version runs onUpgrade, which deletes every
	 * stored contact.
	 */
	static final int DATABASE_VERSION = 2;
	
	/**
	 * XContactsContentProvider.getTable compares URI paths against exactly these four names, so
	 * adding a table means adding both a constant here and a check there.
	 */
	public static interface Tables {
		public static final String RAW_CONTACTS = "raw_contacts";
		public static final String DATA = "data";
		public static final String XCONTACTS_RECYCLE_DATA  = "xcontacts_recycle";
		public static final String XCONTACTS_RECYCLE_RAW = "xcontacts_recycle_raw";
	}
	
	public static interface DataColumns {
		public static final String MIMETYPE_ID = "mimetype_id";
		public static final String RECYCLE_DATE = "recycle_date";
	}

	public XContactsDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		Log.i("scl", "XContactsDatabaseHelper");
	}
	
	@Override
    public void onCreate(final SQLiteDatabase db) {
		Log.i("scl", "XContactsDatabaseHelper onCreate mXCloudDb:" + mXCloudDb);
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.RAW_CONTACTS + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "display_name TEXT, " + 
                RAW_PHONE_NUMBER + " TEXT" +
                ");");
		
		// raw_contact_id and mimetype_id are both NOT NULL, so an insert that omits either one
		// fails.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.DATA + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                DataColumns.MIMETYPE_ID + " INTEGER REFERENCES mimetype(_id) NOT NULL," +
                "raw_contact_id INTEGER REFERENCES raw_contacts(_id) NOT NULL," +
                "is_primary INTEGER NOT NULL DEFAULT 0," +
                "is_super_primary INTEGER NOT NULL DEFAULT 0," +
                "data_version INTEGER NOT NULL DEFAULT 0," +
                "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT," +
                "data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT," +
                "data11 TEXT,data12 TEXT,data13 TEXT,data14 TEXT,data15 TEXT" +
                ");");
		// Has the same columns as data plus recycle_date, so a data row can be copied here
		// unchanged with its recycle date added.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.XCONTACTS_RECYCLE_DATA + " (" +
				"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                DataColumns.MIMETYPE_ID + " INTEGER REFERENCES mimetype(_id) NOT NULL," +
                "raw_contact_id INTEGER REFERENCES raw_contacts(_id) NOT NULL," +
                "is_primary INTEGER NOT NULL DEFAULT 0," +
                "is_super_primary INTEGER NOT NULL DEFAULT 0," +
                "data_version INTEGER NOT NULL DEFAULT 0," +
                "data1 TEXT,data2 TEXT,data3 TEXT,data4 TEXT,data5 TEXT," +
                "data6 TEXT,data7 TEXT,data8 TEXT,data9 TEXT,data10 TEXT," +
                "data11 TEXT,data12 TEXT,data13 TEXT,data14 TEXT,data15 TEXT," +
                DataColumns.RECYCLE_DATE + " TEXT " +
                ");");
		// Has the same columns as raw_contacts, so a contact row can be copied here unchanged.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.XCONTACTS_RECYCLE_RAW + " (" +
		        "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
		        "display_name TEXT, " +
		        RAW_PHONE_NUMBER + " TEXT" +
		        ");");
    }
	
	@Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        // The tables are dropped before onCreate runs, because its IF NOT EXISTS clauses would
        // otherwise keep the old table definitions.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.RAW_CONTACTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.DATA + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.XCONTACTS_RECYCLE_DATA + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.XCONTACTS_RECYCLE_RAW + ";");
        onCreate(db);
    }
}
