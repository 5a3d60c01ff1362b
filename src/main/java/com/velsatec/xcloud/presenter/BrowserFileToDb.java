/*
 * Restores browser bookmarks from a text backup file into the BrowserRecorder table of the given
 * database. fileToDb reads the file through getBookmarkRestoreEntry, which turns each
 * BEGIN:BOOKMARK to END:BOOKMARK block holding TITLE= and URL= lines into an entry. It then passes
 * the sorted list to convertFileToDB, which inserts each bookmark whose url is not yet stored as a
 * bookmark row, and finally deletes the file.
 */
package com.velsatec.xcloud.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.model.BookmarkConvertEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import libcore.io.IoUtils;

public class BrowserFileToDb {
	private static final String BEGIN_BOOKMARK = "BEGIN:BOOKMARK";
	private static final String END_BOOKMARK = "END:BOOKMARK";
	private static final String TAG_TITLE = "TITLE=";
	private static final String TAG_URL = "URL=";

	public static void fileToDb(Context context, SQLiteDatabase db, File res) {
		MyLogger.logI("XCloud", "browser fileToDb");
		// A null database, or a file that is missing or is not a regular file, leaves everything
		// untouched, the file included; otherwise the file is deleted even when it held no
		// bookmark.
		if (db == null || res == null || !res.exists() || !res.isFile()) {
			return;
		}

		ArrayList<BookmarkConvertEntry> bookmarkList = getBookmarkRestoreEntry(res);
		if (bookmarkList.size() > 0) {
			convertFileToDB(context, db, bookmarkList);
		}
		res.delete();
	}

	public static ArrayList<BookmarkConvertEntry> getBookmarkRestoreEntry(File res) {
		ArrayList<BookmarkConvertEntry> bookmarkList = new ArrayList<BookmarkConvertEntry>();
		BufferedReader bufferRead = null;
		BookmarkConvertEntry bookmark = null;
		try {
			bufferRead = new BufferedReader(new InputStreamReader(
					new FileInputStream(res)));
			String mLineSeparator = "";
			while ((mLineSeparator = bufferRead.readLine()) != null) {
				// A TITLE= or URL= line before any BEGIN:BOOKMARK meets a null entry; the
				// exception is caught, so only that line is skipped.
				try {
					if (mLineSeparator.startsWith(BEGIN_BOOKMARK)) {
						bookmark = new BookmarkConvertEntry();
						MyLogger.logD("alexmorgan", "startsWith(BEGIN_BOOKMARK)");
					}

					if (mLineSeparator.startsWith(TAG_TITLE)) {
						bookmark.setmTitle(mLineSeparator.substring(TAG_TITLE
								.length()));
						MyLogger.logD("alexmorgan",
								mLineSeparator.substring(TAG_TITLE.length()));
					}

					if (mLineSeparator.startsWith(TAG_URL)) {
						bookmark.setmUri(mLineSeparator.substring(TAG_URL.length()));
						MyLogger.logD("alexmorgan",
								mLineSeparator.substring(TAG_URL.length()));
					}

					if (mLineSeparator.startsWith(END_BOOKMARK)) {
						// Only entries that reach END:BOOKMARK are kept; a block cut off by the
						// end of the file is dropped.
						bookmark.setBookmark(1);
						bookmarkList.add(bookmark);
						MyLogger.logD("alexmorgan", "startsWith(END_BOOKMARK)");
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
		// Entries are sorted by their own natural order, so rows are inserted in that order rather
		// than in file order.
		if (bookmarkList != null && bookmarkList.size() > 0) {
			Collections.sort(bookmarkList);
		}
		return bookmarkList;
	}

	public static void convertFileToDB(Context context, SQLiteDatabase db,
			ArrayList<BookmarkConvertEntry> bookmarkList) {
		for (int i = 0; i < bookmarkList.size(); i++) {
			BookmarkConvertEntry bookmark = new BookmarkConvertEntry();
			bookmark = bookmarkList.get(i);
			String title = bookmark.getmTitle();
			String url = bookmark.getmUri();
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("url", url);
			values.put("bookmark", Integer.valueOf(1));
			values.put("type", Integer.valueOf(512));
			// With a null context no bookmark is inserted.
			if (context != null) {
				// The whole table is scanned for each bookmark, stopping at the first row with the
				// same url and bookmark equal to 1; a stored row with the same url but bookmark 0
				// does not count. An empty table leaves the cursor after last, so the entry is
				// inserted.
				Cursor cursor = db.query("BrowserRecorder", null, null, null,
								null, null, null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					if (!url.equals(cursor.getString(cursor
							.getColumnIndex("url")))
							|| cursor.getInt(cursor
									.getColumnIndex("bookmark")) != 1) {
						cursor.moveToNext();
						continue;
					} else {
						break;
					}
				}
				if (cursor.isAfterLast()) {
					values.put("recycle", Integer.valueOf(0));
					values.put("updated", Long.valueOf(System.currentTimeMillis()));
					db.insert("BrowserRecorder", null, values);
				}
				cursor.close();
			}
		}
	}
}
