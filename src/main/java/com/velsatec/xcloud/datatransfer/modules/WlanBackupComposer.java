/*
 * Backs up the device's saved WLAN entries into a local SQLite table named wlan_info. init() opens
 * the backup database and sends a broadcast, and the list of networks comes back later as JSON
 * through onGetbackupInfo(). implementComposeOneEntity() then upserts every network in one pass,
 * keyed on ssid and psk, and advances mIndex so that isAfterLast() reports completion. onEnd()
 * releases the list, the cursor and the database helper, and unregisters the callback.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.WlanDatabaseHelper;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.WlanData;
import com.velsatec.xcloud.receiver.WifiBackupRestoreReceiver;

import java.util.ArrayList;
import java.util.List;

public class WlanBackupComposer extends Composer implements WifiBackupRestoreReceiver.OnGetWlanInfo{
	private static final String CLASS_TAG = "DataTransfer/WlanBackupComposer";
	public static final String ACTION_WIFI_BACKUP = "android.net.wifi.BACKUP";
	private ArrayList<WlanData> mLocalWlanList;
	private Cursor mCloudWlanCursor;
	/**
	 * Counts the networks processed so far, one step per list item in implementComposeOneEntity().
	 */
	private int mIndex = 0;
	private Context mContext;
	/**
	 * Holds the last known list size, so it stays 0 until the JSON list has arrived.
	 */
	private int mCount = 0;
	private OnBackupWlanListener mOnBackupWlanListener;
	SQLiteDatabase db;
	DatabaseContext dbContext;
	WlanDatabaseHelper dbHelper;

	public interface OnBackupWlanListener {
		public void onFinishBackupWlan();
	}

	public WlanBackupComposer(Context context) {
		super(context);
		mContext = context;
	}
	public void setOnBackupWlanListener(OnBackupWlanListener listener) {
		mOnBackupWlanListener = listener;
	}

	public int getModuleType() {
		return 8192;
	}

	public int getCount() {
		if (mLocalWlanList != null) {
			mCount = mLocalWlanList.size();
		}
		return mCount;
	}

	/**
	 * Returns false only when the readable database cannot be opened. In that case the listener is
	 * not registered and no broadcast is sent.
	 */
	public boolean init() {
		dbContext = new DatabaseContext(mContext, Utils
				.getWlanBackupDbPath(mContext));
		dbHelper = new WlanDatabaseHelper(dbContext);
		if (dbHelper != null) {
			try {
				db = dbHelper.getReadableDatabase();
			} catch (Exception sqliteexception) {
				MyLogger.logE(CLASS_TAG, "init(): open database failed " + sqliteexception);
				return false;
			}
		}

		// Registers before the broadcast so the asynchronous reply can reach onGetbackupInfo().
		XCloudApplications.getInstance().setmOnGetWlanInfoListener(this);
		try {
			mCloudWlanCursor = db.query("wlan_info", null,
					null, null, null, null, null);
		} catch (SQLiteCantOpenDatabaseException sqlitecantopendatabaseexception) {
		}
		if (mCloudWlanCursor != null) {
			mCloudWlanCursor.moveToFirst();
		}
		// The local WLAN list arrives asynchronously through onGetbackupInfo()
		Intent intent = new Intent(ACTION_WIFI_BACKUP);
		mContext.sendBroadcast(intent);
		MyLogger.logI("XCloud", "sendBroadcast");

		
		MyLogger.logD(CLASS_TAG, "init():" + true);
		return true;
	}

	/**
	 * With a null or empty list this stays true. With three networks it turns true once mIndex
	 * reaches 3.
	 */
	public boolean isAfterLast() {
		boolean isAfterLast = true;
		if ((mLocalWlanList != null) && (mLocalWlanList.size() != 0)) {
			if (mIndex == mLocalWlanList.size()) {
				isAfterLast = true;
			} else {
				isAfterLast = false;
			}
			MyLogger.logD(CLASS_TAG, "isAfterLast():" + isAfterLast);

		}
		return isAfterLast;
	}

	/**
	 * Processes the whole list in a single call rather than one entity per call, so one call
	 * leaves mIndex equal to the list size.
	 */
	protected boolean implementComposeOneEntity() {
		MyLogger.logI("XCloud", "wlan implementComposeOneEntity");
		ContentValues values = new ContentValues();
		Cursor cursor = null;
		for (WlanData wlandata : mLocalWlanList) {
			values.clear();
			String localwlanname = wlandata.getSsid();
			String localwlanpwd = wlandata.getPsk();
			String localwlanencmode = wlandata.getInfo();

			MyLogger.logI("XCloud", "localwlanname:" + localwlanname);

			// When psk is null no query runs, and cursor is still null from the previous
			// iteration's cleanup. The network is therefore always inserted.
			if (localwlanpwd != null) {
				cursor = db.query("wlan_info", null,
						"ssid=? And psk=?", new String[] { localwlanname,
								localwlanpwd }, null, null, null);

			}
			MyLogger.logI("XCloud", "cursor:" + cursor);
			int count = Utils.getCursorCount(cursor);
			// No row matching both ssid and psk means this is a new network. A match means its
			// info column is overwritten instead.
			if (cursor == null || count == 0) {
				values.put("ssid", localwlanname);
				values.put("psk", localwlanpwd);
				values.put("info", localwlanencmode);
				try {
					MyLogger.logI("XCloud", "insert:" + localwlanname);
					db.insert("wlan_info", null, values);
				} catch (android.database.sqlite.SQLiteReadOnlyDatabaseException sqlitereadonlydatabaseexception) {
				}
			} else {
				values.put("ssid", localwlanname);
				values.put("psk", localwlanpwd);
				values.put("info", localwlanencmode);
				try {
					MyLogger.logI("XCloud", "update:" + localwlanname);
					db.update("wlan_info", values,
							"ssid=? And psk=?", new String[] { localwlanname,
									localwlanpwd });
				} catch (android.database.sqlite.SQLiteReadOnlyDatabaseException sqlitereadonlydatabaseexception1) {
				}
			}

			mIndex++;
			// Closing and nulling the cursor here keeps a stale cursor from making the next
			// null-psk network look like a match.
			if (cursor != null){
				cursor.close();
				cursor = null;
			}
			

		}

		return true;
	}

	public final void onStart() {
		super.onStart();
	}

	/**
	 * Unregisters the callback so a late reply cannot repopulate the list after cleanup.
	 */
	public void onEnd() {
		super.onEnd();
		if (mLocalWlanList != null) {
			mLocalWlanList = null;
		}
		if (mCloudWlanCursor != null) {
			mCloudWlanCursor.close();
		}
		if (dbHelper != null) {
			dbHelper.close();
		}
		XCloudApplications.getInstance().setmOnGetWlanInfoListener(null);

	}

	public void onRestoreWlanResult(boolean flag) {
	}

	/**
	 * Fills mLocalWlanList from the JSON array and then notifies the backup listener. If parsing
	 * throws, the exception is only logged, the listener is not called, and the list keeps its
	 * previous value.
	 */
	public void onGetbackupInfo(String jsonData) {
		MyLogger.logI("XCloud", "onGetbackupInfo data received");
		try {
			mLocalWlanList = new Gson()
					.fromJson(jsonData,
							new TypeToken<List<WlanData>>()
							{}
							.getType());
			if(mOnBackupWlanListener != null){
				mOnBackupWlanListener.onFinishBackupWlan();
			}
		} catch (Exception e) {
			MyLogger.logI("XCloud", "onGetbackupInfo exception:"+e.toString());
			e.printStackTrace();
		}
	}

}
