/*
 * Copies the notes from a notes content provider into a local SQLite table, NotebookRecorder,
 * whose database path comes from Utils. init opens that database, queries the provider (one of two
 * URIs, chosen by a system property) and loads two title/note snapshots: the provider's notes and
 * the stored rows with recycle=0. implementComposeOneEntity compares the snapshots. If they match,
 * it writes nothing; otherwise it flags every stored row recycle=1, upserts each provider note by
 * its title+note text, then deletes the rows still flagged. Call init before
 * implementComposeOneEntity and onEnd last; setCallback, if used, adds per-note progress reports.
 */
package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.os.SystemProperties;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.NotebookDatabaseHelper;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.BackupCallback;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudNotebook;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import libcore.io.IoUtils;

public class NoteBookBackupComposer extends Composer {
    private final static String CLASS_TAG = "DataTransfer/NoteBookBackupComposer";
    private static final String COLUMN_NAME_ID = "_id";
    private static final String COLUMN_NAME_TITLE = "title";
    private static final String COLUMN_NAME_NOTE = "note";
    private static final String COLUMN_NAME_CREATED = "created";
    private static final String COLUMN_NAME_MODIFIED = "modified";
    private static final String COLUMN_NAME_GROUP = "notegroup";
    private DatabaseContext mDBContext;
    private SQLiteDatabase mDatabase;
    private NotebookDatabaseHelper mHelper;
    private Cursor mCursor;
    /**
     * Read once when the class loads; only the value "1" selects the first provider URI, here and
     * in getLocalNotebookList.
     */
    private static final boolean notebookN_O = "1".equals(SystemProperties.get(
            "ro.notebook_n_to_o_support"));
    private Uri uri;
    /**
     * One timestamp, taken per writing pass, stored on every row written in that pass.
     */
    private long updated;
    /**
     * Hidden argument to backupOneEntry: the compose loop sets it to the current note's title+note
     * before each call.
     */
    private String sysCon;
    private String myCon;
    private ArrayList<NoteBookXmlInfo> mRecordList;
    /**
     * Both snapshots are filled by init, read by implementComposeOneEntity and nulled by onEnd, so
     * composing needs a fresh init after onEnd.
     */
    private ArrayList<XCloudNotebook> mCloudNotebookList = null;
    private ArrayList<XCloudNotebook> mLocalNotebookList = null;
    private BackupCallback mBackupCallback = null;
    private TransferItem mCurrentItem = null;

    public NoteBookBackupComposer(Context context) {
        super(context);
    }

    @Override
    public final boolean init() {
        boolean result = false;
        mDBContext = new DatabaseContext(mContext,
                Utils.getNotebookBackupDbPath(mContext));
        mHelper = new NotebookDatabaseHelper(mDBContext);
        if (mHelper != null) {
            mDatabase = mHelper.getReadableDatabase();
        }
        try {
            if (notebookN_O) {
                uri = Uri
                        .parse("content://com.mediatek.notebook.NotePad/notes");
            } else {
                uri = Uri
                        .parse("content://com.transsion.notebook.NotePad/notes");
            }
            // On SecurityException mCursor stays null and init returns false, but both snapshots
            // are still loaded below.
            mCursor = mContext.getContentResolver().query(uri, null, null,
                    null, null);
        } catch (SecurityException e) {
            MyLogger.logI("XCloud", "notebook SecurityException");
            result = false;
        }
        if (mCursor != null) {
            // Puts the cursor on row 0 for the compose loop; on an empty cursor this leaves
            // isAfterLast true, so the loop body never runs.
            mCursor.moveToFirst();
            result = true;
        }
        // Only rows left with recycle=0 by the last finished pass count as already backed up.
        mCloudNotebookList = getCloudNotebookList(mDatabase);
        mLocalNotebookList = getLocalNotebookList(mContext);
        return result;
    }

    @Override
    public final int getModuleType() {
        return 256;
    }

    @Override
    public final int getCount() {
        int count = 0;
        if (mCursor != null && !mCursor.isClosed()) {
            count = Utils.getCursorCount(mCursor);
        }
        MyLogger.logD(CLASS_TAG, "getCount():" + count);
        return count;
    }

    @Override
    public final boolean isAfterLast() {
        boolean result = true;
        // With no cursor this reports true, so a caller looping until after-last stops at once.
        if (mCursor != null)
            result = mCursor.isAfterLast();
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + result);
        return result;
    }

    /**
     * Matching uses title+note concatenation, and each local note must match a distinct cloud
     * note. With equal sizes, local [A, A] and cloud [A, B] therefore count as different.
     */
    @Override
    public final boolean implementComposeOneEntity() {
        boolean isallsame = true;
        MyLogger.logI("XCloud", "mLocalNotebookList size:" + mLocalNotebookList.size()+"mCloudNotebookList size:"+mCloudNotebookList.size());
		// Unequal sizes decide "different" without comparing any text; two empty lists count as
		// the same.
		if (mLocalNotebookList.size() == mCloudNotebookList.size()) {
            // A copy, so consuming matched cloud entries leaves mCloudNotebookList untouched.
            ArrayList<XCloudNotebook> unmatched = new ArrayList<XCloudNotebook>(mCloudNotebookList);
			for (XCloudNotebook notebook1 : mLocalNotebookList ) {
                // Concatenation turns a null title or note into the text "null", and "ab"+""
                // equals "a"+"b", so both cases compare equal.
                String con1 = notebook1.getTitle() + notebook1.getContent();
                boolean IsSame = false;
                for (XCloudNotebook notebook2 : unmatched) {
                    String con2 = notebook2.getTitle() + notebook2.getContent();
                    if (con1.equals(con2)) {
                        IsSame = true;
                        // The break right after remove means the loop never advances over the
                        // changed list.
                        unmatched.remove(notebook2);
                        break;
                    } else {
                        continue;
                    }
                }
                if (!IsSame) {
                    isallsame = false;
                    break;
                }
            }
		}else{
            isallsame = false;
        }
        MyLogger.logI("XCloud", "notebook isallsame:" + isallsame);
        if (isallsame&&mCursor != null) {
            // Parks the cursor past the end so isAfterLast reports the backup finished with
            // nothing written; on an empty cursor moveToLast goes to -1 and moveToNext to 0, which
            // is also after-last.
            mCursor.moveToLast();
            mCursor.moveToNext();
        } else {
            updated = System.currentTimeMillis();
            ContentValues values0 = new ContentValues();
            // Flags every stored row; backupOneEntry resets recycle to 0 on each row it matches,
            // so only rows with no matching provider note stay flagged.
            values0.put("recycle", 1);
            if (mDatabase != null) {
                try {
                    mDatabase.update("NotebookRecorder", values0, null, null);
                } catch (SQLiteReadOnlyDatabaseException e) {
                }
            }
            // Progress index, advanced only while a callback is set, so reports run 0, 1, 2 in
            // note order.
            int i = 0;
            if (mCursor != null) {
                while (!mCursor.isAfterLast()) {
                    // After a cancel, stored rows not yet revisited still carry recycle=1.
                    if (XCloudApplications.mIsCancel)
                        break;
                    ContentValues values = new ContentValues();
                    final String title = mCursor.getString(mCursor
                            .getColumnIndex(COLUMN_NAME_TITLE));
                    final String note = mCursor.getString(mCursor
                            .getColumnIndex(COLUMN_NAME_NOTE));
                    final String created = mCursor.getString(mCursor
                            .getColumnIndex(COLUMN_NAME_CREATED));
                    final long modified = mCursor.getLong(mCursor
                            .getColumnIndex(COLUMN_NAME_MODIFIED));
                    final int group = mCursor.getInt(mCursor
                            .getColumnIndex(COLUMN_NAME_GROUP));
                    // backupOneEntry matches against this value, so it must be set before that
                    // call.
                    sysCon = title + note;
                    values.put("title", title);
                    values.put("note", note);
                    values.put("created", created);
                    values.put("modified", modified);
                    values.put("notegroup", group);
                    values.put("updated", updated);
                    values.put("recycle", 0);
                    // Two provider notes with the same title+note match the same first stored row,
                    // so both update it and the table keeps one row for them.
                    backupOneEntry(values);
                    if (mBackupCallback != null) {
                        mBackupCallback.backupProcess(mCurrentItem, i);
                        i++;
                    }
                    mCursor.moveToNext();
                }
                // Only a cancel exits the loop early; moving past the end then makes isAfterLast
                // report the backup finished.
                if (!mCursor.isAfterLast()) {
                    mCursor.moveToLast();
                    mCursor.moveToNext();
                }
            }
            // Removes every row not seen in this pass, meaning those still flagged 1. A cancelled
            // pass has not seen every note, so it removes nothing.
            String where = "recycle" + "=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = "1";
            if (!XCloudApplications.mIsCancel) {
                mDatabase.delete("NotebookRecorder", where, whereArgs);
            }
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onEnd() {
        // Releases the provider cursor and the helper; the cleared snapshots force a new init
        // before another compose.
        super.onEnd();
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
        mDatabase = null;
        mCloudNotebookList = null;
        mLocalNotebookList = null;
    }

    private void backupOneEntry(ContentValues values) {
        // Scans the whole table for each note, updating the first row whose title+note equals
        // sysCon and otherwise inserting a new row. If the query fails, the note is neither
        // updated nor inserted.
        Cursor cursor = null;
        if (mDatabase != null) {
            try {
                cursor = mDatabase.query("NotebookRecorder",
                        null,
                        null, null, null,
                        null, null);
            } catch (SQLiteReadOnlyDatabaseException e) {
            } catch (SecurityException e) {
            }
        }
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                myCon = cursor.getString(cursor
                        .getColumnIndex("title"))
                        + cursor.getString(cursor
                        .getColumnIndex("note"));
                if (myCon.equals(sysCon)) {
                    String where = "_id" + " = ?";
                    String[] whereArgs = new String[1];
                    // The key is the matched row's _id, so only that one row is rewritten even
                    // when several stored rows share the text.
                    whereArgs[0] = String.valueOf(cursor
                            .getInt(cursor
                                    .getColumnIndex("_id")));
                    if (mDatabase != null) {
                        try {
                            mDatabase.update("NotebookRecorder",
                                    values, where,
                                    whereArgs);
                        } catch (SQLiteReadOnlyDatabaseException e) {
                        }
                    }
                    break;
                }
                cursor.moveToNext();
            }
            // The break leaves the cursor on the matching row, so after-last here means no row
            // matched.
            if (cursor.isAfterLast()) {
                // New rows carry the same type value that getModuleType returns.
                values.put("type", 256);
                if (mDatabase != null) {
                    try {
                        mDatabase.insert("NotebookRecorder", null, values);
                    } catch (SQLiteReadOnlyDatabaseException e) {
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }

        }
    }

    private String readFileContent(String path) {
        // Reads the whole file into memory in 512-byte chunks and decodes it with the platform
        // default charset. If opening fails, out is never created and null is returned; if a later
        // read fails, the bytes read so far are returned.
        String result = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
        }
        if (out != null)
            result = out.toString();
        return result;
    }

    // use for read local notebook
    public static ArrayList<XCloudNotebook> getLocalNotebookList(Context ct) {
        // Queries the same provider URI init uses and keeps only title and note; any exception
        // during the query yields an empty list.
        ArrayList<XCloudNotebook> list = new ArrayList<XCloudNotebook>();
        Cursor localCursor = null;
        try {
            if (notebookN_O) {
                localCursor = ct
                        .getContentResolver()
                        .query(Uri
                                        .parse("content://com.mediatek.notebook.NotePad/notes"),
                                null, null, null, null);
            } else {
                localCursor = ct
                        .getContentResolver()
                        .query(Uri
                                        .parse("content://com.transsion.notebook.NotePad/notes"),
                                null, null, null, null);
            }
        } catch (SecurityException e) {
            MyLogger.logI("XCloud",
                    "notebook SecurityException");
        } catch (Exception e) {
        }
        if (localCursor != null)
            localCursor.moveToFirst();
        int count = Utils.getCursorCount(localCursor);
        if (localCursor != null && count != 0) {
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
                XCloudNotebook mSystemNotebook = new XCloudNotebook();
                String title = localCursor.getString(localCursor
                        .getColumnIndex("title"));
                String note = localCursor.getString(localCursor
                        .getColumnIndex("note"));
                mSystemNotebook.setTitle(title);
                mSystemNotebook.setContent(note);
                list.add(mSystemNotebook);
                localCursor.moveToNext();
            }
        }
        if (localCursor != null) {
            localCursor.close();
        }
        return list;
    }

    public static ArrayList<XCloudNotebook> getCloudNotebookList(SQLiteDatabase database) {
        // Reads only the rows with recycle=0; a null database or a failed query yields an empty
        // list.
        ArrayList<XCloudNotebook> list = new ArrayList<XCloudNotebook>();
        Cursor localCursor = null;
        if (database != null) {
            try {
                localCursor = database.query("NotebookRecorder", null,
                        "recycle" + "=?", new String[]{"0"},
                        null, null, null);
            } catch (SQLiteReadOnlyDatabaseException e) {
            } catch (SecurityException e) {
            }


        }
        int count = Utils.getCursorCount(localCursor);
        if (localCursor != null && count != 0) {
            localCursor.moveToFirst();
            while (!localCursor.isAfterLast()) {
                XCloudNotebook mSystemNotebook = new XCloudNotebook();
                String title = localCursor.getString(localCursor
                        .getColumnIndex("title"));
                String note = localCursor.getString(localCursor
                        .getColumnIndex("note"));
                mSystemNotebook.setContent(note);
                mSystemNotebook.setTitle(title);
                list.add(mSystemNotebook);
                localCursor.moveToNext();
            }
        }
        if (localCursor != null) {
            localCursor.close();
        }
        return list;
    }

    public void setCallback(TransferItem item, BackupCallback callback) {
        // The item is passed back unchanged with each progress call from
        // implementComposeOneEntity.
        mBackupCallback = callback;
        mCurrentItem = item;
    }
}
