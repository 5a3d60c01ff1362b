/*
 * Backs up the device's browser bookmarks into a BrowserRecorder table in a separate backup
 * database, keeping that table in step with the device. init opens the backup database, loads a
 * previously saved bookmark.bmk file into it when one exists, and queries the device bookmarks
 * through the content resolver. It then snapshots both sides as url and bookmark-flag lists.
 * implementComposeOneEntity skips all work when the two lists match. Otherwise it marks every
 * stored row recycled, unmarks or inserts one row per device bookmark, and deletes the rows still
 * marked. init must run before composing, and onEnd closes the cursor and database.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;

import com.velsatec.provider.BrowserDatabaseHelper;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.BackupCallback;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudBrowser;
import com.velsatec.xcloud.presenter.BrowserFileToDb;

import java.io.File;
import java.util.ArrayList;

public class BookmarkBackupComposer extends Composer {

	/**
	 * Device bookmark cursor opened in init, read by getCount and isAfterLast, and walked to its
	 * end by implementComposeOneEntity.
	 */
	private Cursor mCursor;
	private DatabaseContext mDBContext;
	private BrowserDatabaseHelper mHelper;
	/**
	 * Obtained with getReadableDatabase but also updated, inserted into and deleted from;
	 * read-only write failures are caught and ignored.
	 */
	private SQLiteDatabase mDB;
	/**
	 * One timestamp taken per compose pass, so every row touched in that pass gets the same
	 * updated value.
	 */
	private long updated;
	/**
	 * Rows with recycle=0 as they stood right after init imported the backup file.
	 */
	private ArrayList<XCloudBrowser> mCloudBrowserList = null;
	private ArrayList<XCloudBrowser> mLocalBrowserList = null;

	private BackupCallback mBackupCallback = null;
	private TransferItem mCurrentItem = null;

	private final static String CLASS_TAG = "DataTransfer/BookmarkBackupComposer";

	public BookmarkBackupComposer(Context context) {
		super(context);
	}

	public int getModuleType() {
		// The same value is written into the type column of each inserted row.
		return 512;
	}

	public int getCount() {
		int count = 0;
		if (this.mCursor != null && !this.mCursor.isClosed()) {
			count = Utils.getCursorCount(this.mCursor);

			// Rewinds the cursor as a side effect, so calling this during composing would restart
			// the walk.
			this.mCursor.moveToFirst();
			String title = null;
			// Only the first row is checked, so five rows whose first title is "Bookmarks" give a
			// count of 4.
			if (count > 0) {
				title = this.mCursor.getString(this.mCursor.getColumnIndex("title"));
				// the root "Bookmarks" folder is not counted
				if ("Bookmarks".equals(title)) {
					count = count - 1;
				}
			}

			MyLogger.logD(CLASS_TAG, "getCount() count = " + count + " title:" + title);
		}

		return count;
	}

	public boolean isAfterLast() {
		// With no cursor this reports true, which reads as nothing left to compose.
		boolean isAfterLast = true;
		if (this.mCursor != null) {
			isAfterLast = this.mCursor.isAfterLast();
		}
		MyLogger.logD(CLASS_TAG, "isAfterLast():" + isAfterLast);
		return isAfterLast;
	}

	public boolean init() {
		boolean ret = true;

		mDBContext = new DatabaseContext(this.mContext, Utils.getBookmarkBackupDbPath(this.mContext));
		mHelper = new BrowserDatabaseHelper(mDBContext);
		if (mHelper != null) {
			mDB = mHelper.getReadableDatabase();
		}

		// The file is expected at <parent>/bookmark/bookmark.bmk; a missing or zero-length file is
		// not imported.
		File backupFile = new File(this.mParentFolderPath + File.separator + "bookmark" + File.separator + "bookmark.bmk");
		if (backupFile.exists() && (backupFile.length() > 0)) {
			BrowserFileToDb.fileToDb(mContext, mDB, backupFile);
		}

		if (this.mContext != null) {
			try {
				// If the provider cannot be opened, init returns false, but the snapshot lists
				// below are still built.
				this.mCursor = this.mContext.getContentResolver().query(BookmarkRestoreComposer.BROWSER_BOOKMARKS_URI, null, null, null, null);
			} catch (SQLiteCantOpenDatabaseException e) {
				MyLogger.logI("XCloud", "bookmark SQLiteCantOpenDatabaseException");
				ret = false;
			}
		}

		if (this.mCursor != null) {
			this.mCursor.moveToFirst();
		} else {
			MyLogger.logD(CLASS_TAG, "bookmark is empty");
			ret = false;
		}

		MyLogger.logD(CLASS_TAG, "init():" + ret);

		// getCloudBrowserList returns an empty list when mDB is null, so these lists are never
		// null after init.
		mCloudBrowserList = getCloudBrowserList(mDB);
		mLocalBrowserList = getLocalBrowserList(this.mContext);

		return ret;
	}

	protected boolean implementComposeOneEntity() {
		// Moving to the last row and then one past it leaves isAfterLast true, so the caller sees
		// the work as finished without a write.
		if (localAndCloudAreSame()) {
			mCursor.moveToLast();
			mCursor.moveToNext();
		} else {

			updated = System.currentTimeMillis();
			// mark every record as recycled; records still present locally are unmarked below
			ContentValues rValues = new ContentValues();
			rValues.put("recycle", Integer.valueOf(1));
			if (mDB != null) {
				try {
					// A null where clause marks every stored row; rows still on the device are
					// unmarked in the loop, and the rest are deleted at the end.
					mDB.update("BrowserRecorder", rValues, null, null);
				} catch (SQLiteReadOnlyDatabaseException sQLiteReadOnlyDatabaseException) {}
			}

			int count = 0;

			if (this.mCursor != null) {
				// One call walks every remaining row. If cancellation stops it early, rows not
				// reached stay marked and are removed by the delete below.
				while (!this.mCursor.isAfterLast() && !XCloudApplications.mIsCancel) {
					int mBookmarksId = this.mCursor.getInt(this.mCursor.getColumnIndex("_id"));
					String title = this.mCursor.getString(this.mCursor.getColumnIndex("title"));
					String url = this.mCursor.getString(this.mCursor.getColumnIndex("url"));
					int bookmark = this.mCursor.getInt(this.mCursor.getColumnIndex("bookmark"));
					int visits = this.mCursor.getInt(this.mCursor.getColumnIndex("visits"));
					long date = this.mCursor.getLong(this.mCursor.getColumnIndex("date"));

					MyLogger.logD(CLASS_TAG, "implementComposeOneEntity:title-" + title + ", url-" + url);

					if (this.mBackupCallback != null) {
						// The index is passed before it is incremented, so the first bookmark
						// reports 0.
						this.mBackupCallback.backupProcess(this.mCurrentItem, count++);
					}

					// The cursor is advanced before the url check, so skipping the empty-url row
					// still moves past it.
					this.mCursor.moveToNext();
					if ((url == null) || (url.isEmpty())) {
						MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): url is null or empty");

						continue;
					}

					// A title holding any of / \ < > * ? : " | is replaced by the row id, so "a/b"
					// with _id 7 is stored as "7".
					if ((title == null) || (title.isEmpty()) || (!(title.matches("[^/\\\\<>*?:\"|]+")))) {
						MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): title is null or empty, use id:" + mBookmarksId);
						title = String.valueOf(mBookmarksId);
					}

					Cursor dbCursor = null;
					if (this.mDB != null) {
						try {
							// The table is queried again for each bookmark, so rows inserted
							// earlier in this pass are also seen.
							dbCursor = this.mDB.query("BrowserRecorder", null, null, null, null, null, null);
							dbCursor.moveToFirst();
						} catch (SQLiteReadOnlyDatabaseException sQLiteReadOnlyDatabaseException) {}
					}

					if (dbCursor != null) {
						while (!dbCursor.isAfterLast()) {
							String dbUrl = dbCursor.getString(dbCursor.getColumnIndex("url"));
							int dbBookmark = dbCursor.getInt(dbCursor.getColumnIndex("bookmark"));
							// A match needs both the same url and the same bookmark flag; one url
							// with two flag values is kept as two rows.
							if ((url.equals(dbUrl)) && (bookmark == dbBookmark)) {
								ContentValues values = new ContentValues();
								values.put("updated", Long.valueOf(this.updated));
								values.put("recycle", Integer.valueOf(0));

								String[] selectionArgs = { String.valueOf(url), String.valueOf(bookmark) };
								if (this.mDB != null) {
									try {
										// This update matches on url and bookmark flag, so only
										// stored rows with this pair are unmarked and restamped.
										this.mDB.update("BrowserRecorder", values, "url=? AND bookmark=?", selectionArgs);
									} catch (SQLiteReadOnlyDatabaseException sQLiteReadOnlyDatabaseException) {}
								}
								break;
							}

							dbCursor.moveToNext();
						}

						// The cursor is after the last row only when no match ended the scan,
						// including an empty table, so only new url and flag pairs are inserted.
						if (dbCursor.isAfterLast()) {
							ContentValues values1 = new ContentValues();
							values1.put("title", title);
							values1.put("url", url);
							values1.put("bookmark", Integer.valueOf(bookmark));
							values1.put("date", Long.valueOf(date));
							values1.put("visits", Integer.valueOf(visits));
							values1.put("recycle", Integer.valueOf(0));
							values1.put("updated", Long.valueOf(this.updated));
							values1.put("type", Integer.valueOf(512));
							if (this.mDB != null) try {
								this.mDB.insert("BrowserRecorder", null, values1);
							} catch (SQLiteReadOnlyDatabaseException sQLiteReadOnlyDatabaseException) {}
						}
						dbCursor.close();
					}

				}

			}

			// Removes the rows still marked recycle=1, meaning those not found among the device
			// bookmarks in this pass.
			this.mDB.delete("BrowserRecorder", "recycle=?", new String[] { "1" });

		}

		return true;
	}

	public final void onStart() {
		super.onStart();
	}

	public void onEnd() {
		// Fields are nulled after closing, so a later getCount or isAfterLast sees no cursor
		// instead of a closed one.
		super.onEnd();
		if (this.mCursor != null) {
			this.mCursor.close();
			this.mCursor = null;
		}
		if (this.mDB != null) {
			this.mDB.close();
			this.mDB = null;
		}
		mCloudBrowserList = null;
		mLocalBrowserList = null;
		MyLogger.logD(CLASS_TAG, "onEnd");
	}

	private boolean localAndCloudAreSame() {
		// The lists count as equal when their sizes match and every local url and bookmark pair
		// matches a distinct entry of the cloud list, so local [a, a] and cloud [a, b] compare as
		// different.
		boolean isSame = true;
		if (mLocalBrowserList.size() != mCloudBrowserList.size()) {
			isSame = false;
		} else {
			// Matching removes entries from a copy, so each cloud entry can pair with only one
			// local entry and the cloud list itself is left intact.
			ArrayList<XCloudBrowser> unmatched = new ArrayList<XCloudBrowser>(mCloudBrowserList);
			for (XCloudBrowser browser1 : mLocalBrowserList) {
				boolean find = false;
				for (XCloudBrowser browser2 : unmatched) {
					if ((browser1.getUrl().equals(browser2.getUrl())) && (browser1.getIsBookmark() == browser2.getIsBookmark())) {
						find = true;
						unmatched.remove(browser2);
						break;
					}
				}
				if (!find) {
					isSame = false;
					break;
				}
			}
		}

		return isSame;
	}

	/**
	 * Rows with a null or empty url are skipped, as the compose loop skips them, so the two lists
	 * compare the same kind of rows.
	 */
	public static ArrayList<XCloudBrowser> getLocalBrowserList(Context context) {
		ArrayList<XCloudBrowser> browserList = new ArrayList<XCloudBrowser>();
		Cursor cursor = null;

		try {
			cursor = context.getContentResolver().query(BookmarkRestoreComposer.BROWSER_BOOKMARKS_URI, null, null, null, null);
		} catch (SQLiteCantOpenDatabaseException e) {
			MyLogger.logI("XCloud", "bookmark SQLiteCantOpenDatabaseException");
		}

		// Count is taken before the null check, and a zero count returns an empty list with the
		// cursor still closed.
		int count = Utils.getCursorCount(cursor);
		if ((cursor != null) && (count != 0)) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				XCloudBrowser browser = new XCloudBrowser();

				String url = cursor.getString(cursor.getColumnIndex("url"));
				int bookmark = cursor.getInt(cursor.getColumnIndex("bookmark"));

				if ((url == null) || (url.isEmpty())) {
					MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): url is null or empty");

					cursor.moveToNext();
					continue;
				}

				browser.setIsBookmark(bookmark);
				browser.setUrl(url);
				browserList.add(browser);

				cursor.moveToNext();
			}
		}
		if (cursor != null) {
			cursor.close();
		}

		return browserList;
	}

	/**
	 * Only rows with recycle=0 are read; a null database or a failed query gives an empty list.
	 */
	public static ArrayList<XCloudBrowser> getCloudBrowserList(SQLiteDatabase mSQLiteDBHelper) {
		ArrayList<XCloudBrowser> browserList = new ArrayList<XCloudBrowser>();
		Cursor mDBCusor = null;
		if (mSQLiteDBHelper != null) {
			try {
				mDBCusor = mSQLiteDBHelper.query("BrowserRecorder", null, "recycle=?", new String[] { "0" }, null, null, null);
			} catch (SQLiteReadOnlyDatabaseException e) {
			}
		}

		int count = Utils.getCursorCount(mDBCusor);

		if ((mDBCusor != null) && (count != 0)) {
			mDBCusor.moveToFirst();

			while (!mDBCusor.isAfterLast()) {
				XCloudBrowser browser = new XCloudBrowser();

				String url = mDBCusor.getString(mDBCusor.getColumnIndex("url"));
				int bookmark = mDBCusor.getInt(mDBCusor.getColumnIndex("bookmark"));

				if ((url == null) || (url.isEmpty())) {
					MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): url is null or empty");

					mDBCusor.moveToNext();
					continue;
				}

				browser.setIsBookmark(bookmark);
				browser.setUrl(url);
				browserList.add(browser);

				mDBCusor.moveToNext();
			}
		}
		if (mDBCusor != null) {
			mDBCusor.close();
		}

		return browserList;
	}

	/**
	 * The item is handed back with each progress call, together with the running row index.
	 */
	public void setCallback(TransferItem item, BackupCallback backupCallback) {
		this.mBackupCallback = backupCallback;
		this.mCurrentItem = item;
	}
}
