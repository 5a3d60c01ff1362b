/*
 * Restores call log records from a VCALL text file into the CalllogRecorder table. fileToDb parses
 * the file with getCalllogBackupEntry and turns each entry into column values with parseVcall.
 * backupOneEntry then updates any existing row with the same date or inserts a new one, so the
 * call date acts as the key that decides between update and insert; the file is deleted
 * afterwards.
 */
package com.velsatec.xcloud.presenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.CalllogBackupEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;

public class CalllogToDb {
	private static final String BEGIN_VCALL = "BEGIN:VCALL";
	private static final String END_VCALL = "END:VCALL";
	private static final String LINE_NUMBER = "NUMBER:";
	private static final String LINE_DATE = "DATE:";
	private static final String LINE_DURATION = "DURATION:";
	private static final String LINE_TYPE = "TYPE:";

	public static void fileToDb(SQLiteDatabase db, File res) {
		// Nothing happens, and the file is kept, when the database is null or the file is missing
		// or not a regular file.
		if (db == null || res == null || !res.exists() || !res.isFile()) {
			return;
		}

		ArrayList<CalllogBackupEntry> logs = getCalllogBackupEntry(res);
		if (logs != null && logs.size() > 0) {
			for (int i = 0; i < logs.size(); i++) {
				CalllogBackupEntry log = logs.get(i);
				ContentValues values = parseVcall(log);
				backupOneEntry(db, log.getDate(), values);
			}
		}

		res.delete();
	}

	/**
	 * Scans every row, comparing its date with the entry's. For example, date 1000 matching a
	 * stored row updates every row whose date is 1000, while no match, including an empty table,
	 * leaves the cursor after last and inserts a row. The type column set to 1024 is written only
	 * on insert, so an update keeps the stored type.
	 */
	private static void backupOneEntry(SQLiteDatabase db, long date,
			ContentValues values) {
		Cursor cursor = db.query("CalllogRecorder", null, null, null, null,
				null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			if (date == cursor.getLong(cursor.getColumnIndex("date"))) {
				db.update("CalllogRecorder", values,
						"date = ?", new String[] { String.valueOf(date) });
				break;
			}
			cursor.moveToNext();
		}
		if (cursor.isAfterLast()) {
			values.put("type", Integer.valueOf(1024));
			db.insert("CalllogRecorder", null, values);
		}
		cursor.close();
	}

	private static ContentValues parseVcall(CalllogBackupEntry log) {
		ContentValues values = new ContentValues();

		// The record's TYPE: line goes to phonetype; the type column itself is set separately in
		// backupOneEntry.
		values.put("phonetype", log.getPhoneType());
		values.put("date", log.getDate());
		values.put("number", log.getNumber());
		values.put("duration", log.getDuration());
		values.put("recycle", Integer.valueOf(0));
		// updated gets the current time for both inserted and updated rows.
		values.put("updated", Long.valueOf(System.currentTimeMillis()));
		return values;
	}

	/**
	 * Each record spans BEGIN:VCALL to END:VCALL, with NUMBER:, DATE:, DURATION: and TYPE: lines.
	 * A non-numeric DATE, DURATION or TYPE line is skipped, leaving that field at its default.
	 * The list is never null and is sorted by the entry's natural order.
	 */
	public static ArrayList<CalllogBackupEntry> getCalllogBackupEntry(File res) {
		ArrayList<CalllogBackupEntry> calllogList = new ArrayList<CalllogBackupEntry>();
		BufferedReader bufferRead = null;
		CalllogBackupEntry log = null;
		try {
			bufferRead = new BufferedReader(new InputStreamReader(
					new FileInputStream(res)));
			String mLineSeparator = "";
			while ((mLineSeparator = bufferRead.readLine()) != null) {
				try {
					// The entry object is created only at BEGIN:VCALL; a field line before any
					// BEGIN meets a null entry and is skipped by the catch below.
					if (mLineSeparator.startsWith(BEGIN_VCALL)) {
						log = new CalllogBackupEntry();
						MyLogger.logD("XCloud", "startsWith(BEGIN_VCALL)");
					}
					if (mLineSeparator.startsWith(LINE_TYPE)) {
						log.setPhoneType(Integer.parseInt(mLineSeparator
								.substring(LINE_TYPE.length())));
						MyLogger.logD("XCloud", "startsWith(LINE_TYPE)");
					}
					if (mLineSeparator.startsWith(LINE_DATE)) {
						log.setDate(Long.parseLong(mLineSeparator
								.substring(LINE_DATE.length())));
						MyLogger.logD("XCloud", "startsWith(LINE_DATE)");
					}
					if (mLineSeparator.startsWith(LINE_NUMBER)) {
						log.setNumber(mLineSeparator.substring(LINE_NUMBER
								.length()));
						MyLogger.logD("XCloud", "startsWith(LINE_NUMBER)");
					}
					if (mLineSeparator.startsWith(LINE_DURATION)) {
						log.setDuration(Integer.parseInt(mLineSeparator
								.substring(LINE_DURATION.length())));
						MyLogger.logD("XCloud", "startsWith(LINE_DURATION)");
					}
					// Only blocks that reach END:VCALL are returned; a cut-off final block is
					// dropped.
					if (mLineSeparator.startsWith(END_VCALL)) {
						calllogList.add(log);
						MyLogger.logD("XCloud", "startsWith(END_VCALL)");
					}
				} catch (RuntimeException e) {
					MyLogger.logE("XCloud", "skip bad line");
				}
			}
		} catch (Exception e) {
			MyLogger.logE("XCloud", "init failed:" + e.toString());
		} finally {
			IoUtils.closeQuietly(bufferRead);
		}
		if (calllogList != null && calllogList.size() > 0) {
			Collections.sort(calllogList);
		}
		return calllogList;
	}

}
