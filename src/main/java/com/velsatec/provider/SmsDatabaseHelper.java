/*
 * Defines the SQLite schema for stored SMS messages as one live table and one recycle table. Both
 * tables take their column names from the platform Telephony.Sms constants, so a row carries the
 * same fields as a system SMS message. onCreate builds both tables, and onUpgrade rebuilds the sms
 * table when DATABASE_VERSION changes.
 */
package com.velsatec.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.Telephony.Sms;

public class SmsDatabaseHelper extends SQLiteOpenHelper {
	public static final Uri XCLOUD_SMS_URI = Uri.parse("content://com.velsatec.xcloud.smsprovider/sms");
	public static final Uri XCLOUD_SMS_RECYCLE_URI = Uri.parse("content://com.velsatec.xcloud.smsprovider/recycle_sms");
	
	/**
	 * Prefix shared by both URIs above: appending a table name gives the matching URI, so adding
	 * "sms" equals XCLOUD_SMS_URI.
	 */
	public static final String XCLOUD_SMS_AUTHORITY="content://com.velsatec.xcloud.smsprovider/";
	public static final String XCLOUD_SMS_TABLE = "sms";
	public static final String XCLOUD_SMS_RECYCLE_TABLE = "recycle_sms";
	/**
	 * Stored with every message, and set to -1 when an insert leaves it out.
	 */
	public static final String COLUMN_NAME_SIM_ID =  "sub_id";
	public static final String COLUMN_NAME_RECYCLE_TYPE =  "recycle_type";
	public static final String COLUMN_NAME_RECYCLE_DATE =  "recycle_date";
	
	public static final String SMS_DATABASE_NAME = "xcloud_sms.db";
	public static final int DATABASE_VERSION = 1;

	public SmsDatabaseHelper(Context context) {
		super(context, SMS_DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + XCLOUD_SMS_TABLE + "("
				+ Sms.THREAD_ID
				+ " INTEGER," + Sms.ADDRESS + " TEXT," + Sms.DATE + " INTEGER,"
				+ Sms.READ + " INTEGER DEFAULT 0," + Sms.TYPE + " INTEGER,"
				+ Sms.BODY + " TEXT," + Sms.LOCKED + " INTEGER DEFAULT 0,"
				+ COLUMN_NAME_SIM_ID + " LONG DEFAULT -1, "
				+ Sms.SEEN + " INTEGER DEFAULT 0" + ");");
		
		// Has the same columns as the sms table plus recycle_date, so a row can be copied between
		// the two with only that column added.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + XCLOUD_SMS_RECYCLE_TABLE + "("
				+ Sms.THREAD_ID
				+ " INTEGER," + Sms.ADDRESS + " TEXT," + Sms.DATE + " INTEGER,"
				+ Sms.READ + " INTEGER DEFAULT 0," + Sms.TYPE + " INTEGER,"
				+ Sms.BODY + " TEXT," + Sms.LOCKED + " INTEGER DEFAULT 0,"
				+ COLUMN_NAME_SIM_ID + " LONG DEFAULT -1, "
				+ Sms.SEEN + " INTEGER DEFAULT 0, "
				+ COLUMN_NAME_RECYCLE_DATE + " TEXT DEFAULT 0" + ");");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the sms table is dropped. The onCreate call then recreates it, and IF NOT EXISTS
		// leaves the recycle table and its rows as they were.
		db.execSQL("DROP TABLE IF EXISTS " + XCLOUD_SMS_TABLE);
		onCreate(db);
	}

}
