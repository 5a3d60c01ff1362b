/*
 * Routes content URIs to four tables of the contacts backup database. getTable maps the URI path
 * after the authority to a table name, and delete, insert, query and update then run on that table
 * through the XContactsDatabaseHelper created in onCreate. No change notifications are sent, and
 * no cursor notification URI is set.
 */
package com.velsatec.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

public class XContactsContentProvider extends ContentProvider{
	private XContactsDatabaseHelper mXCloudHelper;
	public static final String XCLOUD_AUTHORITY = "content://com.velsatec.xcloud.xcloudprovider/";
	
	public static final Uri XCLOUD_RAWCONTACTS_URI = Uri.parse(XCLOUD_AUTHORITY + "raw_contacts");
	public static final Uri XCLOUD_DATA_URI = Uri.parse(XCLOUD_AUTHORITY + "data");
	public static final Uri XCLOUD_RECYCLE_DATA_URI = Uri.parse(XCLOUD_AUTHORITY + "xcontacts_recycle");
	public static final Uri XCLOUD_RECYCLE_RAW_URI = Uri.parse(XCLOUD_AUTHORITY + "xcontacts_recycle_raw");

	/**
	 * Takes everything after XCLOUD_AUTHORITY as the table name. A URI ending in
	 * xcloudprovider/data gives "data", while one ending in data/5 gives "data/5", which matches
	 * no table and throws IllegalArgumentException.
	 */
	private static String getTable(Uri uri) {
		String table = uri.toString().substring(XCLOUD_AUTHORITY.length(), uri.toString().length());
		if (XContactsDatabaseHelper.Tables.RAW_CONTACTS.equals(table)
				|| XContactsDatabaseHelper.Tables.DATA.equals(table)
				|| XContactsDatabaseHelper.Tables.XCONTACTS_RECYCLE_DATA.equals(table)
				|| XContactsDatabaseHelper.Tables.XCONTACTS_RECYCLE_RAW.equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("Unknown URI " + uri);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
	    String table = getTable(uri);
	    MyLogger.logI("XCloud", "delete table:" + table);
		return mXCloudHelper.getWritableDatabase().delete(table, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = getTable(uri);
		MyLogger.logI("XCloud", "insert values:" + values.size() + " uri:" + uri + " table:" + table);
		long rawcontactid = mXCloudHelper.getWritableDatabase().insert(table, null, values);
		// SQLiteDatabase.insert returns -1 on failure, which here yields a null URI rather than an
		// exception.
		if (rawcontactid == -1) {
			return null;
		}
		// The new row id is appended to the caller's URI, so raw_contacts with id 7 gives
		// .../raw_contacts/7. That URI fails getTable if it is passed back to this provider.
		Uri resultUri = ContentUris.appendId(uri.buildUpon(), rawcontactid).build();
		return resultUri; 
	}

	@Override
	public boolean onCreate() {
		Log.i("scl", "XContactsContentProvider onCreate");
		// The helper gets a DatabaseContext built with the contacts backup path from Utils instead
		// of the provider's own context.
		DatabaseContext dbcontext = new DatabaseContext(getContext(),
				Utils.getContactsBackupDbPath(getContext()));
		mXCloudHelper = new XContactsDatabaseHelper(dbcontext);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		MyLogger.logI("XCloud", "query ");
		SQLiteDatabase db = mXCloudHelper.getWritableDatabase();
		String queryTable= getTable(uri);
		MyLogger.logI("XCloud", "queryTable: " + queryTable);
		return db.query(queryTable, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		String table = getTable(uri);
		MyLogger.logI("XCloud", "update table:" + table);
		return mXCloudHelper.getWritableDatabase().update(table, values, selection, selectionArgs);
	}
}
