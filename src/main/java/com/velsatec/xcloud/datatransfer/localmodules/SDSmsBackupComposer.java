/*
 * Backs up the SMS inbox and sent box into sms/sms.vmsg as a series of VMSG blocks. init() opens
 * one cursor per URI, each sorted by date and placed on its first row. currentCursor() then walks
 * mIndex forward through them, so the file holds every inbox message in date order followed by
 * every sent message, not the two boxes merged. onStart() opens the writer only when there are
 * messages, each compose call writes one block, and onEnd() closes the writer and then the
 * cursors.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.net.Uri;

import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Backs up the inbox and sent messages into sms/sms.vmsg, one message per compose call, in the
 * VMSG text that SmsFileToDb reads back.
 */
public class SDSmsBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/SDSmsBackupComposer";
    private static final String CRLF = "\r\n";
    private static final Uri[] SMS_URIS = new Uri[] {
            Uri.parse("content://sms/inbox"),
            Uri.parse("content://sms/sent") };
    /**
     * Slot i holds the cursor for SMS_URIS[i]. A slot stays null when its query failed or returned
     * nothing.
     */
    private final Cursor[] mCursors = new Cursor[] { null, null };
    /**
     * Only moves forward. Once a box is used up it is not visited again until init() resets this
     * index.
     */
    private int mIndex = 0;
    private Writer mWriter;

    public SDSmsBackupComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        return 2;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (Cursor cursor : mCursors) {
            if (cursor != null && !cursor.isClosed()) {
                count += cursor.getCount();
            }
        }
        return count;
    }

    @Override
    public boolean init() {
        boolean result = false;
        // Succeeds if at least one of the two queries returns a cursor. A failed box is simply
        // left out.
        for (int i = 0; i < SMS_URIS.length; i++) {
            try {
                mCursors[i] = mContext.getContentResolver().query(SMS_URIS[i], null, null, null, "date ASC");
            } catch (SQLiteCantOpenDatabaseException | SecurityException e) {
                MyLogger.logI("XCloud", "sms query failed:" + e.toString());
            }
            if (mCursors[i] != null) {
                mCursors[i].moveToFirst();
                result = true;
            }
        }
        mIndex = 0;
        MyLogger.logD(CLASS_TAG, "init():" + result + " count:" + getCount());
        return result;
    }

    @Override
    public boolean isAfterLast() {
        return currentCursor() == null;
    }

    /**
     * The cursor with the next message to write, or null when all are written.
     */
    private Cursor currentCursor() {
        // Skips slots that are null, closed or used up. If the inbox is empty, moveToFirst()
        // leaves it after-last, so the first call moves mIndex to 1 and returns the sent cursor.
        while (mIndex < mCursors.length) {
            Cursor cursor = mCursors[mIndex];
            if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {
                return cursor;
            }
            mIndex++;
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getCount() > 0) {
            File dir = new File(mParentFolderPath + File.separator + "sms");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            try {
                // The file is encoded as UTF-8 whatever the platform default is, and any earlier
                // sms.vmsg is truncated. If opening fails, mWriter stays null and every compose
                // call returns false.
                mWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(new File(dir, "sms.vmsg")), "UTF-8"));
            } catch (IOException e) {
                MyLogger.logE(CLASS_TAG, "open sms.vmsg failed:" + e.toString());
            }
        }
    }

    @Override
    protected boolean implementComposeOneEntity() {
        Cursor c = currentCursor();
        if (c == null || mWriter == null) {
            return false;
        }
        String address = c.getString(c.getColumnIndex("address"));
        String body = c.getString(c.getColumnIndex("body"));
        StringBuilder sb = new StringBuilder();
        sb.append("BEGIN:VMSG").append(CRLF).append("VERSION:1.1").append(CRLF);
        sb.append("BEGIN:VCARD").append(CRLF).append("FROMTEL:").append(address == null ? "" : address).append(CRLF);
        sb.append("END:VCARD").append(CRLF).append("BEGIN:VENV").append(CRLF).append("BEGIN:VBODY").append(CRLF);
        // type 1 is written as INBOX, and any other value, such as 2, is written as SENDBOX.
        sb.append("X-BOX:").append(c.getInt(c.getColumnIndex("type")) == 1 ? "INBOX" : "SENDBOX").append(CRLF);
        // read 0 is written as UNREAD, and any other value as READ. seen and sub_id on the next
        // lines are written as raw numbers.
        sb.append("X-READ:").append(c.getInt(c.getColumnIndex("read")) == 0 ? "UNREAD" : "READ").append(CRLF);
        sb.append("X-SEEN:").append(c.getInt(c.getColumnIndex("seen"))).append(CRLF);
        sb.append("X-SIMID:").append(c.getInt(c.getColumnIndex("sub_id"))).append(CRLF);
        // Only locked == 1 is written as LOCKED. Every other value is written as UNLOCKED.
        sb.append("X-LOCKED:").append(c.getInt(c.getColumnIndex("locked")) == 1 ? "LOCKED" : "UNLOCKED").append(CRLF);
        sb.append("X-TYPE:SMS").append(CRLF);
        // The date column is written as its raw long value, with no formatting.
        sb.append("Date:").append(c.getLong(c.getColumnIndex("date"))).append(CRLF);
        // One character goes before every END:VBODY inside the text; the reader takes it away again.
        String text = (body == null ? "" : body).replace("END:VBODY", "\\END:VBODY");
        // Line breaks are normalized to CRLF. "\r\n" is turned into "\n" first so that it does not
        // become "\r\r\n", which means "a\r\nb\nc" becomes "a\r\nb\r\nc". A lone "\r" is left
        // unchanged.
        sb.append("Subject:").append(text.replace("\r\n", "\n").replace("\n", CRLF)).append(CRLF);
        sb.append("END:VBODY").append(CRLF).append("END:VENV").append(CRLF).append("END:VMSG").append(CRLF);
        // The cursor moves before the write, so a message whose write fails is not retried.
        c.moveToNext();
        try {
            // The writer is buffered, so text may reach the file only when onEnd() closes it.
            mWriter.write(sb.toString());
            return true;
        } catch (IOException e) {
            MyLogger.logE(CLASS_TAG, "write sms failed:" + e.toString());
            return false;
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mWriter != null) {
            try {
                // Closing flushes whatever is still buffered. A failure here is only logged.
                mWriter.close();
            } catch (IOException e) {
                MyLogger.logE(CLASS_TAG, "close sms.vmsg failed");
            }
            mWriter = null;
        }
        // The cursors are closed and cleared, so afterwards getCount() returns 0 and isAfterLast()
        // returns true.
        for (int i = 0; i < mCursors.length; i++) {
            if (mCursors[i] != null) {
                mCursors[i].close();
                mCursors[i] = null;
            }
        }
    }
}
