/*
 * Restores browser bookmarks from a backup. init opens the backup database, loads
 * bookmark/bookmark.bmk into it when that file has content, and opens a cursor on its
 * BrowserRecorder rows with recycle "0". Each compose call copies the current row, advances, and
 * inserts it into the browser provider unless the same url and bookmark flag are already there.
 * init must run before any compose call, and onEnd releases the cursor and the database.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.velsatec.provider.BrowserDatabaseHelper;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.presenter.BrowserFileToDb;

import java.io.File;

/**
 * Restores the live BrowserRecorder rows (recycle=0) into the browser's bookmarks, one row per
 * compose call. A row whose url and bookmark flag are already in the browser is skipped.
 */
public class BookmarkRestoreComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/BookmarkRestoreComposer";
    /**
     * The bookmarks table of the system browser provider.
     */
    public static final Uri BROWSER_BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private SQLiteDatabase mDB;
    private Cursor mCursor;

    public BookmarkRestoreComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        // Same value as ModuleType.TYPE_CALENDAR's neighbour TYPE_BOOKMARK, whose folder name
        // "bookmark" is the one init reads the backup file from.
        return 512;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = Utils.getCursorCount(mCursor);
        }
        return count;
    }

    @Override
    public boolean init() {
        DatabaseContext dbContext = new DatabaseContext(mContext, Utils.getBookmarkBackupDbPath(mContext));
        mDB = new BrowserDatabaseHelper(dbContext).getReadableDatabase();
        File backupFile = new File(mParentFolderPath + File.separator + "bookmark" + File.separator + "bookmark.bmk");
        // A missing or zero-length backup file is skipped, so the query below then sees only what
        // the backup database already held.
        if (backupFile.exists() && backupFile.length() > 0) {
            BrowserFileToDb.fileToDb(mContext, mDB, backupFile);
        }
        // recycle is compared with the string "0"; rows with any other value are left out of the
        // restore.
        mCursor = mDB.query("BrowserRecorder", null, "recycle=?", new String[] {"0"}, null, null, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        MyLogger.logD(CLASS_TAG, "init() count:" + getCount());
        return mCursor != null;
    }

    @Override
    public boolean isAfterLast() {
        return mCursor == null || mCursor.isAfterLast();
    }

    @Override
    protected boolean implementComposeOneEntity() {
        if (isAfterLast()) {
            return false;
        }
        String url = mCursor.getString(mCursor.getColumnIndex("url"));
        int bookmark = mCursor.getInt(mCursor.getColumnIndex("bookmark"));
        ContentValues values = new ContentValues();
        values.put("title", mCursor.getString(mCursor.getColumnIndex("title")));
        values.put("url", url);
        values.put("bookmark", bookmark);
        values.put("visits", mCursor.getInt(mCursor.getColumnIndex("visits")));
        values.put("date", mCursor.getLong(mCursor.getColumnIndex("date")));
        // Advancing before the insert means a row whose insert fails is still passed over, so the
        // driver's loop keeps moving.
        mCursor.moveToNext();
        boolean result = true;
        Cursor local = null;
        try {
            // Duplicates match on both columns: a url stored with bookmark 1 does not block the
            // same url with bookmark 0. bookmark goes in as text, so 1 becomes "1".
            local = mContext.getContentResolver().query(BROWSER_BOOKMARKS_URI, null,
                    "url=? AND bookmark=?", new String[] {url, String.valueOf(bookmark)}, null);
            // A null cursor from the provider is treated like no match, so the row is inserted.
            if (local == null || local.getCount() == 0) {
                mContext.getContentResolver().insert(BROWSER_BOOKMARKS_URI, values);
            }
        } catch (SQLiteCantOpenDatabaseException | SecurityException | IllegalArgumentException e) {
            MyLogger.logI("XCloud", "bookmark restore failed:" + e.toString());
            // false makes Composer count this row as failed and report the module as not all
            // successful at onEnd.
            result = false;
        } finally {
            if (local != null) {
                local.close();
            }
        }
        return result;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The cursor is closed before its database; nulling both makes a second onEnd do nothing
        // here.
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
    }
}
