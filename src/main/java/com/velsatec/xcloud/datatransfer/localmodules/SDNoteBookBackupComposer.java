/*
 * Reads every note from the notebook provider and writes them all out at once as
 * notebook/notebook.xml. init() queries the provider and places the cursor on the first row.
 * onStart() creates the XML composer only when there are rows. Each implementComposeOneEntity()
 * call adds one note to that in-memory XML, and onEnd() finishes it, writes it in UTF-8 and closes
 * the cursor. Nothing is written until onEnd(), and no file is produced when there are no rows or
 * when startCompose() or endCompose() fails.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.modules.NoteBookXmlComposer;
import com.velsatec.xcloud.datatransfer.modules.NoteBookXmlInfo;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Backs up the notes of the notebook provider into notebook/notebook.xml, one note per compose
 * call, as NoteBookXmlComposer records.
 */
public class SDNoteBookBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/SDNoteBookBackupComposer";
    /**
     * Same authority selection as NoteBookBackupComposer: "1" means the mediatek provider.
     */
    private static final boolean notebookN_O = "1".equals(SystemProperties.get("ro.notebook_n_to_o_support"));
    private Cursor mCursor;
    private NoteBookXmlComposer mXmlComposer;

    public SDNoteBookBackupComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        return 256;
    }

    @Override
    public int getCount() {
        return (mCursor != null && !mCursor.isClosed()) ? mCursor.getCount() : 0;
    }

    @Override
    public boolean init() {
        Uri uri = Uri.parse(notebookN_O ? "content://com.mediatek.notebook.NotePad/notes"
                : "content://com.transsion.notebook.NotePad/notes");
        try {
            // A null projection returns every column, which includes the five that each compose
            // call reads by name.
            mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
        } catch (SecurityException e) {
            MyLogger.logI("XCloud", "notebook SecurityException");
        }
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
    public void onStart() {
        super.onStart();
        if (getCount() > 0) {
            mXmlComposer = new NoteBookXmlComposer();
            // If startCompose() fails, the composer is dropped. Every compose call then returns
            // false, and onEnd() writes no file.
            if (!mXmlComposer.startCompose()) {
                mXmlComposer = null;
            }
        }
    }

    @Override
    protected boolean implementComposeOneEntity() {
        if (isAfterLast() || mXmlComposer == null) {
            return false;
        }
        NoteBookXmlInfo info = new NoteBookXmlInfo(
                mCursor.getString(mCursor.getColumnIndex("title")),
                mCursor.getString(mCursor.getColumnIndex("note")),
                mCursor.getString(mCursor.getColumnIndex("created")),
                mCursor.getString(mCursor.getColumnIndex("modified")),
                mCursor.getString(mCursor.getColumnIndex("notegroup")));
        // The cursor moves before the record is added, so a note that addOneMmsRecord() rejects is
        // skipped rather than tried again.
        mCursor.moveToNext();
        return mXmlComposer.addOneMmsRecord(info);
    }

    @Override
    public void onEnd() {
        super.onEnd();
        // The file is written only when the document was started and endCompose() succeeds.
        if (mXmlComposer != null && mXmlComposer.endCompose()) {
            File dir = new File(mParentFolderPath + File.separator + "notebook");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = null;
            try {
                // FileOutputStream replaces any earlier notebook.xml, so the file holds only the
                // notes from this run.
                out = new FileOutputStream(new File(dir, "notebook.xml"));
                out.write(mXmlComposer.getXmlInfo().getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                MyLogger.logE(CLASS_TAG, "write notebook.xml failed:" + e.toString());
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        MyLogger.logE(CLASS_TAG, "close notebook.xml failed");
                    }
                }
            }
        }
        // Cleared whether or not the write succeeded, so a second onEnd() does not write the file
        // again.
        mXmlComposer = null;
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
    }
}
