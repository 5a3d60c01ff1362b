/*
 * Exports every contact as vCard text into one file, contact.vcf, inside a "contact" folder under
 * mParentFolderPath. init builds a VCardComposer with no selection and records how many entries it
 * will produce. onStart reads that count, so init must run first, and opens the output file only
 * when the count is above zero. Each implementComposeOneEntity call appends one entry to the
 * stream. onEnd then terminates the composer and flushes and closes the file.
 */
package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;

import com.velsatec.vcard.VCardComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDContactBackupComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/SDContactBackupComposer";
    public static final String INDICATE_PHONE_SIM = "indicate_phone_or_sim_contact";
    /**
     * Null after a failed init or after onEnd; isAfterLast then reports true and no entries are
     * written.
     */
    private VCardComposer mVCardComposer;
    /**
     * Set by init from the composer's own count; stays zero if init fails, which makes onStart
     * skip creating the file.
     */
    private int mCount;
    /**
     * Opened in onStart only when there is something to export; while it is null,
     * implementComposeOneEntity returns false without writing.
     */
    FileOutputStream mOutStream;

    public SDContactBackupComposer(Context c) {
        super(c);
    }

    @Override
    public int getModuleType() {
        return 1;
    }

    @Override
    public int getCount() {
        MyLogger.logD(CLASS_TAG, "getCount():" + mCount);
        return mCount;
    }

    @Override
    public boolean init() {
        boolean flag = true;
        mCount = 0;
        mVCardComposer = new VCardComposer(mContext, -1073741824, true);
        String dir = getCondition();
        MyLogger.logI("XCloud", "condition:" + dir);
        // getCondition returns null, so no selection is applied; on failure the composer is
        // dropped so later calls see no entries.
        if (mVCardComposer.init(dir, null)) {
            mCount = mVCardComposer.getCount();
        } else {
            mVCardComposer = null;
            flag = false;
        }
        MyLogger.logD(CLASS_TAG, "init():" + flag + ",count:" + mCount);
        return flag;
    }

    @Override
    public boolean isAfterLast() {
        // Defaults to true so that a missing composer ends iteration at once instead of throwing.
        boolean isAfterLast = true;
        if (mVCardComposer != null) {
            isAfterLast = mVCardComposer.isAfterLast();
        }
        MyLogger.logD(CLASS_TAG, "isAfterLast():" + isAfterLast);
        return isAfterLast;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        String data;
        boolean result = false;
        if (mVCardComposer != null && !mVCardComposer.isAfterLast()) {
            data = mVCardComposer.createOneEntry();
            // A null or empty entry, or no open stream, leaves result false; an IOException is
            // passed to mReporter when one is set.
            if (data != null && data.length() > 0 && mOutStream != null) {
                try {
                    // getBytes uses the platform default charset.
                    byte[] vcardString = data.getBytes();
                    mOutStream.write(vcardString, 0, vcardString.length);
                    result = true;
                } catch (IOException e) {
                    if (mReporter != null) {
                        mReporter.onErr(e);
                    }
                } catch (Exception e) {
                    MyLogger.logD(CLASS_TAG, "Exception");
                }
            }
        }
        MyLogger.logD(CLASS_TAG, "add result:" + result);
        return result;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // With zero contacts neither the folder nor the file is created; for example
        // mParentFolderPath "/sdcard/backup" yields "/sdcard/backup/contact/contact.vcf".
        if (getCount() > 0) {
            StringBuilder fileDir = new StringBuilder(mParentFolderPath)
                    .append(File.separator).append("contact");
            File file = new File(fileDir.toString());
            if (!file.exists()) {
                // The mkdirs result is not checked; if the folder is missing, the FileOutputStream
                // constructor throws and mOutStream stays null.
                file.mkdirs();
            }
            fileDir.append(File.separator).append("contact.vcf");
            String path = fileDir.toString();
            try {
                // Opening this way replaces any existing contact.vcf rather than appending to it.
                mOutStream = new FileOutputStream(path);
            } catch (IOException e) {
                mOutStream = null;
            } catch (Exception e) {
                MyLogger.logD(CLASS_TAG, "Exception");
            }
        }
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mVCardComposer != null) {
            // Setting the field to null after terminate makes a later isAfterLast return true.
            mVCardComposer.terminate();
            mVCardComposer = null;
        }
        if (mOutStream != null) {
            try {
                // Flushed before close so buffered bytes reach the file.
                mOutStream.flush();
                mOutStream.close();
            } catch (IOException e) {
                MyLogger.logD(CLASS_TAG, "IOException");
            } catch (Exception e) {
                MyLogger.logD(CLASS_TAG, "Exception");
            }
        }
    }

    // No selection: all contacts are exported.
    private String getCondition() {
        String result = null;
        return result;
    }
}
