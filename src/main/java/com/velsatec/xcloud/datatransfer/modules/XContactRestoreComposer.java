package com.velsatec.xcloud.datatransfer.modules;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.XContactsDatabaseHelper;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.RestoreCallback;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.XCloudContact;
import com.velsatec.xcloud.presenter.XContactsFileToDb;

import java.io.File;
import java.util.ArrayList;

/**
 * Restores the contacts of the cloud DB (raw_contacts and data of xcloud_contacts.db) into the
 * device contacts, the inverse of XContactBackupComposer. A cloud contact whose name and phone
 * numbers match a device contact is skipped, so a restore never doubles a contact. Like the
 * backup, one compose call does the whole job and reports progress through the callback.
 */
public class XContactRestoreComposer extends Composer {
    private static final String CLASS_TAG = "DataTransfer/XContactRestoreComposer";
    private SQLiteDatabase mDB;
    private Cursor mCloudCursor;
    private ArrayList<XCloudContact> mLocalContactList = new ArrayList<XCloudContact>();
    private RestoreCallback mRestoreCallback = null;
    private TransferItem mCurrentItem = null;
    private boolean mRestoreOver = false;

    public XContactRestoreComposer(Context context) {
        super(context);
    }

    @Override
    public int getModuleType() {
        return 1;
    }

    @Override
    public int getCount() {
        return Math.max(Utils.getCursorCount(mCloudCursor), 0);
    }

    public void setCallback(TransferItem item, RestoreCallback callback) {
        mRestoreCallback = callback;
        mCurrentItem = item;
    }

    @Override
    public boolean init() {
        DatabaseContext dbContext = new DatabaseContext(mContext, Utils.getContactsBackupDbPath(mContext));
        XContactsDatabaseHelper helper = new XContactsDatabaseHelper(dbContext);
        try {
            mDB = helper.getWritableDatabase();
        } catch (SQLiteDatabaseLockedException e) {
            return false;
        }
        // an old-format contacts file is merged into the cloud DB first
        File oldContactFile = new File(Utils.getFilePath(mContext, "contacts_old"));
        if (oldContactFile.exists() && oldContactFile.length() > 0) {
            XContactsFileToDb.fileToDb(mContext, oldContactFile);
        }
        mCloudCursor = mDB.query("raw_contacts", null, null, null, null, null, null);
        mLocalContactList = getLocalContactList();
        mRestoreOver = false;
        MyLogger.logD(CLASS_TAG, "init() cloud count:" + getCount());
        return true;
    }

    @Override
    public boolean isAfterLast() {
        return mRestoreOver || mCloudCursor == null || mCloudCursor.getCount() == 0;
    }

    @Override
    protected boolean implementComposeOneEntity() {
        int process = 0;
        mCloudCursor.moveToFirst();
        while (!mCloudCursor.isAfterLast() && !XCloudApplications.mIsCancel) {
            String rawId = mCloudCursor.getString(mCloudCursor.getColumnIndex(RawContacts._ID));
            String name = mCloudCursor.getString(mCloudCursor.getColumnIndex("display_name"));
            String phoneNum = mCloudCursor.getString(mCloudCursor.getColumnIndex("phone_number"));
            if (!existsOnDevice(name, phoneNum)) {
                restoreOneContact(rawId);
            }
            if (mRestoreCallback != null) {
                mRestoreCallback.restoreProcess(mCurrentItem, process++);
            }
            mCloudCursor.moveToNext();
        }
        mRestoreOver = true;
        return true;
    }

    private boolean existsOnDevice(String name, String phoneNum) {
        for (XCloudContact contact : mLocalContactList) {
            if (TextUtils.equals(name, contact.getName())
                    && TextUtils.equals(TextUtils.isEmpty(phoneNum) ? "" : phoneNum, contact.getPhoneNum())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inserts one raw contact and its cloud data rows in one batch; the mimetype string comes
     * back from the stored mimetype_id through Utils.getMimeType.
     */
    private void restoreOneContact(String rawId) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_NAME, null)
                .withValue(RawContacts.ACCOUNT_TYPE, null).build());
        Cursor data = mDB.query("data", null, Data.RAW_CONTACT_ID + "=?", new String[] {rawId},
                null, null, null);
        while (data.moveToNext()) {
            String mimeType = Utils.getMimeType(data.getInt(data.getColumnIndex("mimetype_id")));
            if (mimeType == null) {
                continue;
            }
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, mimeType)
                    .withValue(Data.IS_PRIMARY, data.getInt(data.getColumnIndex(Data.IS_PRIMARY)))
                    .withValue(Data.IS_SUPER_PRIMARY, data.getInt(data.getColumnIndex(Data.IS_SUPER_PRIMARY)));
            for (int i = 1; i <= 13; i++) {
                builder.withValue("data" + i, data.getString(data.getColumnIndex("data" + i)));
            }
            builder.withValue(Data.DATA15, data.getBlob(data.getColumnIndex(Data.DATA15)));
            ops.add(builder.build());
        }
        data.close();
        try {
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            MyLogger.logE(CLASS_TAG, "restore contact " + rawId + " failed:" + e.toString());
        }
    }

    /**
     * Name and joined phone numbers of every device contact, as the backup stores them.
     */
    private ArrayList<XCloudContact> getLocalContactList() {
        ArrayList<XCloudContact> list = new ArrayList<XCloudContact>();
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);
        } catch (SQLiteCantOpenDatabaseException | SecurityException e) {
            MyLogger.logD(CLASS_TAG, "contact query failed:" + e.toString());
        }
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            XCloudContact contact = new XCloudContact();
            contact.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
            contact.setPhoneNum(Utils.getLocalPhoneNumber(mContext,
                    cursor.getInt(cursor.getColumnIndex(Contacts._ID))));
            list.add(contact);
        }
        cursor.close();
        return list;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        if (mCloudCursor != null) {
            mCloudCursor.close();
            mCloudCursor = null;
        }
        if (mDB != null) {
            mDB.close();
            mDB = null;
        }
        mRestoreCallback = null;
        mCurrentItem = null;
        mRestoreOver = false;
    }
}
