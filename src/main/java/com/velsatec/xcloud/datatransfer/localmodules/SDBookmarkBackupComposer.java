/*
 * Backs up browser bookmarks into a text file. init queries the bookmark provider into a cursor
 * and moves it to the first row. onStart, if that cursor has rows, creates
 * <parent>/bookmark/bookmark.bmk and opens a buffered writer on it. Each implementComposeOneEntity
 * call reads the current row, advances the cursor, and appends one block. onEnd closes the cursor
 * and flushes and closes the writer. The cursor and writer are shared state, so nothing is written
 * unless init and then onStart have run before composing.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;

import com.velsatec.xcloud.datatransfer.modules.BookmarkRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class SDBookmarkBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/BookmarkBackupComposer";
    Writer mWriter = null;
    private Cursor mCursor;
    private File mFolderFile;

    public SDBookmarkBackupComposer(Context context) {
        super(context);
    }

    public int getModuleType() {
        return 512;
    }

    /**
     * Returns the cursor's row count, and also rewinds the cursor to its first row. A call made
     * partway through composing would restart the entity sequence.
     */
    public int getCount() {
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = mCursor.getCount();
            mCursor.moveToFirst();
            String title = null;
            MyLogger.logD(CLASS_TAG, "getCount() count = " + count + " title:" + title);
        }
        return count;
    }

    /**
     * A null cursor counts as exhausted, so a failed init, or a call after onEnd, ends iteration
     * at once.
     */
    public boolean isAfterLast() {
        if (mCursor != null) {
            MyLogger.logD(CLASS_TAG, "isAfterLast():" + mCursor.isAfterLast());
            return mCursor.isAfterLast();
        }
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + true);
        return true;
    }

    @Override
    public boolean init() {
        boolean success = true;
        if (mContext != null) {
            try {
                // If the query throws, the exception is logged and mCursor stays null, so init
                // returns false.
                mCursor = mContext.getContentResolver().query(BookmarkRestoreComposer.BROWSER_BOOKMARKS_URI,
                        null, null, null, null);
            } catch (SQLiteCantOpenDatabaseException | SecurityException e) {
                MyLogger.logI("XCloud", "bookmark query failed:" + e.toString());
            }
        }
        if (mCursor != null) {
            MyLogger.logD(CLASS_TAG, "bookmark count:" + mCursor.getCount());
            mCursor.moveToFirst();
        } else {
            success = false;
            MyLogger.logD(CLASS_TAG, "bookmark is empty");
        }
        MyLogger.logD(CLASS_TAG, "init():" + success);
        return success;
    }

    private static final String TAG_BOOKMARK = "BOOKMARK=";
    private static final String TAG_TITLE = "TITLE=";
    private static final String TAG_URL = "URL=";
    private static final String TAG_VISITS = "visits=";
    private static final String TAG_DATE = "date=";

    /**
     * Writes one BEGIN:BOOKMARK…END:BOOKMARK block for the current row. A row without url (a
     * folder) is skipped. Returns false when the cursor is exhausted, there is no writer, or the
     * write throws.
     */
    protected boolean implementComposeOneEntity() {
        if (mCursor == null || mCursor.isAfterLast()) {
            return false;
        }
        int id = mCursor.getInt(mCursor.getColumnIndex("_id"));
        String title = mCursor.getString(mCursor.getColumnIndex("title"));
        String url = mCursor.getString(mCursor.getColumnIndex("url"));
        MyLogger.logD(CLASS_TAG, "implementComposeOneEntity:" + "title-" + title + ", url-" + url);
        // The cursor advances before the url check so that skipped rows still make progress.
        // Returning true for a skipped row lets the caller keep going instead of treating the row
        // as a failure.
        mCursor.moveToNext();
        if (url == null || url.isEmpty()) {
            MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): url is null or empty");
            return true;
        }
        // Fall back to the id when the title is missing or contains characters not allowed in file names
        if (title == null || title.isEmpty() || !title.matches("[^/\\\\<>*?:\"|]+")) {
            MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): title is null or empty, use id:" + id);
            // For example, the title "News: today" with id 7 fails the pattern because of the
            // colon, so "7" is written as the title.
            title = String.valueOf(id);
        }
        StringBuffer vBookmark = new StringBuffer("");
        vBookmark.append("BEGIN:BOOKMARK\n");
        vBookmark.append(TAG_TITLE + title + "\n");
        vBookmark.append(TAG_URL + url + "\n");
        // The bookmark, visits and date fields are always written as the constant 0, not taken
        // from the row.
        vBookmark.append(TAG_BOOKMARK + 0 + "\n");
        vBookmark.append(TAG_VISITS + 0 + "\n");
        vBookmark.append(TAG_DATE + 0 + "\n");
        vBookmark.append("END:BOOKMARK\n");

        MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): content:" + vBookmark.toString());
        try {
            if (mWriter == null) {
                MyLogger.logD(CLASS_TAG, "implementComposeOneEntity(): mWriter is null");
                return false;
            } else {
                mWriter.write(vBookmark.toString());
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            MyLogger.logE(CLASS_TAG, "calllogbackup write error:" + e.toString());
        }
        return false;
    }

    @Override
    public final void onStart() {
        super.onStart();

        if (mCursor == null) {

        } else if (getCount() > 0) {
            // mParentFolderPath is inherited from Composer. Missing directories are created first
            // so the file can be made inside them.
            mFolderFile = new File(mParentFolderPath + File.separator + "bookmark");
            if (!mFolderFile.exists()) {
                mFolderFile.mkdirs();
            }
            File file = new File(mFolderFile.getAbsolutePath() + File.separator + "bookmark.bmk");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                    MyLogger.logE(CLASS_TAG, "onStart():create file failed");
                }
            }
            try {
                // FileOutputStream without an append flag truncates any existing backup file. The
                // writer uses the platform default charset. If opening fails, mWriter stays null
                // and every compose call returns false.
                mWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
            } catch (Exception e) {
                MyLogger.logE(CLASS_TAG, "new BufferedWriter failed");
            }
        }

    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mCursor != null) {
            mCursor.close();
            // Clearing the field makes isAfterLast report true and makes implementComposeOneEntity
            // return false afterwards.
            mCursor = null;
        }
        try {
            if (mWriter != null) {
                MyLogger.logE(CLASS_TAG, "mWriter.close()");
                try {
                    // Buffered content reaches the file only on flush. Because close sits in
                    // finally, the file is closed even when flush throws, and either failure is
                    // only logged.
                    mWriter.flush();
                } finally {
                    mWriter.close();
                }
            }
        } catch (Exception e) {
            MyLogger.logE(CLASS_TAG, "mWriter.close() failed");
        }
        MyLogger.logD(CLASS_TAG, "onEnd");
    }

}
