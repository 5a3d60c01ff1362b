/*
 * Runs the settings screen: a list of toggle rows and navigation rows built by the inner adapter,
 * a logout button, and a guide overlay shown on first visit. onCreate binds the views and
 * registers an AutoBackupReceiver on the local broadcast manager. It then reads whether feedback
 * exists, which must happen before the adapter is built because the adapter's constructor reads
 * that flag. Row clicks are dispatched by position for the fixed rows and by displayed text for
 * the SD card row. Toggle rows save a boolean under the "xcloud_settings" store. Login state comes
 * from the local account or from TUDC, chosen by XCloudApplications.xos.
 */
package com.velsatec.xcloud.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;
import com.velsatec.xcloud.receiver.AutoBackupReceiver;
import com.velsatec.xcloud.view.XuiDialog;
import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.listeners.LogoutListener;

import java.util.ArrayList;

public class SettingsActivity extends AllBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The receiver's filter and the broadcast sent when auto backup is confirmed both use this
     * action, so the two must stay identical or the receiver never fires.
     */
    private static final String AUTO_BACKUP_RECEIVER = "com.velsatec.xcloud.autobackupreceiver";
    /**
     * Positions 0 to 5 are always present. FEEDBACK (6) exists only when mIsFeedbackExist is true;
     * the SD card row comes last and is matched by its name.
     */
    private static final int ONLY_WIFI = 0;
    private static final int AUTO_CHECK = 1;
    private static final int AUTO_BACKUP = 2;
    private static final int TRANSFER_LIST = 3;
    private static final int ACCOUTN_MANAGER = 4;
    private static final int INFORMATIONS = 5;
    /**
     * Position 6 is only the feedback row when mIsFeedbackExist is true; otherwise it holds the SD
     * card row, so every check against FEEDBACK must also test that flag.
     */
    private static final int FEEDBACK = 6;

    // Logout Interface listener
    private LogoutListener logoutListener;

    private TextView mLogoutBtn;
    private ListView mSettingsListView;
    private ImageView mBackBtn;
    /**
     * onResume only raises this layout to full opacity and enables the button when a user is
     * logged in; nothing in this class lowers them again.
     */
    private LinearLayout mLogoutLayout;
    /**
     * Read by SettingsAdapter's constructor and by onItemClick, so it must be set before the
     * adapter is created.
     */
    private boolean mIsFeedbackExist;
    private LocalBroadcastManager mLocalBroadcastManager;
    private AutoBackupReceiver mAutoBackupReceiver;
    /**
     * One timestamp is shared by the transfer list and version info rows, so a tap on either
     * within 1000 ms of the last accepted tap on either is ignored.
     */
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Starting at 0 means the first tap always passes, since the current time minus 0 is far above
     * 1000.
     */
    private long mLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);
        initViews();
        // Registration happens here and is undone in onDestroy, so the receiver lives exactly as
        // long as this activity.
        initAutobackupRegister();
        // Must run before the adapter is constructed two lines below; otherwise the feedback row
        // would be left out of the list.
        mIsFeedbackExist = Utils.isFeedBackExist(this);
        mSettingsListView = (ListView) findViewById(R.id.lv_settings);
        SettingsAdapter settingsAdapter = new SettingsAdapter(this);
        mSettingsListView.setAdapter(settingsAdapter);
        mSettingsListView.setOnItemClickListener(this);
        // Runs last so the guide dialog appears over a screen whose list is already populated.
        initGuideView();
    }

    /**
     * Listens for AUTO_BACKUP_RECEIVER on the app-local bus; the matching sendBroadcast is in the
     * auto backup confirmation dialog.
     */
    private void initAutobackupRegister() {
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        mAutoBackupReceiver = new AutoBackupReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AUTO_BACKUP_RECEIVER);
        mLocalBroadcastManager.registerReceiver(mAutoBackupReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The null checks also cover a second onDestroy pass, because the receiver field is
        // cleared after unregistering.
        if (mLocalBroadcastManager != null && mAutoBackupReceiver != null) {
            mLocalBroadcastManager.unregisterReceiver(mAutoBackupReceiver);
            mAutoBackupReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Shows the full-screen guide only while the "is_first_settings" preference is true. Tapping
     * the guide clears the flag and dismisses it, so it does not appear on later visits.
     */
    private void initGuideView() {
        if (Utils.getSettings(this, "xcloud_settings", "is_first_settings")) {
            final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
            View contentView = View.inflate(this, R.layout.activity_guide1, null);
            ImageView iv = (ImageView) contentView.findViewById(R.id.img_guide1);
            // The arrow image is mirrored for right-to-left layouts so it points toward the same
            // on-screen control.
            if (Utils.isRtl()) {
                iv.setBackground(getResources().getDrawable(R.drawable.ic_right_down_arrow));
            } else {
                iv.setBackground(getResources().getDrawable(R.drawable.ic_left_down_arrow));
            }
            dialog.setContentView(contentView);
            // The dialog is not shown if the activity is already finishing.
            if (!SettingsActivity.this.isFinishing()) {
                dialog.show();
            }
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.setSettings(SettingsActivity.this, "xcloud_settings", "is_first_settings", false);
                    dialog.dismiss();
                }
            });
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode,
                                     KeyEvent event) {
                    // Consuming the back key keeps the guide open until the user taps it, which is
                    // the only path that clears the first-run flag.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // xos builds check login through Utils; other builds ask TUDC. Both branches only ever
        // enable the logout controls.
        if (XCloudApplications.xos) {
            if (Utils.isLogin(this)) {
                mLogoutLayout.setAlpha(1.0f);
                mLogoutBtn.setEnabled(true);
            }
        } else {
            if (TUDC.isLogin()) {
                mLogoutLayout.setAlpha(1.0f);
                mLogoutBtn.setEnabled(true);
            }
        }
    }

    private void initViews() {
        mBackBtn = (ImageView) findViewById(R.id.tv_left);
        mLogoutLayout = (LinearLayout) findViewById(R.id.logout_ll);
        mLogoutBtn = (TextView) findViewById(R.id.tv_logout);
        mBackBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The back button is matched by view id, while logout is matched by the stored reference.
        if (view.getId() == R.id.tv_left) {
            SettingsActivity.this.onBackPressed();
        } else if (view == mLogoutBtn) {
            showLogoutDialog();
        }
    }

    /**
     * Removes the locally stored account under the credential's name. If no credential is stored,
     * nothing is removed.
     */
    private void logout() {
        UserAccount account = new UserAccount(this);

        UserCredential credential = null;
        if (account != null) {
            credential = account.getUserCredential();
        }

        if (credential != null) {
            account.removeAccount(credential.mName);
        }
    }

    /**
     * Show logout dialog
     */
    private void showLogoutDialog() {
        // The confirm button on xos removes the local account, returns RESULT_OK to the caller and
        // finishes. Otherwise it calls TUDC.logout, finishes, and registers a listener that only
        // logs success or failure.
        XuiDialog.Builder build = new XuiDialog.Builder(this);
        build.setTitle(R.string.gprs_warning_title)
                .setMessage(R.string.logout_message)
                .setPosBtn(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (XCloudApplications.xos) {
                            logout();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            TUDC.logout();
                            finish();
                            logoutListener = new LogoutListener() {
                                @Override
                                public void onSuccess() {
                                    Log.i("Test", "logout onSuccess");
                                }

                                @Override
                                public void onFail(int i, String s) {
                                    Log.i("Test", "logout onFail");
                                }
                            };
                            TUDC.registerListener(logoutListener);
                        }
                    }
                })
                .setNegBtn(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        XuiDialog dialog = build.createDialog();
        // The dialog is skipped when the activity is already finishing.
        if (!SettingsActivity.this.isFinishing()) {
            Utils.showXuiDialog(this, dialog);
        }
    }

    /**
     * Each row is identified by position, except the SD card row, which is identified by its label
     * because its index is 6 or 7 depending on whether feedback exists.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Switch mySwitch;
        TextView itemName;
        // The tag is the ViewHolder set in SettingsAdapter.getView; a row without one is ignored.
        ViewHolder vh = (ViewHolder) view.getTag();
        if (vh != null) {
            String strName = vh.mItemName.getText().toString();
            MyLogger.logI("XCloud", "onItemClick item:" + strName);
            if (position == FEEDBACK && mIsFeedbackExist) {
                Utils.gotoFeedback(this);
            } else if (position == ACCOUTN_MANAGER) {
                if (XCloudApplications.xos) {
                    // Not logged in opens the login screen with request code 1, whose RESULT_OK is
                    // handled in onActivityResult. Already logged in calls Utils.logout directly.
                    if (!Utils.isLogin(this)) {
                        startActivityForResult(new Intent("com.velsatec.xcloud.xcloudlogin"), 1);
                    } else {
                        Utils.logout(this);
                    }

                } else {
                    // Non-xos builds hand both login and the logged-in profile screen to TUDC.
                    if (!TUDC.isLogin()) {
                        TUDC.login();
                    } else {
                        TUDC.enterProfile();
                    }
                }

            } else if (position == INFORMATIONS) {
                try {
                    long currentTime = System.currentTimeMillis();
                    // Example: last accepted tap at 5000 ms and a new tap at 5600 gives a delta of
                    // 600, so it is ignored. A tap at 6200 gives 1200, so the screen opens and
                    // 6200 becomes the new mark.
                    long deltaTime = currentTime - mLastClickTime;
                    if ( deltaTime >= MIN_CLICK_DELAY_TIME) {
                        mLastClickTime = currentTime;
                        startActivity(new Intent(SettingsActivity.this, XCloudVersionInformationActivity.class));
                    }
                } catch (Exception e) {
                    MyLogger.logI("XCloud", "e:" + e.toString());
                }
            } else if (position == TRANSFER_LIST) {
                try {
                    long currentTime = System.currentTimeMillis();
                    long deltaTime = currentTime - mLastClickTime;
                    if ( deltaTime >= MIN_CLICK_DELAY_TIME) {
                        mLastClickTime = currentTime;
                        // This is an implicit action; if no activity resolves it, startActivity
                        // throws ActivityNotFoundException, which the catch logs.
                        startActivity(new Intent("com.velsatec.xcloud.transfer"));
                    }
                } catch (Exception e) {
                    MyLogger.logI("XCloud", "e:" + e.toString());
                }
            } else if (getString(R.string.settings_sd_backup_restore).equals(strName)) {
                try {
                    startActivity(new Intent(SettingsActivity.this, SDCardBackupActivity.class));
                } catch (Exception e) {
                    MyLogger.logI("XCloud", "e:" + e.toString());
                }
            } else if (position == ONLY_WIFI || position == AUTO_CHECK || position == AUTO_BACKUP) {
                mySwitch = vh.mItemSwitch;
                itemName = vh.mItemName;
                // The row click flips the switch only while the switch itself is not in the
                // pressed state.
                if (!mySwitch.isPressed()) {
                    mySwitch.setChecked(!mySwitch.isChecked());
                    // Every branch below assigns a key, because the enclosing condition admits
                    // only these three positions, so the save below always has a key.
                    String key = null;
                    if (position == ONLY_WIFI) {
                        key = "settings_wifi_only";
                    } else if (position == AUTO_CHECK) {
                        key = "settings_auto_version";
                    } else if (position == AUTO_BACKUP) {
                        key = "settings_auto_backup";
                        // Turning auto backup on shows a warning. The save below runs right after
                        // the dialog is shown, so true is stored before the user answers. OK then
                        // sends the broadcast, and Cancel unchecks the switch and writes false.
                        if (mySwitch.isChecked()) {
                            XuiDialog.Builder builder = new XuiDialog.Builder(this);
                            builder.setTitle(R.string.gprs_warning_title)
                                    .setMessage(R.string.auto_backup_warning)
                                    .setPosBtn(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (mLocalBroadcastManager != null) {
                                                mLocalBroadcastManager.sendBroadcast(new Intent(AUTO_BACKUP_RECEIVER));
                                            }
                                        }
                                    })
                                    .setNegBtn(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The switch is final so this callback can revert the
                                            // same row's switch the user toggled.
                                            mySwitch.setChecked(false);
                                            Utils.setSettings(SettingsActivity.this, "xcloud_settings", "settings_auto_backup", mySwitch.isChecked());
                                            dialog.dismiss();
                                        }
                                    });
                            XuiDialog dialog = builder.createDialog();
                            if (!SettingsActivity.this.isFinishing()) {
                                Utils.showXuiDialog(this, dialog);
                            }
                        }
                    }
                    // Stores the switch's new state under the key picked above, in the
                    // "xcloud_settings" store that getView reads back.
                    Utils.setSettings(this, "xcloud_settings", key, mySwitch.isChecked());
                }

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked. The only request started here is the login screen with
        // code 1, and its RESULT_OK leads to Utils.logout.
        if (resultCode == RESULT_OK) {
            Utils.logout(this);
        }
    }

    /**
     * Caches a row's child views; the adapter stores it as the row's tag and onItemClick reads it
     * back to find the label and switch.
     */
    class ViewHolder {
        TextView mItemName;
        TextView mItemNewVersionFlag;
        Switch mItemSwitch;
        ImageView mItemArrow;
    }

    /**
     * An inner (non-static) class, so it reads the activity's mIsFeedbackExist while building its
     * rows.
     */
    public class SettingsAdapter extends BaseAdapter {

        private Context mContext;
        private ArrayList<String> myList = new ArrayList<String>();


        /**
         * The insertion order must match the position constants 0 to 6. The SD card row is always
         * appended last, at index 6 without feedback or 7 with it.
         */
        public SettingsAdapter(Context context) {
            myList.add(context.getString(R.string.settings_wifi_only));
            myList.add(context.getString(R.string.settings_auto_version));
            myList.add(context.getString(R.string.settings_auto_backup));
            myList.add(context.getString(R.string.settings_transfer_list));
            myList.add(context.getString(R.string.settins_account_manager));
            myList.add(context.getString(R.string.settings_version_info));
            if (mIsFeedbackExist) {
                myList.add(context.getString(R.string.settings_feedback));
            }
            myList.add(context.getString(R.string.settings_sd_backup_restore));
            // The context is kept for getView, which uses it to inflate rows and to read labels
            // and preferences.
            mContext = context;
        }

        @Override
        public int getCount() {
            return myList.size();
        }

        @Override
        public String getItem(int position) {
            return myList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, matching how onItemClick works with positions.
            return position;
        }

        /**
         * Reuses recycled rows through their ViewHolder, so every visible property is reset on
         * each call; otherwise a recycled row would keep the previous row's switch state or flags.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            LayoutInflater mInflater = LayoutInflater.from(mContext);
            boolean isChecked = false;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.settings_item, null);
                holder.mItemName = (TextView) convertView.findViewById(R.id.settings_name);
                holder.mItemNewVersionFlag = (TextView) convertView.findViewById(R.id.new_version_flag);
                holder.mItemArrow = (ImageView) convertView.findViewById(R.id.item_arrow);
                holder.mItemSwitch = (Switch) convertView.findViewById(R.id.settings_switch);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.mItemName.setText(getItem(position));

            // The preference key is chosen by comparing the row label. Non-toggle rows keep
            // isChecked at false.
            if (mContext.getString(R.string.settings_wifi_only).equals(getItem(position))) {
                isChecked = Utils.getSettings(mContext, "xcloud_settings", "settings_wifi_only");
            } else if (mContext.getString(R.string.settings_auto_version).equals(getItem(position))) {
                isChecked = Utils.getSettings(mContext, "xcloud_settings", "settings_auto_version");
            } else if (mContext.getString(R.string.settings_auto_backup).equals(getItem(position))) {
                isChecked = Utils.getSettings(mContext, "xcloud_settings", "settings_auto_backup");
            }
            holder.mItemSwitch.setChecked(isChecked);

            // Only the three toggle rows show a switch; every other row shows an arrow instead.
            if (!mContext.getString(R.string.settings_wifi_only).equals(getItem(position))
                    && !mContext.getString(R.string.settings_auto_version).equals(getItem(position))
                    && !mContext.getString(R.string.settings_auto_backup).equals(getItem(position))) {
                holder.mItemSwitch.setVisibility(View.GONE);
                holder.mItemArrow.setVisibility(View.VISIBLE);
            } else {
                holder.mItemSwitch.setVisibility(View.VISIBLE);
                holder.mItemArrow.setVisibility(View.GONE);
            }
            // The new-version flag appears only on the version info row, and only when the
            // application reports a newer version.
            if (mContext.getString(R.string.settings_version_info).equals(getItem(position))
                    && XCloudApplications.getHasNewVersion()) {
                holder.mItemNewVersionFlag.setVisibility(View.VISIBLE);
            } else {
                holder.mItemNewVersionFlag.setVisibility(View.GONE);
            }
            return convertView;
        }

    }
}
