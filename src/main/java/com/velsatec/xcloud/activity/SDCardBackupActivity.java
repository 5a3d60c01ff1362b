/*
 * Lets the user tick data modules and back them up to, or restore them from, a backup folder on
 * the SD card. A backup asks for confirmation, deletes whatever the folder already holds through
 * DeleteFolderTask, and then starts an XCloudBackupThread with one backup composer for each ticked
 * module that has one. A restore starts the thread at once with the matching restore composers.
 * The thread drives the progress dialog through mHandler messages and closes it through
 * onFinishBackup. A media broadcast receiver cancels the running thread when the card is removed
 * or unmounted.
 */
package com.velsatec.xcloud.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velsatec.xcloud.R;
import com.velsatec.xcloud.adapter.XCloudMainDataAdapter;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.localmodules.SDBookmarkBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalendarBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalendarRestoreComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalllogBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDCalllogRestoreComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDContactBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDMusicBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDNoteBookBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDPictureBackupComposer;
import com.velsatec.xcloud.datatransfer.localmodules.SDSmsBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.utils.DeleteFolderTask;
import com.velsatec.xcloud.datatransfer.utils.SDCardUtils;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.model.OnBackupDoneListener;
import com.velsatec.xcloud.presenter.XCloudBackupThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * This activity is SDCard Backup Activity
 *
 */
public class SDCardBackupActivity extends Activity implements View.OnClickListener, DeleteFolderTask.onDeleteFolderDoneListener, OnBackupDoneListener {

    /**
     * Title inside the progress dialog; it is assigned in showProgressDialog and updated by
     * mHandler.
     */
    private TextView title;
    private static final String DATA_DIR = File.separator + "data";
    private TextView mBackupButton, mRestoreButton;
    private XCloudMainDataAdapter mAdapter;

    private ImageView mImageView;
    private ListView mListView;
    /**
     * Either "backup" or "restore", set before the thread starts; mHandler uses it to pick the
     * progress and result strings.
     */
    private String mClickType;
    private AlertDialog progressDialog;

    /**
     * Starts with the default-checked modules from getXCloudList and is handed to the adapter;
     * onClick then replaces it with the adapter's current checked types.
     */
    private ArrayList<String> mSelectedArrayList = new ArrayList<String>();
    private ProgressBar proBar;
    /**
     * Computed once in initview; backup, deletion and restore all use this same folder.
     */
    private String mBackupFolderPath;
    /**
     * Step counter for the progress bar; each PROGRESS_TYPE message resets it to 1.
     */
    private int num = 0;
    /**
     * Message codes: PROGRESS_TYPE begins a module, PROGRESS_DONE ends the run, and
     * PROGRESS_IMPLEMENT marks one step.
     */
    private static final int PROGRESS_TYPE = 0;
    private static final int PROGRESS_DONE = 1;
    private static final int PROGRESS_IMPLEMENT = 2;
    private XCloudBackupThread xcloudBackupThread;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROGRESS_TYPE:

                    num = 1;
                    // arg2 is the module's step count and arg1 its type. For example, arg2 = 4
                    // sets max 4 and progress 0, and the following PROGRESS_IMPLEMENT messages
                    // then set the progress to 1, 2, 3 and 4.
                    proBar.setMax(msg.arg2);
                    proBar.setProgress(0);
                    int typeNum = msg.arg1;
                    // A type that getTypeName does not list gives null, which string concatenation
                    // shows as "(null)".
                    String typeName = getTypeName(typeNum);
                    String currentStep = getString("restore".equals(mClickType) ? R.string.in_processing_restore
                            : R.string.in_processing_backup) + "(" + typeName + ")";
                    title.setText(currentStep);
                    break;
                case PROGRESS_DONE:
                    // msg.obj must hold a Boolean; unboxing a null here would throw.
                    boolean isSuccess = (Boolean) msg.obj;
                    if ("restore".equals(mClickType)) {
                        Toast.makeText(SDCardBackupActivity.this, isSuccess ? R.string.processed_restore
                                : R.string.restore_fail, Toast.LENGTH_SHORT).show();
                    } else if (isSuccess) {
                        Toast.makeText(SDCardBackupActivity.this, getString(R.string.processed_backup), Toast.LENGTH_SHORT).show();
                    } else {
                        // On a failed backup the toast shows the insufficient-space / card-removed
                        // warning.
                        Toast.makeText(SDCardBackupActivity.this, getString(R.string.insufficient_sdremove_warning), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case PROGRESS_IMPLEMENT:
                    // Post-increment: the bar shows the current count, then num moves on.
                    proBar.setProgress(num++);
                    break;
            }
        }

    };


    private final BroadcastReceiver broadcastRec = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // the backup thread only exists once a backup was started
            if (xcloudBackupThread != null
                    && (action.equals(Intent.ACTION_MEDIA_REMOVED)
                    || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL))) {
                // Asks the running thread to stop instead of continuing on a card that is gone.
                xcloudBackupThread.setCancel(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdcardbackup);
        initview();
        // The receiver is registered after the views exist, so any media event finds the activity
        // already set up.
        setSDCardStateListener();
    }

    private void initview() {
        mBackupFolderPath = Utils.getSDcardBackupStoragePath(SDCardBackupActivity.this);
        mImageView = (ImageView) findViewById(R.id.tv_left);
        mBackupButton = (TextView) findViewById(R.id.backup_bt_backcup);
        mRestoreButton = (TextView) findViewById(R.id.backup_bt_restore);
        mListView = (ListView) findViewById(R.id.backup_listview);
        mAdapter = new XCloudMainDataAdapter(this, getXCloudList(), mSelectedArrayList, R.layout.xcloud_main_list_item);
        mListView.setAdapter(mAdapter);
        mImageView.setOnClickListener(this);
        mBackupButton.setOnClickListener(this);
        mRestoreButton.setOnClickListener(this);
    }

    private void setSDCardStateListener() {
        IntentFilter filter = new IntentFilter();
        // High priority places this receiver early among those handling the media broadcasts.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry a file: URI, and a filter without a data scheme would not match
        // intents that have data.
        filter.addDataScheme("file");
        registerReceiver(broadcastRec, filter);
    }

    /**
     * Builds 10 items in the order of the module array. Only types 1, 2 and 1024 start checked,
     * and their type strings are added to mSelectedArrayList so the adapter begins with a matching
     * selection.
     */
    private ArrayList<PersonalItemData> getXCloudList() {

        ArrayList<PersonalItemData> itemsList = new ArrayList<PersonalItemData>();
        // module types: contact, message, call log, FM, notebook, calendar, bookmark, music, picture, video
        int module[] = {
                1,
                2,
                1024,
                4096,
                256,
                8,
                512,
                128,
                32,
                96,

        };
        for (int i = 0; i < module.length; i++) {
            PersonalItemData item = new PersonalItemData(module[i]);
            if (module[i] == 1 || module[i] == 2 || module[i] == 1024) {
                item.setChecked(true);
                mSelectedArrayList.add(Utils.getItemTypeString(item.getType()));
            } else {
                item.setChecked(false);
            }
            itemsList.add(item);
        }
        return itemsList;
    }

    @Override
    public void onClick(View view) {
        // The selection is read again on every click, so each backup or restore uses exactly the
        // boxes ticked at that moment.
        mSelectedArrayList = mAdapter.getCheckedType();
        switch (view.getId()) {
            case R.id.backup_bt_backcup:
                // An empty card path means no card is available; only a toast is shown and nothing
                // starts.
                if (TextUtils.isEmpty(SDCardUtils
                        .getSDCardPath()
                )) {
                    Toast.makeText(SDCardBackupActivity.this, R.string.sdcard_swap_remove, Toast.LENGTH_SHORT).show();

                } else {
                    mClickType = "backup";
                    showChoiceDialog();
                }

                break;
            case R.id.backup_bt_restore:
                if (TextUtils.isEmpty(
                        SDCardUtils
                                .getSDCardPath()
                )) {
                    Toast.makeText(SDCardBackupActivity.this, R.string.sdcard_swap_remove, Toast.LENGTH_SHORT).show();

                } else {
                    mClickType = "restore";
                    // the checked modules that have a restore composer come back from the card's backup
                    showProgressDialog();
                    // A restore skips the confirmation and the deletion. If neither call log nor
                    // calendar is ticked, the composer list is empty and the thread still starts.
                    xcloudBackupThread = new XCloudBackupThread(this, mBackupFolderPath,
                            getSDRestoreComposerList(mBackupFolderPath, mSelectedArrayList), mHandler);
                    xcloudBackupThread.setOnBackupDoneListner(this);
                    xcloudBackupThread.start();
                }
                break;
            case R.id.tv_left:
                finish();
                break;
        }

    }

    /**
     * Shows the progress dialog and starts the backup thread for the selected items.
     */
    private void startPersonalDataBackup(String savePath) {
        // A null or whitespace-only path, such as "  ", does nothing: no dialog is shown and no
        // thread starts.
        if (savePath != null && (!savePath.trim().equals(""))) {
            showProgressDialog();
            // Both callers pass mBackupFolderPath as savePath, so the folder checked above and the
            // folder used here are the same.
            xcloudBackupThread = new XCloudBackupThread(this,mBackupFolderPath,getSDBackUpComposerList(mBackupFolderPath, mSelectedArrayList),
                    mHandler);
            xcloudBackupThread.setOnBackupDoneListner(this);
            xcloudBackupThread.start();
        }

    }

    @Override
    public void onFinishBackup(boolean success) {

        // Closes the dialog only if it is still showing; the result toast comes separately through
        // the PROGRESS_DONE message.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    //===================================delete the backup file==========================

    private void directStartBackup() {

        //Delete the last backed up content
        File backupPath = new File(mBackupFolderPath);
        File fileList[] = null;

        // If the folder does not exist, fileList stays null and the backup starts straight away.
        if (backupPath.exists()) {
            fileList = backupPath.listFiles();
        }
        if (fileList != null && fileList.length > 0) {
            // Deletion runs asynchronously, and the backup then starts from onDeleteFolderDone
            // rather than here.
            DeleteFolderTask deleteFolderTask = new DeleteFolderTask();
            deleteFolderTask.execute(fileList);
            deleteFolderTask.setOnDeleteFolderDoneListener(this);
        } else {
            startPersonalDataBackup(mBackupFolderPath);
        }
    }

    @Override
    public void onDeleteFolderDone() {
        // Guards the path before starting the backup that follows the deletion.
        if (null != mBackupFolderPath) {
            startPersonalDataBackup(mBackupFolderPath);
        }
    }

    public void showChoiceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.warning);
        builder.setMessage(R.string.backup_local_dialog_message);

        // OK clears the old backup and then backs up; Cancel only closes the dialog.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                directStartBackup();


            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // Not cancelable, so the user must choose OK or Cancel.
        builder.setCancelable(false);
        builder.show();
    }

    public void showProgressDialog() {
        //Custom progress bar interface
        View progress = getLayoutInflater().inflate(R.layout.sdbackup_progress, null);
        // The dialog is shown before proBar and title are looked up; both callers run this before
        // starting the thread, so mHandler always finds them set.
        progressDialog = new AlertDialog.Builder(this).setView(progress).show();
        proBar = (ProgressBar) progress.findViewById(R.id.progressBar);
        title = (TextView) progress.findViewById(R.id.title);
        // Cannot be dismissed by the user; only onFinishBackup closes it.
        progressDialog.setCancelable(false);
    }

    /**
     * Maps the same module numbers as getXCloudList, plus 8192 and 16384, to display names; any
     * other value returns null.
     */
    public String getTypeName(int type) {
        String name = null;
        switch (type) {
            case 1:
                name = getString(R.string.contact_module);
                break;
            case 2:
                name = getString(R.string.message_module);
                break;
            case 1024:
                name = getString(R.string.calllog_module);
                break;
            case 256:
                name = getString(R.string.notebook_module);
                break;
            case 512:
                name = getString(R.string.bookmark_module);
                break;
            case 8:
                name = getString(R.string.calendar_module);
                break;
            case 4096:
                name = getString(R.string.fm_module);
                break;
            case 32:
                name = getString(R.string.picture_module);
                break;
            case 128:
                name = getString(R.string.music_module);
                break;
            case 96:
                name = getString(R.string.video_module);
                break;
            case 8192:
                name = getString(R.string.wlan_module);
                break;
            case 16384:
                name = getString(R.string.system_settings_module);
                break;

        }
        return name;
    }


    /**
     * backup Composer
     *
     * @param mSavePath folder the composers write into
     * @param mSelectedArrayList item type strings of the selected modules
     * @return list
     */
    private List<Composer> getSDBackUpComposerList(String mSavePath, ArrayList<String> mSelectedArrayList) {
        // One composer is created per selected type string that has one, in selection order, and
        // each writes under mSavePath.
        List<Composer> mComposers = new ArrayList<Composer>();
        // Declared outside the loop, so the continue in the else branch also stops the previous
        // module's composer from being added a second time.
        Composer mComposer = null;
        ArrayList<String> arrayList = mSelectedArrayList;
        for (String itemType : arrayList) {
            if ("contacts_new".equals(itemType)) {
                mComposer = new SDContactBackupComposer(SDCardBackupActivity.this);
            } else if ("notebook".equals(itemType)) {
                mComposer = new SDNoteBookBackupComposer(SDCardBackupActivity.this);
            } else if ("message_new".equals(itemType)) {
                mComposer = new SDSmsBackupComposer(SDCardBackupActivity.this);
            } else if ("callRecording_new".equals(itemType)) {
                mComposer = new SDCalllogBackupComposer(SDCardBackupActivity.this);
            } else if ("calendar".equals(itemType)) {
                mComposer = new SDCalendarBackupComposer(SDCardBackupActivity.this);
            } else if ("browser_new".equals(itemType)) {
                mComposer = new SDBookmarkBackupComposer(SDCardBackupActivity.this);

            } else if ("music".equals(itemType)) {
                mComposer = new SDMusicBackupComposer(SDCardBackupActivity.this);
            } else if ("picture".equals(itemType)) {
                mComposer = new SDPictureBackupComposer(SDCardBackupActivity.this);
            } else {
                // a module with no card composer, such as FM or video, is skipped
                continue;
            }
            mComposer.setParentFolderPath(mSavePath);
            mComposers.add(mComposer);

        }
        return mComposers;
    }

    /**
     * Restore composers of the selected modules that have one (call log, calendar), reading under
     * mSavePath.
     */
    private List<Composer> getSDRestoreComposerList(String mSavePath, ArrayList<String> mSelectedArrayList) {
        // Example: ticking "contacts_new" and "calendar" gives a single SDCalendarRestoreComposer,
        // because only call log and calendar have restore composers.
        List<Composer> mComposers = new ArrayList<Composer>();
        for (String itemType : mSelectedArrayList) {
            Composer mComposer = null;
            if ("callRecording_new".equals(itemType)) {
                mComposer = new SDCalllogRestoreComposer(SDCardBackupActivity.this);
            } else if ("calendar".equals(itemType)) {
                mComposer = new SDCalendarRestoreComposer(SDCardBackupActivity.this);
            }
            if (mComposer != null) {
                mComposer.setParentFolderPath(mSavePath);
                mComposers.add(mComposer);
            }
        }
        return mComposers;
    }
}
