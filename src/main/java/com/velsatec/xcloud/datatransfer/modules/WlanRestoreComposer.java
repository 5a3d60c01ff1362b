/*
 * Restores saved Wi-Fi networks from a backup SQLite database. init opens the database at the
 * backup path, registers this object with the application for Wi-Fi callbacks, and opens a cursor
 * over the wlan_info table. implementComposeOneEntity reads every row's ssid, psk and info into a
 * list, turns the list into JSON with Gson and broadcasts it with the restore action. The result
 * comes back later through onRestoreWlanResult, which passes it to the listener given to
 * setOnRestoreWlanListener. onEnd closes the cursor and database and removes the callback
 * registration.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.WlanDatabaseHelper;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.WlanData;
import com.velsatec.xcloud.receiver.WifiBackupRestoreReceiver;

import java.util.ArrayList;

/**
 * Serves both as a composer step and as the application's Wi-Fi callback target; the backup
 * callback is empty because this class only restores.
 */
public class WlanRestoreComposer extends Composer implements WifiBackupRestoreReceiver.OnGetWlanInfo{
	private static final String CLASS_TAG = "DataTransfer/WlanRestoreComposer";
	private Context mContext;
	private int mCount;
	private ArrayList<WlanData> mLocalWlanList = new ArrayList<WlanData>();
    private Cursor mCloudWlanCursor;
    private SQLiteDatabase mWlanDb = null;
    private OnRestoreWlanListener mOnRestoreWlanListener;
	public static final String EXTRA_RESTORE_RECOVER_DATA = "RESTORE_RECOVER_DATA";
	public static final String ACTION_WIFI_RESTORE = "android.net.wifi.RESTORE";
	public static final String PERMISSION_NETWORK_SETTINGS = "android.permission.NETWORK_SETTINGS";
	public static final String ACTION_WIFI_BACKUP="android.net.wifi.BACKUP";
	public WlanRestoreComposer(Context context) {
		super(context);
		mContext = context;
	}
	
	public void setOnRestoreWlanListener(OnRestoreWlanListener l){
		mOnRestoreWlanListener = l;
	}

	@Override
	public int getModuleType() {
		return 8192;
	}

	@Override
	public int getCount() {
		if(mCloudWlanCursor !=null){
			mCount = Utils.getCursorCount(mCloudWlanCursor);
		}
		return mCount;
	}
	
	
	@Override
	public boolean init() {
		// This local context shadows the field and resolves database files at the Wi-Fi backup
		// path, so the helper opens the backup database instead of the app's default location.
		Context mContext = new DatabaseContext(this.mContext, Utils.getWlanBackupDbPath(this.mContext));
		WlanDatabaseHelper dbh = new WlanDatabaseHelper(mContext);
		if (dbh != null) {
			mWlanDb = dbh.getWritableDatabase();
		}
		// Registration happens before any broadcast so the restore result can be routed back to
		// this object.
		XCloudApplications.getInstance().setmOnGetWlanInfoListener(this);
		
		try{
			// If the backup file cannot be opened, the cursor stays null, and isAfterLast then
			// reports the composer as finished.
			mCloudWlanCursor = mWlanDb.query("wlan_info", null, null, null, null, null, null);
		}catch(SQLiteCantOpenDatabaseException e){
			// ignore
		}
		
		if (mCloudWlanCursor != null) {
			mCloudWlanCursor.moveToFirst();
		}
		boolean result = true;
		MyLogger.logD(CLASS_TAG, "init():" + result);
		return result;
	}
	
	@Override
	public boolean isAfterLast() {
		// With no cursor there is nothing to restore, so the composer reports itself done at once.
		boolean result = true;
		if (mCloudWlanCursor != null) {
			result = mCloudWlanCursor.isAfterLast();
		}
		MyLogger.logD(CLASS_TAG, "isAfterLast():" + result);
		return result;
	}
	@Override
	protected boolean implementComposeOneEntity() {
		MyLogger.logI("XCloud", "implementComposeOneEntity");
		
		// One call reads the whole table rather than one row; for example, three rows give one
		// broadcast carrying a three-element JSON array and leave the cursor after its last row.
		int count = Utils.getCursorCount(mCloudWlanCursor);
		if (mCloudWlanCursor != null && (count > 0)) {
			mCloudWlanCursor.moveToFirst();
			while (!mCloudWlanCursor.isAfterLast()) {
				String ssid = mCloudWlanCursor.getString(mCloudWlanCursor.getColumnIndex("ssid"));
				String psk = mCloudWlanCursor.getString(mCloudWlanCursor.getColumnIndex("psk"));
				String info = mCloudWlanCursor.getString(mCloudWlanCursor.getColumnIndex("info"));
				
				WlanData item=new WlanData();
				item.setSsid(ssid);
				item.setPsk(psk);
				item.setInfo(info);
				mLocalWlanList.add(item);
				mCloudWlanCursor.moveToNext();
				
			}
			String jsonString = new Gson().toJson(mLocalWlanList);
			MyLogger.logI("XCloud","jsonString entries:" + mLocalWlanList.size());
			// hand all stored networks to the system wifi restore receiver; only a receiver that
			// holds the system's network-settings permission gets the keys
			Intent intent = new Intent(ACTION_WIFI_RESTORE);
			intent.putExtra(EXTRA_RESTORE_RECOVER_DATA, jsonString);
			mContext.sendBroadcast(intent, PERMISSION_NETWORK_SETTINGS);
			return true;
		}else {
			// An empty table or a missing cursor sends nothing and reports failure.
			return false;
		}
	}


	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public void onEnd() {
		// Releases everything init acquired, then clears the application callback so later results
		// no longer reach this object.
		super.onEnd();
		if(mLocalWlanList != null){
			mLocalWlanList = null;
		}
		if(mCloudWlanCursor!=null){
			mCloudWlanCursor.close();
		}
		if(mWlanDb!=null){
			mWlanDb.close();
			mWlanDb = null;
		}
		XCloudApplications.getInstance().setmOnGetWlanInfoListener(null);
	}
	
	@Override
	public void onGetbackupInfo(String jsonString) {
		
	}
	
	public interface OnRestoreWlanListener{
		void onFinishRestoreWlan(boolean result);
	}
	@Override
	public void onRestoreWlanResult(boolean result) {
		 MyLogger.logI("XCloud", "onRestoreWlanResult result:"+result);
	
		// Passes the system's restore outcome on to whoever started the restore.
		mOnRestoreWlanListener.onFinishRestoreWlan(result);
	    }

	

}
