package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.RemoteException;
import android.provider.CallLog;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.CalllogBackupEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;

/**
 * Restores calls from calllog/calllog.vcl. It skips entries whose date already exists in the call
 * log and inserts the rest in batches of 20.
 */
public class SDCalllogRestoreComposer extends Composer {
	private final static String CLASS_TAG = "DataTransfer/CalllogRestoreComposer";
	private ArrayList<CalllogBackupEntry> mVCalllogList;
	private int mIndex;
	private final static String BEGIN_VCALL = "BEGIN:VCALL";
	private final static String END_VCALL = "END:VCALL";
	private final static String LINE_TYPE = "TYPE:";
	private final static String LINE_DATE = "DATE:";
	private final static String LINE_NUMBER = "NUMBER:";
	private final static String LINE_DURATION = "DURATION:";
	private final static String LINE_ID = "ID:";
	private ArrayList<ContentProviderOperation> mOperationList;
	private ArrayList<Long> mAllDateList;

	public SDCalllogRestoreComposer(Context context) {
		super(context);
	}

	@Override
	public int getModuleType() {
		return 1024;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (mVCalllogList != null) {
			count = mVCalllogList.size();
		}

		MyLogger.logD(CLASS_TAG, "getCount():" + count);
		return count;
	}

	@Override
	public boolean isAfterLast() {
		boolean after = true;
		if (mVCalllogList != null && mIndex < mVCalllogList.size()) {
			after = false;
		}

		MyLogger.logD(CLASS_TAG, "isAfterLast():" + after);
		return after;
	}

	@Override
	public boolean init() {
		boolean result = false;
		mAllDateList = new ArrayList<Long>();
		MyLogger.logD(CLASS_TAG, "begin init:" + System.currentTimeMillis());
		mOperationList = new ArrayList<ContentProviderOperation>();
		try {
			// getCalllogRestoreEntry catches its own read errors and returns a list, so a missing
			// file still gives true with a count of 0.
			mVCalllogList = getCalllogRestoreEntry();

			result = true;
		} catch (Exception e) {
			MyLogger.logD(CLASS_TAG, "init failed");
			result = false;
		}

		if (mContext != null) {
			Cursor dateCursor = null;
			try {
				// Existing dates are read once for duplicate checks. Matching is on date alone, so
				// any stored call with the same date blocks an entry whatever its number.
				dateCursor = mContext.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, new String[] {"date"}, null, null, null);
			} catch (SQLiteCantOpenDatabaseException e) {
				dateCursor = null;
			} catch (SecurityException ex) {
			}
			if (dateCursor != null) {
				dateCursor.moveToFirst();
				while (!dateCursor.isAfterLast()) {
					long date = dateCursor.getLong(dateCursor
							.getColumnIndex("date"));
					mAllDateList.add(date);
					dateCursor.moveToNext();
				}
				dateCursor.close();
			}
		}
		MyLogger.logD(CLASS_TAG, "end init");
		
		MyLogger.logD(CLASS_TAG, "init():" + result + ",count:"+mVCalllogList.size());
		return result;
	}

	@Override
	protected boolean implementComposeOneEntity() {
		boolean result = false;
		// mIndex advances before the batch check, so it counts entries consumed. With 45 entries,
		// batches go out at 20, 40 and 45, the last one through isAfterLast.
		CalllogBackupEntry vMsgEntry = mVCalllogList.get(mIndex++);
		MyLogger.logD(CLASS_TAG, "vMsgFileEntry():" + vMsgEntry
				+ " mVmessageList:" + mVCalllogList + " mIndex:" + mIndex);
		if (vMsgEntry != null) {
			ContentValues values = parseVcall(vMsgEntry);
			if (values == null) {
				MyLogger.logD(CLASS_TAG, "parsePdu():values=null");
				return false;
			}
			MyLogger.logD(CLASS_TAG, "begin restore:" + System.currentTimeMillis());
			ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(CallLog.Calls.CONTENT_URI);
			builder.withValues(values);

			long date = vMsgEntry.getDate();
			// A skipped duplicate still counts toward the next batch boundary.
			if (!mAllDateList.contains(date)) {
				mOperationList.add(builder.build());
			}
			if (mIndex % 20 == 0 || isAfterLast()) {
				MyLogger.logD(CLASS_TAG, "values():" + values.toString());
				try {
					if (mOperationList.size() > 0) {
						if (mContext != null) {
							try {
								mContext.getContentResolver()
										.applyBatch(CallLog.AUTHORITY,mOperationList);
							} catch (SQLiteCantOpenDatabaseException e) {
							}
							
						}
					}
					
				} catch (RemoteException e) {
					MyLogger.logD(CLASS_TAG, "RemoteException");
				} catch (OperationApplicationException e) {
					MyLogger.logD(CLASS_TAG, "RemoteException");
				} finally {
					// The list is cleared even when applyBatch fails, so a failed batch is
					// dropped, not retried.
					mOperationList.clear();
				}
				
			} else {
				// Calls between batch boundaries queue their insert and return true without
				// touching the provider.
				return true;
			}
			result = true;
			MyLogger.logD(CLASS_TAG, "end restore:" + System.currentTimeMillis());
		} else {
			if (mReporter != null) {
				mReporter.onErr(new IOException());
			}
			result = false;
		}
		return result;
	}
	
	private ContentValues parseVcall(CalllogBackupEntry calllog){
		ContentValues values = new ContentValues();
		values.put("type", calllog.getPhoneType());
		values.put("date", calllog.getDate());
		values.put("number", calllog.getNumber());
		values.put("duration", calllog.getDuration());
		
		return values;
	}

	/**
	 * Lines are matched by prefix only, and an entry is added on END:VCALL. A field line before
	 * any BEGIN:VCALL, or a bad number, throws. The catch below then keeps the entries parsed so
	 * far. Fields with no line stay 0 or null.
	 */
	public ArrayList<CalllogBackupEntry> getCalllogRestoreEntry() {
		CalllogBackupEntry vMsgEntry = null;
		ArrayList<CalllogBackupEntry> list = new ArrayList<CalllogBackupEntry>();
		BufferedReader reader = null;
		try {
			File file = new File(mParentFolderPath + File.separator + "calllog" + File.separator + "calllog.vcl");
			InputStreamReader inReader = new InputStreamReader(new FileInputStream(file));
			reader = new BufferedReader(inReader);
			
			String line;
			
	        while ((line = reader.readLine()) != null) { 
                if (line.startsWith(BEGIN_VCALL)) {
                	vMsgEntry = new CalllogBackupEntry();
                	MyLogger.logD(CLASS_TAG, "startsWith(BEGIN_VCALL)");
                }
                if (line.startsWith(LINE_TYPE)) {
                	vMsgEntry.setPhoneType(Integer.parseInt(line.substring(LINE_TYPE.length())));
                	MyLogger.logD(CLASS_TAG, "startsWith(LINE_TYPE)");
                }
                if (line.startsWith(LINE_DATE)) {
                    vMsgEntry.setDate(Long.parseLong(line.substring(LINE_DATE.length())));
                    MyLogger.logD(CLASS_TAG, "startsWith(LINE_DATE)");
                }
                if (line.startsWith(LINE_NUMBER)) {
                	vMsgEntry.setNumber(line.substring(LINE_NUMBER.length()));
                	MyLogger.logD(CLASS_TAG, "startsWith(LINE_NUMBER)");
                }
                if (line.startsWith(LINE_DURATION)) {
                	vMsgEntry.setDuration(Long.parseLong(line.substring(LINE_DURATION.length())));
                	MyLogger.logD(CLASS_TAG, "startsWith(LINE_DURATION)");
                }
                if (line.startsWith(END_VCALL)) {
                	
                	list.add(vMsgEntry);
                	
                	MyLogger.logD(CLASS_TAG, "startsWith(END_VCALL)");
                }
            }
		} catch (Exception e) {
			MyLogger.logE(CLASS_TAG, "init failed:" + e.toString());
		}finally {
			IoUtils.closeQuietly(reader);
		}
		if (list != null && list.size() > 0) {
			Collections.sort(list);
		}
				
		return list;

	}

	@Override
	public void onEnd() {
		super.onEnd();
		// Clearing the list makes getCount 0 and isAfterLast true after the end.
		if (mVCalllogList != null) {
			mVCalllogList.clear();
		}
		if (mOperationList != null) {
			mOperationList = null;
		}
		
		if (mAllDateList != null) {
			mAllDateList = null;
		}
		MyLogger.logD(CLASS_TAG, "onEnd()");
	}
}
