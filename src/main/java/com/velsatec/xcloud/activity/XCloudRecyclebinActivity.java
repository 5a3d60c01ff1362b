/*
 * Shows the three recycle bins of the local backups (contacts, messages and call logs) and lets
 * the user restore ticked items into the system providers or clear every bin. onCreate builds the
 * group headers, opens the three backup databases and starts initTask, which fills listChild in
 * contact, SMS, call-log order so that each list's index equals its GROUP_ constant. Ticked rows
 * are kept in mPositionList as group/child pairs. Restoring reads items through those pairs,
 * writes them to the providers, trims the lists and then uploads the refreshed backups. Clearing
 * first copies each non-empty type's file to a "_temp" sibling, deletes the bin rows, uploads, and
 * marks the type pending in clearResultList. onUploadResult waits for every pending type, then
 * deletes the copies or copies failed types back. mUiHandler shows and removes the progress dialog
 * for code on any thread.
 */
package com.velsatec.xcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.provider.CalllogDatabaseHelper;
import com.velsatec.provider.DatabaseContext;
import com.velsatec.provider.SmsDatabaseHelper;
import com.velsatec.provider.XContactsDatabaseHelper;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.adapter.RecyclebinAdapter;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.SDCardReceiver;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.GroupAndChildPostion;
import com.velsatec.xcloud.model.RecycleBinGroup;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.UploadFile;
import com.velsatec.xcloud.model.XCloudCalllog;
import com.velsatec.xcloud.model.XCloudContact;
import com.velsatec.xcloud.model.XCloudSms;
import com.velsatec.xcloud.view.XuiDialog;
import com.transsion.tudcui.TUDC;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Locale;

public class XCloudRecyclebinActivity extends BaseActivity
        implements View.OnClickListener, ExpandableListView.OnChildClickListener,
        UploadFile.UploadFileListener {

    /**
     * Message codes for mUiHandler; a MSG_SHOW_DIALOG message carries the string resource id of
     * the dialog text in arg1.
     */
    private static final int MSG_SHOW_DIALOG = 1;
    private static final int MSG_REMOVE_DIALOG = 2;
    /**
     * True when the system property ro.product.brand equals the given brand string; it is read
     * once, when the class loads.
     */
    private static final boolean xos = "Infinix".equals(SystemProperties.get("ro.product.brand"));

    /**
     * States of an UploadResult entry: UPLOAD_RESULT_DEFAULT means the clear upload for that type
     * has not reported back yet, and onUploadResult sets success or fail from the HTTP error
     * number.
     */
    private static final int UPLOAD_RESULT_SUCCESS = 0;
    private static final int UPLOAD_RESULT_FAIL = 1;
    private static final int UPLOAD_RESULT_DEFAULT = -1;
    /**
     * Indices into listGroup and listChild; they match only because initViews adds the headers and
     * initData appends the child lists in this same order.
     */
    public static final int GROUP_CONTACT = 0;
    public static final int GROUP_SMS = 1;
    public static final int GROUP_CALLLOG = 2;
    /**
     * Suffix of the copy of a backup file made before a clear; the copy is restored over the file
     * if that type's upload fails and is deleted otherwise.
     */
    private static final String TEMP_POSTFIX = "_temp";

    private ImageView mBackBtn;
    private TextView mRestoreBtn;
    private TextView mClearBin;
    /**
     * Set in onCreate from the default locale; when true the restore button shows the count after
     * the word instead of before it.
     */
    private boolean mIsArEGEnv;

    private ExpandableListView mExpandListView;

    private RecyclebinAdapter mRecyclebinAdapter;
    /**
     * One entry per type uploaded during a clear, filled in by onUploadResult; emptying it in
     * updateDataAndView ends the clear round.
     */
    private ArrayList<UploadResult> clearResultList = new ArrayList<UploadResult>();
    /**
     * Three headers holding display name, icon and item count, indexed by the GROUP_ constants.
     */
    private ArrayList<RecycleBinGroup> listGroup = new ArrayList<RecycleBinGroup>();
    /**
     * Entry i holds XCloudContact, XCloudSms or XCloudCalllog items for group i; every cast in
     * this class relies on that mapping.
     */
    private ArrayList<ArrayList<?>> listChild = new ArrayList<ArrayList<?>>();
    /**
     * Ticked rows as group/child positions into listChild; restore and updateListAndView read the
     * items through these positions, so the child lists are changed only after those reads.
     */
    private ArrayList<GroupAndChildPostion> mPositionList = new ArrayList<GroupAndChildPostion>();

    private XuiDialog mDialog;
    private UserAccount mUser;
    private YunDataStore mYun;
    /**
     * Handles on the local backup databases, opened in initDatabase; bin queries, restores and
     * clears all go through them, deletes included.
     */
    private SQLiteDatabase mSmsDb;
    private SQLiteDatabase mContactDb;
    private SQLiteDatabase mCalllogDb;
    /**
     * Inbox and sent tables, searched in this order by restoreSms for an existing copy of a binned
     * message and also used as its insert target.
     */
    private static final Uri[] mSmsUriArray = new Uri[]{Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.Sent.CONTENT_URI};
    /**
     * Created in registerSDCardListener and unregistered in onDestroy.
     */
    SDCardReceiver.OnSDCardStatusChangedListener mSDCardListener;

    /**
     * Built during construction on the main thread, so messages are handled there; this lets
     * background code and AsyncTask callbacks show or hide the progress dialog, and both cases
     * skip dialog work once the activity is finishing.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SHOW_DIALOG:
                if (!isFinishing()) {
                    showXuiProgressDialog(getString(msg.arg1));
                }
                break;
            case MSG_REMOVE_DIALOG:
                if (!isFinishing()) {
                    removeXuiDialog();
                }
                break;
            }
        }
    };

    /**
     * Loads the bin contents once: the loading dialog appears first, the three bin tables are read
     * off the main thread, and the lists are then handed to the adapter. An AsyncTask instance can
     * be executed only once, and onCreate is its only caller.
     */
    private AsyncTask<Void, Void, Void> initTask = new AsyncTask<Void, Void, Void>() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Message msg = new Message();
            msg.what = MSG_SHOW_DIALOG;
            // arg1 carries the string resource id, which handleMessage turns into text with
            // getString.
            msg.arg1 = R.string.is_loading_data;
            mUiHandler.sendMessage(msg);
        }

        @Override
        protected Void doInBackground(Void... params) {
            initData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // listChild is filled on the background thread but given to the adapter only here,
            // back on the main thread.
            if (mRecyclebinAdapter != null) {
                mRecyclebinAdapter.setDataList(listGroup, listChild);
            }
            // The clear button is enabled as soon as one group has a count above zero; there is no
            // else branch, so an all-empty bin leaves the button as it was.
            if (listGroup != null) {
                for (RecycleBinGroup recyclebinGroup : listGroup) {
                    if (recyclebinGroup != null) {
                        if (recyclebinGroup.getNumber() > 0) {
                            mClearBin.setEnabled(true);
                            mClearBin.setAlpha(1.0F);
                            break;
                        }
                    }
                }
            }
            mUiHandler.sendEmptyMessage(MSG_REMOVE_DIALOG);
        }

        // Order matters: each init method appends exactly one list to listChild, so contacts,
        // messages and call logs land at indices 0, 1 and 2.
        private void initData() {
            logI("initData");
            initContactData();
            initSmsData();
            initCalllogData();
        }
    };

    private XuiDialog.Builder mClearWarningDialog = null;

    /**
     * Logs with the fixed tag used throughout this activity.
     */
    private static void logI(String msg) {
        MyLogger.logI("XCloud", msg);
    }

    /**
     * Views and listGroup are set up before the databases are opened, and both before initTask
     * starts, because the task reads the database handles and the adapter already holds listGroup;
     * super.onCreate is called at the end, after this setup.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_xcloud_recycle_bin);
        initViews();
        initDatabase();
        initTask.execute();

        mIsArEGEnv = isArEGLanguageEnv();

        registerSDCardListener();
        super.onCreate(savedInstanceState);
    }

    /**
     * Opens each backup database through a DatabaseContext built with the path Utils gives for
     * that type and keeps the readable handle; the later deletes on these handles catch
     * SQLiteReadOnlyDatabaseException in case the handle does not allow writes.
     */
    private void initDatabase() {
        DatabaseContext smsContext = new DatabaseContext(XCloudRecyclebinActivity.this,
                Utils.getSmsBackupDbPath(this));
        SmsDatabaseHelper smsDB = new SmsDatabaseHelper(smsContext);
        if (smsDB != null) {
            mSmsDb = smsDB.getReadableDatabase();
        }

        DatabaseContext contactContext = new DatabaseContext(XCloudRecyclebinActivity.this,
                Utils.getContactsBackupDbPath(this));
        XContactsDatabaseHelper contactsDB = new XContactsDatabaseHelper(contactContext);
        if (contactsDB != null) {
            mContactDb = contactsDB.getReadableDatabase();
        }

        DatabaseContext calllogContext = new DatabaseContext(XCloudRecyclebinActivity.this,
                Utils.getCalllogBackupDbPath(this));
        CalllogDatabaseHelper mCalllogHelper = new CalllogDatabaseHelper(calllogContext);
        if (mCalllogHelper != null) {
            mCalllogDb = mCalllogHelper.getReadableDatabase();
        }
    }

    /**
     * Creates the three headers with count 0 in GROUP_ index order, finds the views, and gives the
     * adapter the header list with no children; initTask supplies the children later. It also
     * creates the YunDataStore used for uploads and the UserAccount used by checkAccount.
     */
    private void initViews() {
        mYun = new YunDataStore(getApplicationContext());
        mUser = new UserAccount(getApplicationContext());
        RecycleBinGroup contactRecycleBinGroup = new RecycleBinGroup();
        contactRecycleBinGroup.setName(getString(R.string.contact_module));
        contactRecycleBinGroup.setNumber(0);
        contactRecycleBinGroup.setIcon(R.drawable.ic_contact_am);
        listGroup.add(contactRecycleBinGroup);

        RecycleBinGroup smsRecycleBinGroup = new RecycleBinGroup();
        smsRecycleBinGroup.setName(getString(R.string.message_module));
        smsRecycleBinGroup.setNumber(0);
        smsRecycleBinGroup.setIcon(R.drawable.ic_message_am);
        listGroup.add(smsRecycleBinGroup);

        RecycleBinGroup calllogRecycleBinGroup = new RecycleBinGroup();
        calllogRecycleBinGroup.setName(getString(R.string.calllog_module));
        calllogRecycleBinGroup.setNumber(0);
        calllogRecycleBinGroup.setIcon(R.drawable.ic_calllog);
        listGroup.add(calllogRecycleBinGroup);

        mBackBtn = (ImageView) findViewById(R.id.tv_left);
        mRestoreBtn = (TextView) findViewById(R.id.tv_restore);
        mClearBin = (TextView) findViewById(R.id.clear_bin);
        mExpandListView = (ExpandableListView) findViewById(R.id.expandablelistview);
        mRecyclebinAdapter = new RecyclebinAdapter(XCloudRecyclebinActivity.this, listGroup, null);
        mExpandListView.setAdapter(mRecyclebinAdapter);
        mExpandListView.setGroupIndicator(null);
        mExpandListView.setOnChildClickListener(this);
        mBackBtn.setOnClickListener(this);
        mRestoreBtn.setOnClickListener(this);
        mClearBin.setOnClickListener(this);
    }

    /**
     * Turns CalllogRecorder rows flagged recycle=1 into XCloudCalllog items holding number and
     * date, sets the call-log header count and appends the list to listChild. A null database
     * gives an empty list and count 0, while a disk or corruption error returns before anything is
     * appended.
     */
    private void initCalllogData() {
        logI("initCalllogData");

        Cursor calllogBinCursor;
        try {
            if (mCalllogDb != null) {
                // Bin entries share this table with normal backup rows, and only the recycle flag
                // of 1 separates them.
                calllogBinCursor = mCalllogDb.query("CalllogRecorder", null,
                        "recycle=?", new String[] { "1" }, null, null, null);
            } else {
                calllogBinCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        ArrayList<XCloudCalllog> listCalllogBinChild = new ArrayList<XCloudCalllog>();
        int count = Utils.getCursorCount(calllogBinCursor);
        // Only a non-empty cursor is walked; otherwise the list stays empty but is still appended
        // below, which keeps later group indices in place.
        if (calllogBinCursor != null && count > 0) {
            calllogBinCursor.moveToFirst();
            while (!calllogBinCursor.isAfterLast()) {
                XCloudCalllog calllogBin = new XCloudCalllog();
                String phoneNum = calllogBinCursor
                        .getString(calllogBinCursor.getColumnIndex("number"));
                calllogBin.setPhoneNum(phoneNum);
                long date = calllogBinCursor
                        .getLong(calllogBinCursor.getColumnIndex("date"));
                calllogBin.setDate(date);
                listCalllogBinChild.add(calllogBin);
                calllogBinCursor.moveToNext();
            }
            if (listGroup != null) {
                // The count comes from the cursor, and it equals the list size because every row
                // becomes exactly one item.
                listGroup.get(GROUP_CALLLOG).setNumber(count);
            }
            logI("calllogBinCursor count:" + count);
        } else {
            logI("calllogBinCursor is empty");
        }
        if (calllogBinCursor != null) {
            calllogBinCursor.close();
        }
        if (listChild != null) {
            listChild.add(listCalllogBinChild);
        }
    }

    /**
     * Every row of recycle_sms is a bin entry, so no filter is used; each one becomes an XCloudSms
     * with address, date and body. The count and the appended list follow the same rules as
     * initCalllogData.
     */
    private void initSmsData() {
        logI("initSmsData");

        Cursor smsBinCursor;
        try {
            if (mSmsDb != null) {
                smsBinCursor = mSmsDb.query("recycle_sms", null, null, null, null, null,
                        null);
            } else {
                smsBinCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        ArrayList<XCloudSms> listSmsBinChild = new ArrayList<XCloudSms>();
        int count = Utils.getCursorCount(smsBinCursor);
        // With no rows the empty list is still appended, so the call-log list appended next stays
        // at index 2.
        if (smsBinCursor != null && count > 0) {
            smsBinCursor.moveToFirst();
            while (!smsBinCursor.isAfterLast()) {
                XCloudSms smsBin = new XCloudSms();
                String address = smsBinCursor
                        .getString(smsBinCursor.getColumnIndex("address"));
                smsBin.setAddress(address);
                long time = smsBinCursor.getLong(smsBinCursor.getColumnIndex("date"));
                smsBin.setTime(time);
                String content = smsBinCursor
                        .getString(smsBinCursor.getColumnIndex("body"));
                smsBin.setContent(content);
                listSmsBinChild.add(smsBin);
                smsBinCursor.moveToNext();
            }
            if (listGroup != null) {
                listGroup.get(GROUP_SMS).setNumber(count);
            }
            logI("smsBinCursor count:" + count);
        } else {
            logI("smsBinCursor is empty");
        }
        if (smsBinCursor != null) {
            smsBinCursor.close();
        }
        if (listChild != null) {
            listChild.add(listSmsBinChild);
        }
    }

    /**
     * Each xcontacts_recycle_raw row becomes an XCloudContact holding raw id, display name, a
     * shortened phone string and an avatar looked up per row. The count and the appended list
     * follow the same rules as the other two loaders.
     */
    private void initContactData() {
        logI("initContactData");

        Cursor contactBinCursor;
        try {
            if (mContactDb != null) {
                contactBinCursor = mContactDb.query("xcontacts_recycle_raw", null, null,
                        null, null, null, null);
            } else {
                contactBinCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        ArrayList<XCloudContact> listContactBinChild = new ArrayList<XCloudContact>();
        int count = Utils.getCursorCount(contactBinCursor);
        if (contactBinCursor != null && count > 0) {
            contactBinCursor.moveToFirst();
            while (!contactBinCursor.isAfterLast()) {
                String id = contactBinCursor
                        .getString(contactBinCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                String name = contactBinCursor.getString(
                        contactBinCursor.getColumnIndex("display_name"));
                String phoneString = contactBinCursor
                        .getString(contactBinCursor.getColumnIndex("phone_number"));
                // Stored numbers carry one trailing separator character
                if (!TextUtils.isEmpty(phoneString)) {
                    // For example, a stored value of 12 characters keeps its first 11; an empty or
                    // null value is kept as it is.
                    phoneString = phoneString.substring(0, phoneString.length() - 1);
                }
                // One extra query per contact, run on initTask's background thread.
                Bitmap phoneAvatar = getContactAvatar(id);
                XCloudContact contactBin = new XCloudContact();
                contactBin.setRawId(id);
                contactBin.setName(name);
                contactBin.setPhoneNum(phoneString);
                contactBin.setPhoneAvatar(phoneAvatar);
                listContactBinChild.add(contactBin);
                contactBinCursor.moveToNext();
            }
            if (listGroup != null) {
                listGroup.get(GROUP_CONTACT).setNumber(count);
            }
            logI("contactBinCursor count:" + count);
        } else {
            logI("contactBinCursor is empty");
        }
        if (contactBinCursor != null) {
            contactBinCursor.close();
        }
        if (listChild != null) {
            listChild.add(listContactBinChild);
        }
    }

    /**
     * Queries the xcontacts_recycle rows for the raw contact id with only the photo column
     * projected, and decodes the first non-null blob into a Bitmap. The result is null when the
     * database is missing, the query fails, no row has a photo, or BitmapFactory cannot decode the
     * bytes.
     */
    private Bitmap getContactAvatar(String id) {
        byte[] avatarData = null;
        byte[] str = null;
        Bitmap bitmap = null;
        logI("getContactAvatar id:" + id);

        Cursor localAvatarCursor;
        try {
            if (mContactDb != null) {
                localAvatarCursor = mContactDb.query("xcontacts_recycle",
                        new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO },
                        ContactsContract.Data.RAW_CONTACT_ID + "=?",
                        new String[] { id }, null, null, null);
            } else {
                localAvatarCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return bitmap;
        }
        int count = Utils.getCursorCount(localAvatarCursor);
        if (localAvatarCursor != null && count > 0) {
            localAvatarCursor.moveToFirst();
            // Rows whose photo column is null are skipped, and the first row with a blob ends the
            // loop.
            while (!localAvatarCursor.isAfterLast()) {
                avatarData = localAvatarCursor
                        .getBlob(localAvatarCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));
                if (avatarData != null) {
                    break;
                }
                localAvatarCursor.moveToNext();
            }
            if (avatarData != null) {
                bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(avatarData));
                str = avatarData;
            }
        }
        logI("str:" + str);
        if (localAvatarCursor != null) {
            localAvatarCursor.close();
        }
        return bitmap;
    }

    /**
     * The account is checked on every resume, so a sign-out or an account change made while the
     * activity was in the background closes it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkAccount();
    }

    /**
     * If XCloudApplications.xos is set, the activity finishes with a toast when the current
     * credential's user id differs from the last stored id; a null credential does not finish it.
     * Otherwise it finishes whenever TUDC.isLogin() returns false.
     */
    private void checkAccount() {
        if (mUser == null) {
            mUser = new UserAccount(getApplicationContext());
        }
        if (XCloudApplications.xos) {
            if (mUser.getUserCredential() != null && !mUser.getUserCredential().mUserId
                    .equals(Utils.getLastUserId(getApplicationContext()))) {
                Utils.showToast(XCloudRecyclebinActivity.this,
                        getString(R.string.change_account));
                finish();
            }
        } else {
            if (!TUDC.isLogin()) {
                finish();
            }
        }
    }

    /**
     * Dismisses the last dialog, unregisters the SD-card listener, detaches the click listeners
     * and drops references to views, lists, databases and helpers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mPositionList != null) {
            mPositionList.clear();
            mPositionList = null;
        }
        if (mContactDb != null) {
            mContactDb = null;
        }
        if (mSmsDb != null) {
            mSmsDb = null;
        }
        if (mCalllogDb != null) {
            mCalllogDb = null;
        }
        unRegisterSDCardListener();
        // The button listeners are cleared inside the list-view check because initViews sets all
        // four views together.
        if (mExpandListView != null) {
            mBackBtn.setOnClickListener(null);
            mRestoreBtn.setOnClickListener(null);
            mClearBin.setOnClickListener(null);
            mExpandListView.setOnChildClickListener(null);
            mExpandListView = null;
        }
        if (mRecyclebinAdapter != null) {
            mRecyclebinAdapter = null;
        }
        if (clearResultList != null) {
            clearResultList = null;
        }
        if (listGroup != null) {
            listGroup = null;
        }
        if (listChild != null) {
            listChild = null;
        }
        if (initTask != null) {
            initTask = null;
        }
        if (mYun != null) {
            mYun = null;
        }
        if (mUser != null) {
            mUser = null;
        }
    }

    /**
     * Back closes the screen, restore starts the background restore of the ticked rows, and clear
     * only opens the confirmation dialog; the actual clearing starts from that dialog's OK button.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_left) {
            this.onBackPressed();
        } else if (v.getId() == R.id.tv_restore) {
            restoreRecyclebinData();
        } else if (v.getId() == R.id.clear_bin) {
            showClearBinWarningDialog(this);
        }
    }

    /**
     * On the main thread, onPreExecute shows the progress dialog, disables both buttons, empties
     * mPositionList and unticks every child, so no restore selection outlives the clear;
     * doInBackground then copies, deletes and uploads. The progress dialog is removed later by
     * onUploadResult, not by this task.
     */
    private void clearRecyclebin() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                // If onDestroy has already dropped listGroup, only a toast is shown;
                // doInBackground checks again and does nothing in that case.
                if (listGroup == null) {
                    Utils.showToast(XCloudRecyclebinActivity.this,
                            getString(R.string.unknow_error));
                    return;
                }
                Message msg = new Message();
                msg.what = MSG_SHOW_DIALOG;
                msg.arg1 = R.string.in_processing_clear_recyclebin;
                mUiHandler.sendMessage(msg);
                mClearBin.setEnabled(false);
                mClearBin.setAlpha(0.3F);
                mRestoreBtn.setEnabled(false);
                mRestoreBtn.setText(getString(R.string.restore));
                if (mPositionList != null) {
                    mPositionList.clear();
                }
                for (int i = 0; i < listGroup.size(); i++) {
                    if (listChild != null && listChild.get(i) != null
                            && listChild.get(i).size() != 0) {
                        // Each cast follows listChild's mapping from GROUP_ index to item type.
                        if (i == GROUP_CALLLOG) {
                            for (int j = 0; j < listChild.get(i).size(); j++) {
                                ((XCloudCalllog) listChild.get(i).get(j)).setIsChecked(false);
                            }
                        } else if (i == GROUP_SMS) {
                            for (int j = 0; j < listChild.get(i).size(); j++) {
                                ((XCloudSms) listChild.get(i).get(j)).setIsChecked(false);
                            }
                        } else if (i == GROUP_CONTACT) {
                            for (int j = 0; j < listChild.get(i).size(); j++) {
                                ((XCloudContact) listChild.get(i).get(j)).setIsChecked(false);
                            }
                        }
                    }
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                if (listGroup != null) {
                    generateTempRecycleFileAndClearRecyclebinAndUploadBin();
                }
                return null;
            }
        }.execute();
    }

    /**
     * The builder is made once and reused. Each call creates a new dialog from it, keeps it in
     * mDialog for onDestroy to dismiss, and shows it only if the activity is not finishing and the
     * builder reports no dialog already showing. OK dismisses the dialog and starts
     * clearRecyclebin.
     */
    private void showClearBinWarningDialog(Context context) {
        logI("showClearBinWarningDialog mClearWarningDialog:" + mClearWarningDialog);
        if (mClearWarningDialog == null) {
            mClearWarningDialog = new XuiDialog.Builder(context)
                    .setTitle(context.getString(R.string.gprs_warning_title))
                    .setMessage(R.string.clear_bin_message)
                    .setNegBtn(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPosBtn(android.R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            clearRecyclebin();
                        }
                    });
        }
        // A fresh dialog is created on every call, and mDialog keeps only the latest one.
        mDialog = mClearWarningDialog.createDialog();
        if ((context != null) && (context instanceof Activity)) {
            if (!((Activity) context).isFinishing()
                    && !mClearWarningDialog.isDialogShow()) {
                Utils.showXuiDialog(this, mDialog);
            }
        }
    }

    /**
     * Handles contacts, then messages, then call logs. For each type whose bin has rows it copies
     * the backup file to its _temp sibling, empties the bin rows and calls uploadFile, which adds
     * a pending UploadResult. Types with an empty bin add no entry, so onUploadResult waits only
     * for types actually uploaded. A disk or corruption error on any bin query returns and skips
     * the remaining types.
     */
    private void generateTempRecycleFileAndClearRecyclebinAndUploadBin() {
        Cursor recycleContactRawCursor;
        Cursor recycleSmsCursor;
        Cursor recycleCalllogCursor;
        if (clearResultList == null) {
            return;
        }
        // Emptied first so that results left from an earlier clear cannot make this round look
        // finished.
        clearResultList.clear();

        try {
            if (mContactDb != null) {
                recycleContactRawCursor = mContactDb
                        .query("xcontacts_recycle_raw", new String[] { ContactsContract.RawContacts._ID },
                                null, null, null, null, null);
            } else {
                recycleContactRawCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        int count = Utils.getCursorCount(recycleContactRawCursor);
        if (recycleContactRawCursor != null && count > 0) {
            // The copy is made before the rows are deleted; it is what restoreData copies back if
            // this type's upload fails.
            String contactFilePath = Utils.getFilePath(this, "contacts_new");
            copyFile(contactFilePath, contactFilePath + TEMP_POSTFIX);
            try {
                if (mContactDb != null) {
                    // Both contact tables are emptied: the raw rows and the data rows that hang
                    // off them by raw contact id.
                    mContactDb.delete("xcontacts_recycle_raw", null, null);
                    mContactDb.delete("xcontacts_recycle", null, null);
                }
            } catch (SQLiteReadOnlyDatabaseException ex) {

            }
            uploadFile("contacts_new");
            if (recycleContactRawCursor != null) {
                recycleContactRawCursor.close();
            }
        } else {
            logI("contact recycle is empty");
            if (recycleContactRawCursor != null) {
                recycleContactRawCursor.close();
            }
        }

        try {
            if (mSmsDb != null) {
                recycleSmsCursor = mSmsDb.query("recycle_sms",
                        new String[] { Telephony.Sms.DATE }, null, null, null, null, null);
            } else {
                recycleSmsCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        int count2 = Utils.getCursorCount(recycleSmsCursor);
        if (recycleSmsCursor != null && count2 > 0) {
            String smsFilePath = Utils.getFilePath(this, "message_new");
            // Same copy-before-delete order as for contacts.
            copyFile(smsFilePath, smsFilePath + TEMP_POSTFIX);
            try {
                if (mSmsDb != null) {
                    mSmsDb.delete("recycle_sms", null, null);
                }
            } catch (SQLiteReadOnlyDatabaseException ex) {

            }
            uploadFile("message_new");
            if (recycleSmsCursor != null) {
                recycleSmsCursor.close();
            }
        } else {
            logI("sms recycle is empty");
            if (recycleSmsCursor != null) {
                recycleSmsCursor.close();
            }
        }

        try {
            if (mCalllogDb != null) {
                // Call-log bin rows share CalllogRecorder with the normal rows, so this query and
                // the delete below filter on recycle=1, while the message and contact bins are
                // whole tables.
                recycleCalllogCursor = mCalllogDb.query("CalllogRecorder",
                        new String[] { CallLog.Calls.DATE }, "recycle=1", null, null,
                        null, null);
            } else {
                recycleCalllogCursor = null;
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        int count3 = Utils.getCursorCount(recycleCalllogCursor);
        if (recycleCalllogCursor != null && count3 > 0) {
            String calllogFilePath = Utils.getFilePath(this, "callRecording_new");
            copyFile(calllogFilePath, calllogFilePath + TEMP_POSTFIX);
            if (mCalllogDb != null) {
                try {
                    mCalllogDb.delete("CalllogRecorder", "recycle=1", null);
                } catch (SQLiteReadOnlyDatabaseException ex) {

                }
            }
            uploadFile("callRecording_new");
            if (recycleCalllogCursor != null) {
                recycleCalllogCursor.close();
            }
        } else {
            logI("call log recycle is empty");
            if (recycleCalllogCursor != null) {
                recycleCalllogCursor.close();
            }
        }
    }

    /**
     * Builds a TransferItem for the type, with the file path from Utils.getFilePath and an item
     * count taken from the non-bin rows (raw_contacts, sms, or CalllogRecorder with recycle=0). It
     * passes the item to Utils.xCloudUploadFile and then records a pending UploadResult for the
     * type. An unknown type or a missing database gives a count of 0. A query error returns before
     * the upload and before any entry is added.
     */
    private void uploadFile(String type) {
        Cursor contactBackupCursor = null;
        Cursor smsBackupCursor = null;
        Cursor calllogBackupCursor = null;
        TransferItem restoreItem = new TransferItem();
        UploadResult clearItem = null;

        restoreItem.setItemType(type);
        restoreItem.setFilePath(Utils.getFilePath(this, type));
        if ("contacts_new".equals(type)) {
            try {
                if (mContactDb != null) {
                    contactBackupCursor = mContactDb
                            .query("raw_contacts", new String[] { ContactsContract.RawContacts._ID },
                                    null, null, null, null, null);
                }
            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                return;
            }
        } else if ("message_new".equals(type)) {
            try {
                if (mSmsDb != null) {
                    smsBackupCursor = mSmsDb.query("sms", new String[] { Telephony.Sms.DATE }, null,
                            null, null, null, null);
                }
            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                return;
            }
        } else if ("callRecording_new".equals(type)) {
            try {
                if (mCalllogDb != null) {
                    calllogBackupCursor = mCalllogDb.query("CalllogRecorder", null,
                            "recycle=0", null, null, null,
                            null);
                }
            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                return;
            }
        }

        // At most one of the three cursors is non-null, since each branch above queries only its
        // own table.
        if (contactBackupCursor != null) {
            restoreItem.setNumber(Utils.getCursorCount(contactBackupCursor));
        } else if (smsBackupCursor != null) {
            restoreItem.setNumber(Utils.getCursorCount(smsBackupCursor));
        } else if (calllogBackupCursor != null) {
            restoreItem.setNumber(Utils.getCursorCount(calllogBackupCursor));
        } else {
            restoreItem.setNumber(0);
        }

        if (mYun != null) {
            Utils.xCloudUploadFile(this, mYun, restoreItem);
        }

        // Starting at UPLOAD_RESULT_DEFAULT makes onUploadResult treat this type as still pending
        // until a result with the same type string arrives.
        clearItem = new UploadResult();
        clearItem.setUploadItemType(type);
        clearItem.setUploadResult(UPLOAD_RESULT_DEFAULT);
        if (clearResultList != null) {
            clearResultList.add(clearItem);
        }

        if (contactBackupCursor != null) {
            contactBackupCursor.close();
        }
        if (smsBackupCursor != null) {
            smsBackupCursor.close();
        }
        if (calllogBackupCursor != null) {
            calllogBackupCursor.close();
        }
    }

    /**
     * Copies originFile into sinkFile in 1024-byte chunks, creating the sink first if needed;
     * FileOutputStream truncates a sink that already exists. A missing or unreadable source is
     * logged and the sink is left untouched, and I/O errors are only logged.
     */
    private void copyFile(String originFile, String sinkFile) {
        File originfile = new File(originFile);
        File sinkfile = new File(sinkFile);
        if (!originfile.exists() || !originfile.canRead()) {
            logI(originFile + " not exist or can not read");
            return;
        }
        // A failure to create the file is only printed; the FileOutputStream below then tries
        // again to open the path.
        if (!sinkfile.exists()) {
            try {
                sinkfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(originfile);
            out = new FileOutputStream(sinkfile);
            byte[] buffer = new byte[1024];
            int instance = 0;
            // read returns -1 at the end of the stream, and any non-positive count ends the loop.
            while ((instance = in.read(buffer)) > 0) {
                out.write(buffer, 0, instance);
            }
            // The streams are closed here and again in finally; closeQuietly makes the second
            // close harmless and also covers the error paths.
            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            logI("read error");
            e.printStackTrace();
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Closes a possibly null stream and prints any IOException instead of throwing it, for use in
     * finally blocks.
     */
    private static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the background, walks mPositionList and restores each ticked item into its system
     * provider by group; on the main thread, updateListAndView then drops those items from the
     * lists and uploads refreshed backups. Positions stay valid throughout the loop because the
     * lists are changed only afterwards.
     */
    private void restoreRecyclebinData() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Message msg = new Message();
                msg.what = MSG_SHOW_DIALOG;
                msg.arg1 = R.string.in_processing_restore;
                mUiHandler.sendMessage(msg);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // An empty selection only logs, but onPostExecute still runs updateListAndView,
                // which then removes the dialog.
                if (mPositionList != null && mPositionList.size() > 0) {
                    // If the selection changes while it is being walked, the resulting
                    // ConcurrentModificationException ends the loop early, and onPostExecute still
                    // runs.
                    try {
                        for (GroupAndChildPostion restoreItem : mPositionList) {
                            int groupPosition = restoreItem.getGroupPosition();
                            int childPosition = restoreItem.getChildPosition();
                            if (groupPosition == GROUP_CONTACT) {
                                XCloudContact contactBin = ((XCloudContact) listChild.get(groupPosition).get(childPosition));
                                restoreContact(contactBin);
                            } else if (groupPosition == GROUP_SMS) {
                                XCloudSms smsBin = ((XCloudSms) listChild.get(groupPosition).get(childPosition));
                                restoreSms(smsBin);
                            } else if (groupPosition == GROUP_CALLLOG) {
                                XCloudCalllog calllogBin = ((XCloudCalllog) listChild.get(groupPosition).get(childPosition));
                                restoreCalllog(calllogBin);
                            }
                        }
                    } catch (ConcurrentModificationException ex) {

                    }
                } else {
                    logI("restoreRecyclebinData mPositionList is empty");
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                updateListAndView();
            }

        }.execute();
    }

    /**
     * First looks for a live system raw contact with the same display name whose phone number from
     * Utils.getPhoneNumber equals the bin item's; a match means the contact already exists, and
     * only the bin rows are removed. Otherwise an empty raw contact is inserted, each
     * xcontacts_recycle data row of the old id is copied onto the new raw contact id, and the bin
     * rows are deleted once all inserts succeeded.
     */
    private void restoreContact(XCloudContact contactBin) {
        Cursor recycleContactDataCursor = null;
        Cursor localContactRawCursor;

        String contactName = contactBin.getName();
        String id = contactBin.getRawId();
        String phoneString = contactBin.getPhoneNum();

        logI("restore contact name:" + contactName);

        try {
            // Only non-deleted raw contacts with exactly the same display name are candidates; a
            // contact with the same number but a changed name is not matched.
            localContactRawCursor = getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI,
                    new String[] { ContactsContract.RawContacts._ID, "display_name", ContactsContract.RawContacts.DELETED },
                    "display_name=? and " + ContactsContract.RawContacts.DELETED + "=?",
                    new String[] { contactName, "0" }, null);
        } catch (SQLiteDiskIOException ex) {
            logI("e:" + ex.toString());
            return;
        } catch (SQLiteDatabaseCorruptException ex) {
            logI("e:" + ex.toString());
            return;
        }
        logI("localContactRawCursor:" + localContactRawCursor);
        int count = Utils.getCursorCount(localContactRawCursor);
        if (localContactRawCursor != null && count > 0) {
            localContactRawCursor.moveToFirst();
            while (!localContactRawCursor.isAfterLast()) {
                String rcontactid = localContactRawCursor.getString(
                        localContactRawCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                // The number from the provider is compared with equals against the phone string
                // kept on the bin item.
                String tPhoneString = Utils.getPhoneNumber(this, rcontactid);
                // The contact already exists locally, only drop it from the bin
                if (tPhoneString.equals(phoneString)) {
                    logI("equal phoneString:" + phoneString + " tphoneNum:" + tPhoneString);
                    try {
                        if (mContactDb != null) {
                            mContactDb.delete("xcontacts_recycle",
                                    ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { id });
                            mContactDb.delete("xcontacts_recycle_raw",
                                    ContactsContract.RawContacts._ID + "=?", new String[] { id });
                        }
                    } catch (SQLiteReadOnlyDatabaseException ex) {

                    }
                    localContactRawCursor.close();
                    return;
                }
                localContactRawCursor.moveToNext();
            }
            localContactRawCursor.close();
        } else {
            logI("localContactRawCursor is empty");
            if (localContactRawCursor != null) {
                localContactRawCursor.close();
            }
        }

        // An empty ContentValues inserts a raw contact with the provider's default values; the
        // same object is then cleared and reused for each data row.
        ContentValues values = new ContentValues();
        Uri newAccountUri = null;
        try {
            newAccountUri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
        } catch (SQLiteReadOnlyDatabaseException ex) {

        }
        if (newAccountUri == null) {
            logI("insert raw contact failed");
            return;
        }
        // Data rows are written under this new id, while the bin rows are still looked up and
        // deleted by the old id.
        long rawContactId = ContentUris.parseId(newAccountUri);
        try {
            if (mContactDb != null) {
                recycleContactDataCursor = mContactDb.query("xcontacts_recycle", null,
                        ContactsContract.Data.RAW_CONTACT_ID + " =?", new String[] { id }, null, null, null);
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        int mcount = Utils.getCursorCount(recycleContactDataCursor);
        if (recycleContactDataCursor == null || mcount == 0) {
            logI("recycleContactDataCursor is empty");
            if (recycleContactDataCursor != null) {
                recycleContactDataCursor.close();
            }
            return;
        }
        recycleContactDataCursor.moveToFirst();
        logI("insert recycle data");
        while (!recycleContactDataCursor.isAfterLast()) {
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            // MIMETYPE is resolved from the stored mimetype_id through Utils.getMimeType, and the
            // raw mimetype_id is written as well.
            values.put(ContactsContract.Data.MIMETYPE,
                    Utils.getMimeType(recycleContactDataCursor.getInt(
                            recycleContactDataCursor.getColumnIndex("mimetype_id"))));
            values.put("mimetype_id", recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("mimetype_id")));
            values.put(ContactsContract.Data.IS_PRIMARY, recycleContactDataCursor.getInt(
                    recycleContactDataCursor.getColumnIndex("is_primary")));
            values.put(ContactsContract.Data.IS_SUPER_PRIMARY, recycleContactDataCursor.getInt(
                    recycleContactDataCursor.getColumnIndex("is_super_primary")));
            values.put(ContactsContract.Data.DATA_VERSION, recycleContactDataCursor.getInt(
                    recycleContactDataCursor.getColumnIndex("data_version")));
            values.put(ContactsContract.Data.DATA1, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data1")));
            values.put(ContactsContract.Data.DATA2, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data2")));
            values.put(ContactsContract.Data.DATA3, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data3")));
            values.put(ContactsContract.Data.DATA4, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data4")));
            values.put(ContactsContract.Data.DATA5, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data5")));
            values.put(ContactsContract.Data.DATA6, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data6")));
            values.put(ContactsContract.Data.DATA7, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data7")));
            values.put(ContactsContract.Data.DATA8, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data8")));
            values.put(ContactsContract.Data.DATA9, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data9")));
            values.put(ContactsContract.Data.DATA10, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data10")));
            values.put(ContactsContract.Data.DATA11, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data11")));
            values.put(ContactsContract.Data.DATA12, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data12")));
            values.put(ContactsContract.Data.DATA13, recycleContactDataCursor
                    .getString(recycleContactDataCursor.getColumnIndex("data13")));
            // Photo.PHOTO names this same column, so avatar bytes come back here as a blob.
            values.put(ContactsContract.Data.DATA15, recycleContactDataCursor.getBlob(
                    recycleContactDataCursor.getColumnIndex("data15")));

            // Any failed data insert stops the restore and leaves both bin tables unchanged, so
            // the item is still in the bin, while the new raw contact keeps the rows already
            // inserted.
            try {
                getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            } catch (Exception ex) {
                logI(ex.toString());
                recycleContactDataCursor.close();
                return;
            }
            recycleContactDataCursor.moveToNext();
        }
        // Bin rows are removed only after every data row was inserted.
        try {
            if (mContactDb != null) {
                mContactDb.delete("xcontacts_recycle",
                        ContactsContract.Data.RAW_CONTACT_ID + "=?", new String[] { id });
                mContactDb.delete("xcontacts_recycle_raw",
                        ContactsContract.RawContacts._ID + "=?", new String[] { id });
            }
        } catch (SQLiteReadOnlyDatabaseException ex) {
            logI(ex.toString());
        }
        if (recycleContactDataCursor != null) {
            recycleContactDataCursor.close();
        }
    }

    /**
     * Identifies a call by exact date and number. If the system call log already holds such a
     * call, only the bin row is deleted. Otherwise phonetype and duration are read from the first
     * matching CalllogRecorder row, a call with number, date, type and duration is inserted, and
     * the bin row is deleted only when the insert returned a Uri. A SecurityException from the
     * provider, such as a missing call-log permission, ends the restore and leaves the row in the
     * bin.
     */
    private void restoreCalllog(XCloudCalllog calllogBin) {
        Cursor recycleCalllogCursor = null;
        Cursor localCalllogCursor;
        long date = calllogBin.getDate();
        String phoneNum = calllogBin.getPhoneNum();
        try {
            localCalllogCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null,
                    CallLog.Calls.DATE + "=?" + " And " + CallLog.Calls.NUMBER + "=?",
                    new String[] { Long.toString(date), phoneNum }, null);
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException | SecurityException ex) {
            return;
        }
        // A non-zero count means the call is already in the system log, so nothing is inserted.
        int count = Utils.getCursorCount(localCalllogCursor);
        if (localCalllogCursor != null && count > 0) {
            if (mCalllogDb != null) {
                try {
                    mCalllogDb.delete("CalllogRecorder",
                            "date=? And number=?",
                            new String[] { Long.toString(date), phoneNum });
                } catch (SQLiteReadOnlyDatabaseException e) {

                }
            }
            localCalllogCursor.close();
        } else {
            if (localCalllogCursor != null) {
                localCalllogCursor.close();
            }
            try {
                if (mCalllogDb != null) {
                    recycleCalllogCursor = mCalllogDb.query("CalllogRecorder", null,
                            "date=? And number=?",
                            new String[] { Long.toString(date), phoneNum }, null, null, null);
                }
            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                return;
            }
            int mcount = Utils.getCursorCount(recycleCalllogCursor);
            if (recycleCalllogCursor == null || mcount == 0) {
                logI("recycleCalllogCursor is empty");
                if (recycleCalllogCursor != null) {
                    recycleCalllogCursor.close();
                }
                return;
            }
            recycleCalllogCursor.moveToFirst();
            logI("recycleCalllogCursor count:" + mcount);
            ContentValues values = new ContentValues();
            int type = recycleCalllogCursor
                    .getInt(recycleCalllogCursor.getColumnIndex("phonetype"));
            long duration = recycleCalllogCursor
                    .getLong(recycleCalllogCursor.getColumnIndex("duration"));
            values.put(CallLog.Calls.NUMBER, phoneNum);
            values.put(CallLog.Calls.DATE, date);
            values.put(CallLog.Calls.TYPE, type);
            values.put(CallLog.Calls.DURATION, duration);
            Uri calllogUri;
            try {
                calllogUri = getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
            } catch (SecurityException ex) {
                logI(ex.toString());
                recycleCalllogCursor.close();
                return;
            }
            // A null Uri means the provider did not store the call, so the bin row is kept.
            if (mCalllogDb != null && calllogUri != null) {
                try {
                    mCalllogDb.delete("CalllogRecorder",
                            "date=? And number=?",
                            new String[] { Long.toString(date), phoneNum });
                } catch (SQLiteReadOnlyDatabaseException ex) {

                }
            }
            if (recycleCalllogCursor != null) {
                recycleCalllogCursor.close();
            }
        }

    }

    /**
     * Identifies a message by exact date and body. The inbox is searched first, then the sent
     * table, and a match in either only removes the bin row. Otherwise address, date, read, type,
     * body, locked and seen are copied from the first recycle_sms match into the table chosen by
     * type, and the bin row is deleted only when the insert returned a Uri.
     */
    private void restoreSms(XCloudSms smsBin) {
        Cursor recycleSmsCursor = null;
        Cursor localSmsCursor;
        long date = smsBin.getTime();
        String content = smsBin.getContent();

        // Returns at the first table that holds a match; the insert path below runs only when
        // neither does.
        for (int i = 0; i < mSmsUriArray.length; i++) {
            try {
                localSmsCursor = getContentResolver().query(mSmsUriArray[i], null,
                        Telephony.Sms.DATE + "=?" + " And " + Telephony.Sms.BODY + "=?",
                        new String[] { Long.toString(date), content }, null);
            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                return;
            }
            int count = Utils.getCursorCount(localSmsCursor);
            if (localSmsCursor != null && count > 0) {
                try {
                    if (mSmsDb != null) {
                        mSmsDb.delete("recycle_sms",
                                "date=? And body=?",
                                new String[] { Long.toString(date), content });
                    }
                } catch (SQLiteReadOnlyDatabaseException ex) {

                }
                localSmsCursor.close();
                return;
            }
            if (localSmsCursor != null) {
                localSmsCursor.close();
            }
        }

        try {
            if (mSmsDb != null) {
                recycleSmsCursor = mSmsDb.query("recycle_sms", null,
                        "date=? And body=?",
                        new String[] { Long.toString(date), content }, null, null, null);
            }
        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
            return;
        }
        // The bin row is read again rather than taken from the XCloudSms item, because the item
        // keeps only address, date and body.
        int count = Utils.getCursorCount(recycleSmsCursor);
        if (recycleSmsCursor == null || count == 0) {
            logI("recycleSmsCursor is empty");
            if (recycleSmsCursor != null) {
                recycleSmsCursor.close();
            }
            return;
        }
        recycleSmsCursor.moveToFirst();
        logI("recycleSms count:" + count);
        // The type also goes into the values below; here it selects the target table.
        int type = recycleSmsCursor.getInt(recycleSmsCursor.getColumnIndex("type"));
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, recycleSmsCursor
                .getString(recycleSmsCursor.getColumnIndex("address")));
        values.put(Telephony.Sms.DATE,
                recycleSmsCursor.getLong(recycleSmsCursor.getColumnIndex("date")));
        values.put(Telephony.Sms.READ,
                recycleSmsCursor.getInt(recycleSmsCursor.getColumnIndex("read")));
        values.put(Telephony.Sms.TYPE,
                recycleSmsCursor.getInt(recycleSmsCursor.getColumnIndex("type")));
        values.put(Telephony.Sms.BODY, recycleSmsCursor
                .getString(recycleSmsCursor.getColumnIndex("body")));
        values.put(Telephony.Sms.LOCKED,
                recycleSmsCursor.getInt(recycleSmsCursor.getColumnIndex("locked")));
        values.put(Telephony.Sms.SEEN, recycleSmsCursor
                .getString(recycleSmsCursor.getColumnIndex("seen")));
        // For example, a stored type of 2 gives index 2 - 1 = 1, the sent table.
        try {
            // Message type 1 is inbox, 2 is sent, matching mSmsUriArray
            Uri smsUri = getContentResolver().insert(mSmsUriArray[type - 1], values);
            if (mSmsDb != null && smsUri != null) {
                mSmsDb.delete("recycle_sms",
                        "date=? And body=?",
                        new String[] { Long.toString(date), content });
            }
        } catch (SQLiteReadOnlyDatabaseException ex) {
            logI("sms SQLiteReadOnlyDatabaseException");
        }
        if (recycleSmsCursor != null) {
            recycleSmsCursor.close();
        }
    }

    /**
     * The row's checkbox holds the current state; the model item's flag is set to the opposite,
     * the adapter gets the lists again so the row redraws, and the change is recorded in
     * mPositionList. Returning true marks the click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
            int childPosition, long id) {
        RecyclebinAdapter.ChildViewHolder holder = (RecyclebinAdapter.ChildViewHolder) v.getTag();
        // Reading the checkbox rather than the model relies on the adapter binding each row's
        // checkbox to its item's checked flag.
        boolean isChecked = holder.getCbRestore().isChecked();
        if (groupPosition == GROUP_CALLLOG) {
            ((XCloudCalllog) listChild.get(groupPosition).get(childPosition))
                    .setIsChecked(!isChecked);
        } else if (groupPosition == GROUP_SMS) {
            ((XCloudSms) listChild.get(groupPosition).get(childPosition)).setIsChecked(!isChecked);
        } else if (groupPosition == GROUP_CONTACT) {
            ((XCloudContact) listChild.get(groupPosition).get(childPosition)).setIsChecked(!isChecked);
        }
        mRecyclebinAdapter.setDataList(listGroup, listChild);
        updateCheckedListAndView(!isChecked, groupPosition, childPosition);
        return true;
    }

    /**
     * Keeps mPositionList as a set of ticked positions compared through toString: unticking
     * removes the matching entry, and ticking adds one only if it is not already listed. The
     * restore button then shows the count; with 3 ticked it reads "3 " followed by the restore
     * text, or the restore text followed by " 3" under ar-EG, and it is disabled with plain text
     * at 0.
     */
    private void updateCheckedListAndView(boolean isChecked, int groupPosition,
            int childPosition) {
        boolean isSame = false;
        GroupAndChildPostion currentRestoreItem = new GroupAndChildPostion();
        currentRestoreItem.setGroupPosition(groupPosition);
        currentRestoreItem.setChildPosition(childPosition);
        if (mPositionList != null) {
            for (GroupAndChildPostion restoreItem : mPositionList) {
                if (restoreItem.toString().equals(currentRestoreItem.toString())) {
                    isSame = true;
                    if (!isChecked) {
                        // The entry is removed during a for-each loop, and the break right after
                        // it keeps the iterator from advancing past the change.
                        mPositionList.remove(restoreItem);
                        isSame = true;
                        break;
                    }
                }
            }
            logI("onchecked issame:" + isSame + " ischecked:" + isChecked);
            // Ticking a position that is already listed does not add a duplicate entry.
            if (!isSame && isChecked) {
                mPositionList.add(currentRestoreItem);
            }
            if (mPositionList != null && mPositionList.size() > 0) {
                mRestoreBtn.setEnabled(true);
                if (!mIsArEGEnv) {
                    mRestoreBtn.setText(mPositionList.size() + " " + getString(R.string.restore));
                } else {
                    mRestoreBtn.setText(getString(R.string.restore) + " " + mPositionList.size());
                }
            } else {
                mRestoreBtn.setEnabled(false);
                mRestoreBtn.setText(getString(R.string.restore));
            }
            logI("mPositionList:" + mPositionList.toString());
        }
    }

    /**
     * True only for Arabic with country EG; both parts are compared ignoring case, so the
     * lowercasing does not change the result.
     */
    private boolean isArEGLanguageEnv() {
        Locale st = Locale.getDefault();
        String language = st.getLanguage();
        String country = st.getCountry();
        country = country.toLowerCase();
        if (("ar".equalsIgnoreCase(language)) && ("EG".equalsIgnoreCase(country))) {
            return true;
        }
        return false;
    }

    /**
     * Runs on the main thread after a restore. Each ticked item is collected and its group count
     * lowered by one, the items are removed from the child lists, the selection is cleared, the
     * buttons and adapter are updated and the dialog hidden. Then each group that had restores
     * gets one upload with the current count of non-bin rows. Example: ticking two messages and
     * one contact lowers the counts by 2 and 1 and uploads message_new and contacts_new in the
     * order first ticked.
     */
    private void updateListAndView() {
        ArrayList<XCloudContact> removedContact = new ArrayList<XCloudContact>();
        ArrayList<XCloudSms> removedSms = new ArrayList<XCloudSms>();
        ArrayList<XCloudCalllog> removedCalllog = new ArrayList<XCloudCalllog>();
        ArrayList<Integer> uploadList = new ArrayList<Integer>();
        RecycleBinGroup item;
        if (mPositionList != null) {
            for (GroupAndChildPostion restoreItemTmp : mPositionList) {
                int groupPosition = restoreItemTmp.getGroupPosition();
                int childPosition = restoreItemTmp.getChildPosition();
                // uploadList holds distinct group indices, so each type is uploaded once however
                // many of its items were restored.
                if (!uploadList.contains(groupPosition)) {
                    uploadList.add(groupPosition);
                }
                if (groupPosition == GROUP_CALLLOG) {
                    removedCalllog
                            .add(((XCloudCalllog) listChild.get(groupPosition).get(childPosition)));
                } else if (groupPosition == GROUP_SMS) {
                    removedSms.add(((XCloudSms) listChild.get(groupPosition).get(childPosition)));
                } else if (groupPosition == GROUP_CONTACT) {
                    removedContact
                            .add(((XCloudContact) listChild.get(groupPosition).get(childPosition)));
                }
                // For example, a message count of 5 with 2 restored becomes 3.
                item = listGroup.get(groupPosition);
                item.setNumber(item.getNumber() - 1);
            }
            // Items are removed only after the loop, because removing inside it would shift child
            // positions that the loop still reads.
            listChild.get(GROUP_CONTACT).removeAll(removedContact);
            listChild.get(GROUP_CALLLOG).removeAll(removedCalllog);
            listChild.get(GROUP_SMS).removeAll(removedSms);
            mPositionList.clear();
            mRestoreBtn.setEnabled(false);
            mRestoreBtn.setText(getString(R.string.restore));

            boolean hasItem = false;
            for (RecycleBinGroup group : listGroup) {
                if (group.getNumber() > 0) {
                    hasItem = true;
                    break;
                }
            }
            // The clear button follows whether any items remain, so restoring the last item
            // disables it and dims it to 0.3.
            if (hasItem) {
                mClearBin.setEnabled(true);
                mClearBin.setAlpha(1.0F);
            } else {
                mClearBin.setEnabled(false);
                mClearBin.setAlpha(0.3F);
            }
            mRecyclebinAdapter.setDataList(listGroup, listChild);
            mUiHandler.sendEmptyMessage(MSG_REMOVE_DIALOG);
            // This upload adds no UploadResult entry, so onUploadResult only logs its result.
            if (uploadList != null && uploadList.size() > 0) {
                // Keeps the last known count when a query yields no cursor
                int uploadCount = 0;
                for (Integer type : uploadList) {
                    TransferItem uploadItem = new TransferItem();
                    Cursor uploadCursor;
                    if (type == GROUP_CALLLOG) {
                        uploadItem.setItemType("callRecording_new");
                        uploadItem.setFilePath(Utils.getCalllogBackupFilePath(this));
                        if (mCalllogDb != null) {
                            try {
                                uploadCursor = mCalllogDb.query("CalllogRecorder", null,
                                        "recycle=?", new String[] { "0" }, null,
                                        null, null);
                            } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                                // A query error returns and skips the remaining uploads, including
                                // this one.
                                return;
                            }
                        } else {
                            uploadCursor = null;
                        }
                        if (uploadCursor != null) {
                            uploadCount = Utils.getCursorCount(uploadCursor);
                            uploadCursor.close();
                        }
                    } else if (type == GROUP_SMS) {
                        uploadItem.setItemType("message_new");
                        uploadItem.setFilePath(Utils.getSmsBackupFilePath(this));
                        try {
                            if (mSmsDb != null) {
                                uploadCursor = mSmsDb.query("sms", null, null, null, null,
                                        null, null);
                            } else {
                                uploadCursor = null;
                            }
                        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                            return;
                        }
                        if (uploadCursor != null) {
                            uploadCount = Utils.getCursorCount(uploadCursor);
                            uploadCursor.close();
                        }
                    } else if (type == GROUP_CONTACT) {
                        uploadItem.setItemType("contacts_new");
                        uploadItem.setFilePath(Utils.getContactBackupFilePath(this));
                        try {
                            if (mContactDb != null) {
                                uploadCursor = mContactDb.query("raw_contacts", null, null,
                                        null, null, null, null);
                            } else {
                                uploadCursor = null;
                            }
                        } catch (SQLiteDiskIOException | SQLiteDatabaseCorruptException ex) {
                            return;
                        }
                        if (uploadCursor != null) {
                            uploadCount = Utils.getCursorCount(uploadCursor);
                            uploadCursor.close();
                        }
                    }
                    uploadItem.setNumber(uploadCount);
                    Utils.xCloudUploadFile(this, mYun, uploadItem);
                }
            }
        }
    }

    /**
     * Receives each upload result but acts only while clearResultList has entries. It marks the
     * entry with the same type as success when mErrorNo is 0 and as fail otherwise, then waits
     * until no entry is left at UPLOAD_RESULT_DEFAULT. At that point the dialog is hidden and
     * either the temp copies are deleted with a success toast, or the failed groups are named in a
     * toast and their files copied back, and the lists are updated in both cases.
     */
    @Override
    public void onUploadResult(HttpResult result, TransferItem item) {
        logI("restore recycle bin onUploadResult result:" + result.mErrorNo
                + " item:" + item.getItemType());
        boolean isFinished = true;
        String failedList = "";
        // Outside a clear round the list is empty or cleared, so results of uploads started after
        // a restore stop here.
        if (clearResultList == null || clearResultList.size() == 0) {
            return;
        }
        // Entries are matched by type string, and each type appears at most once per round because
        // the clear calls uploadFile at most once per type.
        for (UploadResult uploadItem : clearResultList) {
            if (uploadItem.getUploadItemType().equals(item.getItemType())) {
                uploadItem.setUploadResult(result.mErrorNo == 0 ? UPLOAD_RESULT_SUCCESS : UPLOAD_RESULT_FAIL);
            }
        }

        for (UploadResult uploadItem : clearResultList) {
            if (uploadItem.getUploadResult() == UPLOAD_RESULT_DEFAULT) {
                isFinished = false;
                break;
            }
        }

        if (isFinished) {
            ArrayList<String> failItemList = new ArrayList<String>();
            for (UploadResult uploadItem : clearResultList) {
                if (uploadItem.getUploadResult() == UPLOAD_RESULT_FAIL) {
                    if (uploadItem.getUploadItemType().equals("callRecording_new")) {
                        failedList += (getString(R.string.calllog_module) + ", ");
                    } else if (uploadItem.getUploadItemType().equals("message_new")) {
                        failedList += (getString(R.string.message_module) + ", ");
                    } else if (uploadItem.getUploadItemType().equals("contacts_new")) {
                        failedList += (getString(R.string.contact_module) + ", ");
                    }
                    failItemList.add(uploadItem.getUploadItemType());
                }
            }

            mUiHandler.sendEmptyMessage(MSG_REMOVE_DIALOG);
            logI("failitem:" + failItemList.toString() + "failstring:" + failedList);
            if (failItemList.size() == 0) {
                Utils.showToast(this, getString(R.string.clear_recycle_success));
                removeAllTempFile();
            } else {
                // Drops the trailing separator: "A, B, " becomes "A, B".
                failedList = failedList.substring(0, failedList.length() - 2);
                Utils.showToast(this,
                        (failedList + getString(R.string.clear_recycle_failed)));
                restoreData(failItemList);
            }
            updateDataAndView(failItemList);
        }
    }

    /**
     * If every upload succeeded, all counts go to 0 and listChild is dropped. Otherwise only the
     * successful types are zeroed and their child entries set to null, and failed groups keep
     * their counts and items. The clear button is enabled again if any group still has items, and
     * emptying clearResultList ends the round, so it must run after the temp files are handled.
     */
    private void updateDataAndView(ArrayList<String> failItemList) {
        if (failItemList.size() == 0) {
            listChild = null;
            for (RecycleBinGroup item : listGroup) {
                item.setNumber(0);
            }
        } else {
            for (UploadResult uploadItem : clearResultList) {
                if (uploadItem.getUploadResult() == UPLOAD_RESULT_SUCCESS) {
                    if (uploadItem.getUploadItemType().equals("callRecording_new")) {
                        listGroup.get(GROUP_CALLLOG).setNumber(0);
                        listChild.set(GROUP_CALLLOG, null);
                    } else if (uploadItem.getUploadItemType().equals("message_new")) {
                        listGroup.get(GROUP_SMS).setNumber(0);
                        listChild.set(GROUP_SMS, null);
                    } else if (uploadItem.getUploadItemType().equals("contacts_new")) {
                        listGroup.get(GROUP_CONTACT).setNumber(0);
                        listChild.set(GROUP_CONTACT, null);
                    }
                }
            }
        }

        boolean hasItem = false;
        for (RecycleBinGroup group : listGroup) {
            if (group.getNumber() > 0) {
                hasItem = true;
                break;
            }
        }
        // There is no else branch; with nothing left, the button stays disabled as clearRecyclebin
        // left it.
        if (hasItem) {
            mClearBin.setEnabled(true);
            mClearBin.setAlpha(1.0F);
        }
        mRecyclebinAdapter.setDataList(listGroup, listChild);
        clearResultList.clear();
    }

    /**
     * Progress callbacks are not shown on this screen.
     */
    @Override
    public void onUploadProcess(long process, TransferItem item) {

    }

    /**
     * Copies each failed type's _temp file back over its backup file, undoing the clear for that
     * type, then deletes every temp file of the round.
     */
    private void restoreData(ArrayList<String> failItemList) {
        for (String type : failItemList) {
            String file = Utils.getFilePath(this, type);
            copyFile(file + TEMP_POSTFIX, file);
        }
        removeAllTempFile();
    }

    /**
     * Deletes the _temp copy for every type in clearResultList, so it has to run before
     * updateDataAndView empties that list; files that are missing or not writable are left in
     * place.
     */
    private void removeAllTempFile() {
        for (UploadResult uploadItem : clearResultList) {
            String file = Utils.getFilePath(this, uploadItem.getUploadItemType());
            File tmpFile = new File(file + TEMP_POSTFIX);
            if (tmpFile.exists() && tmpFile.canWrite()) {
                tmpFile.delete();
            }
        }
    }

    /**
     * Any mount or unmount event finishes the activity, with a toast first only when the
     * application is in the foreground.
     */
    private void registerSDCardListener() {
        mSDCardListener = new SDCardReceiver.OnSDCardStatusChangedListener() {
            @Override
            public void onSDCardStatusChanged(boolean mount) {
                logI("onSDCardStatusChanged mount:" + mount);
                if (Utils.isApplicationFront(XCloudRecyclebinActivity.this)) {
                    Utils.showToast(XCloudRecyclebinActivity.this,
                            getString(R.string.storage_change));
                }
                XCloudRecyclebinActivity.this.finish();
            }
        };

        SDCardReceiver.getInstance().registerOnSDCardChangedListener(mSDCardListener);
    }

    /**
     * The null check covers an onDestroy that runs without the listener ever having been
     * registered.
     */
    private void unRegisterSDCardListener() {
        if (mSDCardListener != null) {
            SDCardReceiver.getInstance().unRegisterOnSDCardChangedListener(mSDCardListener);
        }
    }

    /**
     * Per-type state of one clear upload: the type string, matched against TransferItem item
     * types, and one of the UPLOAD_RESULT_ values.
     */
    public class UploadResult {

        String uploadItemType;
        int uploadResult;

        public String getUploadItemType() {
            return uploadItemType;
        }

        public void setUploadItemType(String uploadItemType) {
            this.uploadItemType = uploadItemType;
        }

        public int getUploadResult() {
            return uploadResult;
        }

        public void setUploadResult(int uploadResult) {
            this.uploadResult = uploadResult;
        }
    }
}
