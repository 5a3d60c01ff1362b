/*
 * Backs up the device call log as plain-text VCALL records in calllog/calllog.vcl under the backup
 * folder. init queries the call log provider and positions the cursor. onStart creates the folder
 * and file and opens a writer, but only when there are rows. implementComposeOneEntity then writes
 * every row in one pass, and onEnd closes the writer and the cursor. The cursor and writer are
 * shared across these calls, so the calls must come in that order.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.provider.CallLog;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SDCalllogBackupComposer extends Composer {
	private static final String mStoragePath = "calllog";
	private static final String mStorageName = "calllog.vcl";
	private final static String CLASS_TAG = "DataTransfer/CalllogBackupComposer";

	private Cursor mCalllogCursor = null;
	/**
	 * Null until onStart opens the file, and it stays null when there are no rows or the open
	 * fails.
	 */
	Writer mWriter = null;

	public SDCalllogBackupComposer(Context context) {
		super(context);
	}

	@Override
	public int getModuleType() {
		return 1024;
	}

	@Override
	public int getCount() {
		int count = 0;
		if ((mCalllogCursor != null) && (!mCalllogCursor.isClosed())) {
			// A cursor already closed by onEnd counts as zero.
			count = mCalllogCursor.getCount() > 0 ? mCalllogCursor.getCount() : 0;
		}
		
		MyLogger.logD(CLASS_TAG, "getCount():" + count);
		return count;
	}

	@Override
	public boolean isAfterLast() {
		boolean isAfter = true;
		// A null cursor counts as finished.
		if (mCalllogCursor != null && !mCalllogCursor.isAfterLast()) {
			isAfter = false;
		}
		MyLogger.logD(CLASS_TAG, "isAfterLast():" + isAfter);
		return isAfter;
	}

	@Override
	public boolean init() {

		boolean result = false;
		if (mContext != null) {
			try {
				// A database or permission failure leaves the cursor null, so init returns false.
				mCalllogCursor = mContext.getContentResolver().query(
						CallLog.Calls.CONTENT_URI, null, null, null, null);
			} catch (SQLiteCantOpenDatabaseException e) {
			} catch (SecurityException ex) {
			}
		}
		if (mCalllogCursor != null) {
			mCalllogCursor.moveToFirst(); // init cursor position
			// An empty call log still succeeds; getCount then reports 0 and onStart skips creating
			// the file.
			result = true;

		}
		MyLogger.logD(CLASS_TAG, "init():" + result + " count:"+getCount());
		return result;
	}

	@Override
	public void onStart() {
		super.onStart();
		MyLogger.logE(CLASS_TAG,"onStart():mParentFolderPath:" + this.mParentFolderPath);
		if(getCount() > 0) {
			File dir = new File(mParentFolderPath + File.separator + mStoragePath);
			if (!dir.exists()) {
				dir.mkdirs();		
			}
			
			File file = new File(dir.getAbsolutePath() +File.separator+ mStorageName);
			if(!file.exists()) {
				try {
					file.createNewFile();
				} catch (Exception e) {
					MyLogger.logE(CLASS_TAG,"onStart():file:" + file.getAbsolutePath());
					MyLogger.logE(CLASS_TAG,"onStart():create file failed");
				} 
			}
			
			try {
				// FileOutputStream without append truncates an existing file, so each backup
				// replaces the previous one.
				mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
			} catch (Exception e) {
				MyLogger.logE(CLASS_TAG,"new BufferedWriter failed" );
			} 
		}
	}

	@Override
	protected boolean implementComposeOneEntity() {
		boolean result = false;
		boolean end = false;
		StringBuilder sb = new StringBuilder();// create content
		if (mCalllogCursor != null && !mCalllogCursor.isAfterLast()) {
			// Restarts from the first row, so one call writes the whole call log wherever the
			// cursor stood.
			mCalllogCursor.moveToFirst();
		} else {
			end = true;
		}

		do {
			if (end) {
				// the writer is closed in onEnd, not here
				break;
			}
			// Past the last row, end is set, and continue re-enters the loop, where the end check
			// breaks out.
			if (mCalllogCursor.isAfterLast()) {
				end = true;
				continue;
			}
            
			// Each record is six lines: BEGIN:VCALL, then TYPE, DATE, NUMBER and DURATION as
			// name:value, then END:VCALL.
			sb.setLength(0);
			sb.append("BEGIN:VCALL").append("\n");
			mCalllogCursor.getInt(mCalllogCursor.getColumnIndex("_id"));
			int type = mCalllogCursor.getInt(mCalllogCursor.getColumnIndex("type"));
			long date = mCalllogCursor.getLong(mCalllogCursor.getColumnIndex("date"));
			String number = mCalllogCursor.getString(mCalllogCursor.getColumnIndex("number"));
			long duration = mCalllogCursor.getLong(mCalllogCursor.getColumnIndex("duration"));
			
			sb.append("TYPE:").append(type).append("\n");
			sb.append("DATE:").append(date).append("\n");
			sb.append("NUMBER:").append(number).append("\n");
			sb.append("DURATION:").append(duration).append("\n");
			sb.append("END:VCALL").append("\n");

			
			try {
				if (mWriter != null) {
					mWriter.write(sb.toString());
					result = true;
				} else {
					// With no writer nothing can be written, so the loop stops and the result
					// stays false unless an earlier row was written.
					break;
				}
			} catch (IOException e) {

				// A failed write is logged, the result becomes false and the remaining rows are skipped.
				e.printStackTrace();
				MyLogger.logE(CLASS_TAG, "calllogbackup write error:" + e.toString());
				result = false;
				// moveToLast followed by the moveToNext below leaves the cursor after the last
				// row, which ends the loop.
				mCalllogCursor.moveToLast();
			}
			mCalllogCursor.moveToNext();
		} while (true);

		
		return result;
	}

	@Override
	public void onEnd() {
		super.onEnd();
		try {
			MyLogger.logD(CLASS_TAG, "onEnd");
			if (mWriter != null) {
				MyLogger.logE(CLASS_TAG,"mWriter.close()");
			    mWriter.close();
			}
				
		} catch (Exception e) {
			MyLogger.logE(CLASS_TAG, "mWriter.close() failed");
		} 	
		if (mCalllogCursor != null) {
			mCalllogCursor.close();
			// Clearing the field makes getCount and isAfterLast treat the module as empty after
			// onEnd.
			mCalllogCursor = null;
		}	
	}

}
