/*
 * Static helpers shared by the backup, restore and cloud-transfer screens. Most methods turn a
 * data-type string or a numeric item type into a storage path, display string, icon, composer or
 * another type key, so the literal keys and numbers must stay in step across all of those
 * mappings. Backup files live in per-module subfolders of a "cloudbackup" folder under
 * SDCardUtils' storage path, and each path getter creates its folder on demand. Login state comes
 * from a lazily built UserAccount cached in a static field, or from TUDC when
 * XCloudApplications.xos is false. User settings, module selections, the pending transfer and the
 * last user are kept in several SharedPreferences files. Further helpers read device properties,
 * style the system bars, show dialogs, join contact numbers and decode a four-byte timestamp.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.provider.Telephony;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.velsatec.cloudsdk.CloudInfo;
import com.velsatec.cloudsdk.YunDataStore;
import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.account.UserCredential;
import com.velsatec.misdk.app.Constants;
import com.velsatec.misdk.utils.Util;
import com.velsatec.provider.FmStation;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.datatransfer.PersonalItemData;
import com.velsatec.xcloud.datatransfer.modules.BookmarkBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.BookmarkRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.CalendarBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.CalendarRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.CalllogBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.CalllogRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.Composer;
import com.velsatec.xcloud.datatransfer.modules.FMFavoriteRadioBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.FMFavoriteRadioRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.NoteBookBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.NoteBookRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.WlanBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.WlanRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.XContactBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.XContactRestoreComposer;
import com.velsatec.xcloud.datatransfer.modules.XSmsBackupComposer;
import com.velsatec.xcloud.datatransfer.modules.XSmsRestoreComposer;
import com.velsatec.xcloud.model.DownloadFile;
import com.velsatec.xcloud.model.TransferItem;
import com.velsatec.xcloud.model.UploadFile;
import com.velsatec.xcloud.view.BottomColorfulToast;
import com.velsatec.xcloud.view.XuiDialog;
import com.velsatec.xcloud.view.XuiProgressDialog;
import com.transsion.tudcui.TUDC;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import libcore.io.IoUtils;

public class Utils {

    /**
     * Label prefixes ending in a colon, one group each for call log, SMS, bookmark and calendar,
     * each with size, date, MD5 and count variants.
     */
    public static final String DES_CALLLOG_FILESIZE = "CALLLOG_FILESIZE:";
    public static final String DES_CALLLOG_FILEDATE = "CALLLOG_FILEDATE:";
    public static final String DES_CALLLOG_MD5 = "CALLLOG_MD5:";
    public static final String DES_CALLLOG_NUMBER = "CALLLOG_NUMBER:";
    public static final String DES_SMS_NUMBER = "SMS_NUMBER:";
    public static final String DES_SMS_FILESIZE = "SMS_FILESIZE:";
    public static final String DES_SMS_FILEDATE = "SMS_FILEDATE:";
    public static final String DES_SMS_MD5 = "SMS_MD5:";
    public static final String DES_BOOKMARK_MD5 = "BOOKMARK_MD5:";
    public static final String DES_BOOKMARK_FILEDATE = "BOOKMARK_FILEDATE:";
    public static final String DES_BOOKMARK_FILESIZE = "BOOKMARK_FILESIZE:";
    public static final String DES_BOOKMARK_NUMBER = "BOOKMARK_NUMBER:";
    public static final String DES_CALENDAR_MD5 = "CALENDAR_MD5:";
    public static final String DES_CALENDAR_FILEDATE = "CALENDAR_FILEDATE:";
    public static final String DES_CALENDAR_NUMBER = "CALENDAR_NUMBER:";
    public static final String DES_CALENDAR_FILESIZE = "CALENDAR_FILESIZE:";

    // backup file version
    public static final String CONTACTS_FILE_VERSIOIN = "1.0";

    public static final String XCLOUD_FILE_NAME = "XCloud.apk";
    public static final String SYSTEM_SETTINGS_PACKAGE_NAME = "com.android.settings";

    public static final int MESSAGE_DOWNLOAD_FINISHED = 10;
    public static final int MESSAGE_IN_PROGRESS = 20;
    public static final int MESSAGE_FINISHED = 30;
    public static final int MESSAGE_REMOVE_ITEM = 40;
    public static final int MESSAGE_BACK_UP = 50;
    public static final int MESSAGE_DELETE_OLD_APK = 60;
    public static final int MESSAGE_VERSION_UPDATE_PROCESS = 50;
    public static final int MESSAGE_VERSION_UPDATE_RESULT = 60;
    public static final int MSG_DISPLAY = 70;

    /**
     * Names of SharedPreferences files and keys: "xcloud_settings" holds switches and the last
     * user, "xcloud_selected" holds the per-module choices that getSelectedList reads, and
     * "xcloud_type_list" holds the pending transfer kind and type list.
     */
    public static final String SETTINGS_SHAREDPREFERENCE_NAME = "xcloud_settings";
    public static final String SETTINGS_WIFI_ONLY = "settings_wifi_only";
    public static final String SETTINGS_AUTO_VERSION = "settings_auto_version";
    public static final String SETTINGS_AUTO_BACKUP = "settings_auto_backup";
    public static final String SELECTED_SHAREDPREFERENCE_NAME = "xcloud_selected";
    public static final String TYPE_AND_LIST_SHAREDPREFERENCE_NAME = "xcloud_type_list";
    public static final String SETTINGS_FIRST_MAIN = "is_first_main";
    public static final String SETTINGS_FIRST_SETTINGS = "is_first_settings";
    /**
     * The value "browser" is also CLOUD_DATA_TYPE_BROWSER_OLD, and "calendar" is also the literal
     * data-type key that every lookup below uses for calendar.
     */
    public static final String CONTACTS_SELECTED = "contacts";
    public static final String SMS_SELECTED = "sms";
    public static final String CALLLOG_SELECTED = "calllog";
    public static final String BROWSER_SELECTED = "browser";
    public static final String FM_SELECTED = "fm";
    public static final String NOTEBOOK_SELECTED = "notebook";
    public static final String CALENDAR_SELECTED = "calendar";
    public static final String WLAN_SELECTED = "wlan";
    public static final String TRANSFER_TYPE = "transfer_type";
    public static final String TRANSFER_LIST = "transfer_list";
    public static final String TRANSFER_TYPE_RESTORE = "restore";
    public static final String TRANSFER_TYPE_BACKUP = "backup";

    public static final String SETTINGS_NO_MORE_WARNING = "no_more_warning";
    public static final String KEY_AUTO_CHECK = "auto_check_appinfo";
    public static final String AUTO_CHECK_ACTION = "com.velsatec.autocheck";

    public static final String XCONTACTS_OLD_FILE_PATH = "com_telnovel_xcontacts_db";
    public static final String LAST_USER_ID = "last_user_id";
    public static final String LAST_USER_NAME = "last_user_name";

    public static final String TAG = "XCloud";

    // transfer type
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_DOWNLOAD = 2;
    public static final int TYPE_RESTORE = 3;
    public static final int TYPE_BACKUP = 4;

    public static final int TRANSFER_SUCCESS_FLAG = 1; // 成功
    public static final int TRANSFER_FAIL_FLAG = 2; // 失败
    public static final int TRANSFER_ALREADY_LATEST  = 4; // 已经最新了
    public static final int TRANSFER_NOT_EXIST  = 3; // 档不存在
    public static final int TRANSFER_LONG_CLICK  = 7; // 长按
    public static final int TRANSFER_UPLOADING  = 8; // 上载中
    public static final int TRANSFER_DOWNLOADING  = 9; // 下载中
    public static final int TRANSFER_PROCESSING  = 6; // 备份恢复中
    public static final int TRANSFER_BACKING_UP = 7;
    public static final int TRANSFER_RECOVERING = 5;
    public static final int TRANSFER_BACK_UP_NOT_EXIST = 10;
    public static final int USER_AVATAR_SIZE_DP = 40;

    public static final int RECYCLE_TYPE_NOT = 0;
    public static final int RECYCLE_TYPE_IS = 1;
    public static final int USER_AVATAR_HEIGHT = 144;
    public static final int USER_AVATAR_WIDTH = 144;

    /**
     * Data-type keys used by every lookup in this class. The old and new variants of a type share
     * a folder in getFilePath but use different file names. Composers, names and icons exist only
     * for the new variants, fmradio, notebook, wlan and the literal "calendar".
     */
    public static final String CLOUD_DATA_TYPE_CONTACTS_OLD = "contacts_old";
    public static final String CLOUD_DATA_TYPE_CONTACTS_NEW = "contacts_new";
    public static final String CLOUD_DATA_TYPE_PICTURE = "picture";
    public static final String CLOUD_DATA_TYPE_MUSIC = "music";
    public static final String CLOUD_DATA_TYPE_CALLLOG_OLD = "callRecording";
    public static final String CLOUD_DATA_TYPE_SMS_OLD = "message";
    public static final String CLOUD_DATA_TYPE_BROWSER_OLD = "browser";

    public static final String CLOUD_DATA_TYPE_CALLLOG_NEW = "callRecording_new";
    public static final String CLOUD_DATA_TYPE_SMS_NEW = "message_new";
    public static final String CLOUD_DATA_TYPE_BROWSER_NEW = "browser_new";

    public static final String CLOUD_DATA_TYPE_FMRADIO = "fmradio";
    public static final String CLOUD_DATA_TYPE_NOTEBOOK = "notebook";
    public static final String CLOUD_DATA_TYPE_WLAN = "wlan";
    public static final String CLOUD_DATA_TYPE_SETTINGS = "systemSettings";

    /**
     * Read once when the class loads, so a property change needs a new process. It picks which
     * notebook provider isNotebookNormal queries; any value other than "1" selects the second
     * provider.
     */
    private static final boolean notebookN_O = "1".equals(
            SystemProperties.get("ro.notebook_n_to_o_support"));

    // gdpr
    public static final String GDPR_SHAREDPREFERENCE_NAME = "xcloud_gdpr";

    public static final int MIN_CLICK_DELAY_TIME = 500;

    /**
     * Process-wide flags shared by every caller of this class; getWorkingInfo reports from
     * isProcessing.
     */
    public static boolean isBackingUp = false;//正在备份
    public static boolean isRestoring = false;//正在恢复
    public static boolean isProcessing = false;
    private static final String WIFI_BACK_SUPPORT = "ro.xcloud_wifi_support";
    private static final String WIFI_BACK_SUPPORT_TRUE = "1";
    private static final String WIFI_BACK_SUPPORT_FALSE = "0";

    // 键盘高度
    public static final int KEYBOARD_HEIGHT = 30;

    /**
     * Returns the "running" string resource while isProcessing is set, and -1 otherwise to mean
     * there is nothing to show.
     */
    public static int getWorkingInfo() {
        return isProcessing ? R.string.state_running : -1;
    }

    /**
     * SystemProperties is a hidden platform class, so its static get(String) is found by
     * reflection. Any failure, such as the class or method being missing, is printed and null is
     * returned.
     */
    public static String getPhoneSearialNumber() {

        String serialnumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The Class object is passed as the receiver; a static method ignores the receiver, so
            // any value works.
            serialnumber = (String) get.invoke(c, "ro.boot.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialnumber;
    }

    /**
     * 创建插入txt文件
     *
     * @param input 内容
     * @param path  路径
     */
    public static void writeToFile(String input, String path) {
        // Replaces any file at path with the text encoded in the platform default charset. Errors
        // are printed and swallowed, so callers get no signal of failure. The close in finally
        // covers the exception path and is harmless after the explicit close.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            byte[] bytes = input.getBytes();
            fos.write(bytes, 0, bytes.length);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * 读取txt文件
     *
     * @param path 文件路径
     * @return content 文件内容
     */
    public static String readFromFile(String path) {
        // Reads the whole file in 512-byte chunks into memory and decodes it with the platform
        // default charset, the same charset writeToFile uses. A missing or unreadable file gives
        // null, while an empty file gives an empty string.
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int len;
            while ((len = fis.read(buf, 0, 512)) != -1) {
                bos.write(buf, 0, len);
            }
            fis.close();
            return bos.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        return null;
    }

    /**
     * Decodes only an array of exactly four bytes; any other length, empty included, falls back to
     * the current time.
     */
    public static long getFPsendSMSTime(byte[] dateBytes) {
        long date = System.currentTimeMillis();
        if (dateBytes.length == 4) {
            // The four bytes are big-endian unsigned seconds since 1970; see unsigned4BytesToInt.
            date = getFPsendSMSTime(unsigned4BytesToInt(dateBytes));
        }
        return date;
    }

    /**
     * fp给出的时间戳
     */
    private static long getFPsendSMSTime(long secondOfNow) {
        // Splits seconds since 1970 into a time of day and a whole-day count, then walks years and
        // months to build the calendar date by hand before parsing it.
        long lastDay = 0;
        int hour, minute, second;
        // Example: 31626061 seconds is 366 days plus 3661 seconds, so hour 1, minute 1, second 1
        // and lastDay 366.
        hour = (int) (secondOfNow % (60 * 60 * 24) / 3600);
        minute = (int) (secondOfNow % (60 * 60 * 24) % 3600 / 60);
        second = (int) (secondOfNow % (60 * 60 * 24) % 3600 % 60);

        lastDay = secondOfNow / (60 * 60 * 24);
        int year = 1970;
        // Year walk: 1970 has 365 days, so lastDay 366 drops to 1 and year becomes 1971. When the
        // loop ends lastDay is below that year's length, which keeps the month walk within months
        // 1 to 12.
        while (true) {
            int dayCount = 365;
            dayCount += isLeakYeay(year);
            if (lastDay < dayCount)
                break;
            lastDay -= dayCount;
            year++;
        }

        int month = 1;

        // Month walk: January has 31 days and 1 is less than 31, so month stays 1 and the day of
        // month is lastDay + 1, which is 2.
        while (true) {
            int dayCount = getLaseDayPerMonth(month, year);

            if (lastDay < dayCount)
                break;
            lastDay -= dayCount;
            month++;
        }

        // The assembled text, "1971-1-2 1:1:1" in the example, is parsed in the default time zone,
        // so the fields are read as local wall-clock time. A parse failure falls back to the
        // current time.
        SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            Date date = sFormat.parse(year + "-" + month + "-" + (lastDay + 1)
                    + " " + hour + ":" + minute + ":" + second);
            return date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return System.currentTimeMillis();
    }

    /**
     * Gregorian month lengths, with February taken from isLeakYeay; a month outside 1 to 12
     * returns 0.
     */
    private static int getLaseDayPerMonth(int month, int year) {
        int LaseDayPerMonth = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                LaseDayPerMonth = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                LaseDayPerMonth = 30;
                break;
            case 2:
                LaseDayPerMonth = 28;
                if (isLeakYeay(year) == 1) {
                    LaseDayPerMonth = 29;
                }
                break;
        }
        return LaseDayPerMonth;
    }

    /**
     * Gregorian leap rule returning 1 or 0 so the result can be added to 365: 2024 gives 1, 1900
     * gives 0 and 2000 gives 1.
     */
    private static int isLeakYeay(int year) {
        if (((year % 4 == 0 && year % 100 != 0)) || (year % 400 == 0)) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Combines buf[0] to buf[3] big-endian into a long so values of 2^31 and above stay positive;
     * masking each byte with 0xff stops sign extension. Example: bytes 0x00, 0x01, 0x51, 0x80 give
     * 0x15180, which is 86400. Needs at least four bytes; the public caller checks the length.
     */
    private static long unsigned4BytesToInt(byte[] buf) {
        return ((long) (buf[1 + 2] & 0xff)) |
                ((long) (buf[1 + 1] & 0xff) << 8) |
                ((long) (buf[1 + 0] & 0xff) << 16) |
                ((long) (buf[1 - 1] & 0xff) << 24);
    }

    /**
     * Whether the phone is GEMINI project or not.
     */
    public static boolean isGeminiSupport() {
        // Always returns false; the log line records that fixed answer.
        boolean retval = false;
        Log.d("DataTransfer", "isGeminiSupport: " + retval);
        return retval;
    }

    /**
     * Whether can swap storage.
     */
    public static boolean is2SdcardSwap() {
        // Always returns false; the log line records that fixed answer.
        boolean retval = false;
        Log.d("DataTransfer", "is2SdcardSwap: " + retval);
        return retval;
    }

    /**
     * Get pictures' path and md5value.
     */
    public static HashMap<String, String> getPicturesPathAndMd5(Context context) {
        // Queries the path of every external image and maps Util.toMd5 of the path string to the
        // path, so equal keys overwrite each other. A null cursor yields an empty map, and the
        // cursor is closed before returning.
        String columns[] = {Media._ID, Media.DATA};
        HashMap<String, String> map = new HashMap<String, String>();
        String picPath;
        Cursor c = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
        if (c != null) {
            int count = c.getCount();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    c.moveToPosition(i);
                    picPath = c.getString(c.getColumnIndexOrThrow(Media.DATA));
                    map.put(Util.toMd5(picPath), picPath);
                }
            }
            c.close();
        }
        return map;
    }

    /**
     * Queries the inbox and sent message dates; the returned list is left empty.
     *
     * @param context
     * @return ArrayList<Long>
     */
    public static ArrayList<Long> getAllMessageTimeStamp(Context context) {
        ArrayList<Long> list = new ArrayList<Long>();
        Uri[] uris = {Telephony.Sms.Inbox.CONTENT_URI, Telephony.Sms.Sent.CONTENT_URI};
        Cursor[] cursors = {null, null};
        for (int i = 0; i < cursors.length; i++) {
            cursors[i] = context.getContentResolver().query(uris[i], new String[]{Telephony.Sms.Inbox.DATE}, null, null,
                    "date ASC");
            if (cursors[i] != null) {
                cursors[i].moveToFirst();
                cursors[i].close();
            }
        }

        return list;

    }


    /**
     * Appends "cloudbackup" to SDCardUtils' storage path and creates only that last folder with
     * mkdir, so its parent must already exist. A thrown exception turns the result into an empty
     * string; a mkdir that returns false without throwing still returns the path.
     */
    public static String getBackupStoragePath(Context context) {
        String storagePath = SDCardUtils.getStoragePath(context);
        storagePath += File.separator + "cloudbackup";
        File defaultStorageFile = new File(storagePath);
        try {
            if (!defaultStorageFile.exists()) {
                defaultStorageFile.mkdir();
            }
        } catch (Exception e) {
            MyLogger.logI(TAG, "e:" + e.toString());
            storagePath = "";
        }
        return storagePath;
    }

    /**
     * Path of the sdbackup folder on storage.
     * @param context
     * @return
     */
    public static String getSDcardBackupStoragePath(Context context){
        // Same steps as getBackupStoragePath, but for an "sdbackup" folder beside it.
        String storagePath = SDCardUtils.getStoragePath(context);
        storagePath += File.separator + "sdbackup";
        File defaultStorageFile = new File(storagePath);
        try {
            if (!defaultStorageFile.exists()) {
                defaultStorageFile.mkdir();
            }
        } catch (Exception e) {
            MyLogger.logI(TAG, "e:" + e.toString());
            storagePath = "";
        }
        return storagePath;
    }

    /**
     * 根据type选择存放的数据路径
     *
     * @param context
     * @param type
     * @return
     */
    public static String getFilePath(Context context, String type) {
        // Maps a data type to a subfolder and file name under the backup folder. Old and new
        // variants share the folder but not the file: "message" gives sms/sms.vmsg while
        // "message_new" gives sms/xcloud_sms.db.
        String basePath = null;
        String fileName = null;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(type)) {
            basePath = "contact";
            fileName = "xcloud_contacts.db";
        } else if (CLOUD_DATA_TYPE_CONTACTS_OLD.equals(type)) {
            basePath = "contact";
            fileName = "com_telnovel_xcontacts_db";
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(type)) {
            basePath = "calllog";
            fileName = "xcloud_calllog.db";
        } else if (CLOUD_DATA_TYPE_CALLLOG_OLD.equals(type)) {
            basePath = "calllog";
            fileName = "calllog.vcl";
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(type)) {
            basePath = "sms";
            fileName = "xcloud_sms.db";
        } else if (CLOUD_DATA_TYPE_SMS_OLD.equals(type)) {
            basePath = "sms";
            fileName = "sms.vmsg";
        } else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(type)) {
            basePath = "bookmark";
            fileName = "xcloud_browser.db";
        } else if (CLOUD_DATA_TYPE_BROWSER_OLD.equals(type)) {
            basePath = "bookmark";
            fileName = "bookmark.bmk";
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(type)) {
            basePath = "fmradio";
            fileName = "xcloud_fmradio.db";
        }else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(type)){
            basePath = "notebook";
            fileName = "xcloud_notebook.db";
        }else if ("calendar".equals(type)){
            basePath = "calendar";
            fileName = "calendar.vcs";
        }else if (CLOUD_DATA_TYPE_WLAN.equals(type)){
            basePath = "wlan";
            fileName = "xcloud_wlan.db";
        }
        // The subfolder is created if absent. A type outside the list leaves both names null, and
        // string concatenation writes them as the text "null".
        String path = getBackupStoragePath(context) + File.separator + basePath ;
        File storagePath = new File(path);
        if (!storagePath.exists()) {
            storagePath.mkdir();
        }
        return path + File.separator + fileName;
    }

    /**
     * Chooses MB, KB or bytes with strict greater-than tests: 1024 stays "1024" bytes, 1536 gives
     * "1.5" KB, and 1048576 gives "1024.0" KB. The decimal separator is forced to '.' whatever the
     * locale, while the unit suffixes come from string resources.
     */
    public static String getFileSize(Context context, long fileSize) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("0.0", otherSymbols);
        String fileSizeDesc = "";
        if (fileSize > 1024 * 1024 * 1L) {
            fileSizeDesc = df.format(fileSize / 1024.0F / 1024.0F) + context.getString(R.string.m_bytes);
        } else if (fileSize > 1024 * 1L) {
            fileSizeDesc = df.format(fileSize / 1024.0F) + context.getString(R.string.kilo_bytes);
        } else {
            fileSizeDesc = fileSize + context.getString(R.string.bytes);
        }
        return fileSizeDesc;
    }


    /**
     * Get contact backup file path.
     */
    public static String getContactBackupFilePath(Context context) {
        // Every get…BackupFilePath and get…BackupDbPath below follows one pattern: backup folder
        // plus module subfolder, created with mkdir if missing. FilePath variants append the
        // module's file name, which matches the new-type entry in getFilePath, and DbPath variants
        // return only the folder.
        String attachment = getBackupStoragePath(context) + File.separator + "contact";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_contacts.db";
    }

    /**
     * Get fmradio backup file path.
     */
    public static String getFmradioBackupFilePath(Context context) {
        // The fmradio subfolder name comes from the type constant rather than a literal.
        String attachment = getBackupStoragePath(context) + File.separator + CLOUD_DATA_TYPE_FMRADIO;
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_fmradio.db";
    }

    /**
     * Get sms backup file path.
     */
    public static String getSmsBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "sms";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_sms.db";
    }

    /**
     * Get sms backup db path.
     */
    public static String getSmsBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + "sms";
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }


    /**
     * Get fm radio backup db path.
     */
    public static String getFmRadioBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + CLOUD_DATA_TYPE_FMRADIO;
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }
    /**
     * Folder only, named from the wlan type constant.
     */
    public static String getWlanBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + CLOUD_DATA_TYPE_WLAN;
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }
    /**
     * File path inside the wlan folder; the literal "wlan" matches CLOUD_DATA_TYPE_WLAN.
     */
    public static String getWlanBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "wlan";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_wlan.db";
    }
    /**
     * Get contacts backup db path.
     */
    public static String getContactsBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + "contact";
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }

    /**
     * Get calllog backup db path.
     */
    public static String getCalllogBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + "calllog";
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }

    /**
     * Get bookmark backup db path.
     */
    public static String getBookmarkBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + "bookmark";
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }
    /**
     * Get notebook backup db path.
     */
    public static String getNotebookBackupDbPath(Context context) {
        String backupDescPath = getBackupStoragePath(context) + File.separator + "notebook";
        File backupDescFile = new File(backupDescPath);
        if (!backupDescFile.exists()) {
            backupDescFile.mkdir();
        }
        return backupDescPath;
    }

    /**
     * Get calllog backup file path.
     */
    public static String getCalllogBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "calllog";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_calllog.db";
    }
    /**
     * Get calendar backup file path.
     */
    public static String getCalendarBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "calendar";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "calendar.vcs";
    }

    /**
     * Get bookmark backup file path.
     */
    public static String getBookmarkBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "bookmark";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_browser.db";
    }

    /**
     * Get notebook backup file path.
     */
    public static String getNotebookBackupFilePath(Context context) {
        String attachment = getBackupStoragePath(context) + File.separator + "notebook";
        File attachmentPath = new File(attachment);
        if (!attachmentPath.exists()) {
            attachmentPath.mkdir();
        }
        return attachment + File.separator + "xcloud_notebook.db";
    }


    /**
     * Shows the app's own bottom toast for the short duration rather than a plain Toast.
     */
    public static void showToast(Context context, String text) {
        new BottomColorfulToast(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Built on first use by isLogin, getUserName or saveUser and then kept for the life of the
     * process, holding the Context from that first call.
     */
    private static UserAccount mUserAccount = null;

    /*登陆*/
    public static boolean isLogin(Context context) {
        // With xos set, logged in means the cached UserAccount has a credential; otherwise TUDC's
        // login state decides.
        boolean result = false;
        if (XCloudApplications.xos) {//xos
            if (mUserAccount == null) {
                mUserAccount = new UserAccount(context);
            }
            result = (mUserAccount.getUserCredential() != null);
        } else {
            result = TUDC.isLogin();
        }
        return result;
    }

    /*获取用户名*/
    public static String getUserName(Context context) {
        // Reads the UserAccount credential even when xos is false, so without a credential it
        // returns the "not logged in" string.
        String name = context.getString(R.string.username_no_login);
        if (mUserAccount == null) {
            mUserAccount = new UserAccount(context);
        }
        UserCredential credential = mUserAccount.getUserCredential();
        if (credential != null) {
            name = credential.mName;
        }
        return name;
    }


    /**
     * Get last user Id
     */
    public static String getLastUserId(Context context) {
        // "-1" is the default before any id is stored, so the first logged-in user always compares
        // unequal in haveSwitchedUser.
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String userId = settings.getString(LAST_USER_ID, "-1");
        return userId;
    }

    /**
     * Set now user Id
     */
    public static void setLastUserId(Context context, String userId) {
        // commit writes synchronously, so the id is on disk before this returns.
        SharedPreferences.Editor editor = context.getSharedPreferences(SETTINGS_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(LAST_USER_ID, userId);
        editor.commit();
    }

    /**
     * 退出登录或切换用户时记录用户信息
     */
    public static void saveUser(Context context) {
        // Stores the current user's id and display name; nothing is written when no one is logged
        // in. In the TUDC branch the open id is turned into text and an empty nickname falls back
        // to the phone number.
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String userId = "";
        String name = "";
        if (mUserAccount == null) {
            mUserAccount = new UserAccount(context);
        }
        if (XCloudApplications.xos) {
            UserCredential credential = mUserAccount.getUserCredential();
            if (credential == null) {
                return;
            }
            userId = credential.mUserId;
            name = credential.mName;
        } else {
            if (!TUDC.isLogin()) {
                return;
            }
            userId = TUDC.getOpenId() + "";
            name = TUDC.getProfile().getNickname();
            if (TextUtils.isEmpty(name)) {
                name = TUDC.getProfile().getPhone();
            }
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(LAST_USER_ID, userId);
        editor.putString(LAST_USER_NAME, name);
        editor.commit();
    }

    /**
     * Get last user Name
     */
    public static String getLastUserName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(SETTINGS_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String userName = settings.getString(LAST_USER_NAME, "");
        return userName;
    }

    /**
     * Get Transfer Name
     */
    public static String getTransferName(Context context, String type) {
        // Display name for a transfer type. The new variants, notebook, "calendar", fmradio, wlan
        // and systemSettings match; any other type gives null.
        String name = null;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(type)) {
            name = context.getString(R.string.contact_module);
        } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(type)) {
            name = context.getString(R.string.notebook_module);
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(type)) {
            name = context.getString(R.string.message_module);
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(type)) {
            name = context.getString(R.string.calllog_module);
        } else if ("calendar".equals(type)){
            name = context.getString(R.string.calendar_module);
        }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(type)) {
            name = context.getString(R.string.bookmark_module);
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(type)) {
            name = context.getString(R.string.fm_module);
        }else if (CLOUD_DATA_TYPE_WLAN.equals(type)) {
            name = context.getString(R.string.wlan_module);
        }else if (CLOUD_DATA_TYPE_SETTINGS.equals(type)){
            name = context.getString(R.string.system_settings_module);
        }
        return name;
    }

    /**
     * Get Transfer File Path
     */
    public static String getTransferFilePath(Context context, String type) {
        // Same types as getTransferName except systemSettings, which gives null. Each branch
        // creates its module folder as a side effect.
        String filePath = null;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(type)) {
            filePath = getContactBackupFilePath(context);
        } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(type)) {
            filePath = getNotebookBackupFilePath(context);
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(type)) {
            filePath = getSmsBackupFilePath(context);
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(type)) {
            filePath = getCalllogBackupFilePath(context);
        } else if ("calendar".equals(type)){
            filePath = getCalendarBackupFilePath(context);
        }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(type)) {
            filePath = getBookmarkBackupFilePath(context);
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(type)) {
            filePath = getFmradioBackupFilePath(context);
        }else if (CLOUD_DATA_TYPE_WLAN.equals(type)) {
            filePath = getWlanBackupFilePath(context);
        }
        return filePath;
    }

    /**
     * 得到层的icon
     */
    public static int getTransferIcon(Context context, String type) {
        // Drawable id for a transfer type; unmatched types, systemSettings included, give 0.
        int result = 0;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(type)) {
            result = R.drawable.ic_contact_am;
        } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(type)) {
            result = R.drawable.ic_notebook;
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(type)) {
            result = R.drawable.ic_message_am;
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(type)) {
            result = R.drawable.ic_calllog;
        } else if ("calendar".equals(type)){
            result = R.drawable.ic_canlendar_am;
        }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(type)) {
            result = R.drawable.ic_bookmark_am;
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(type)) {
            result = R.drawable.ic_fm;
        }else if (CLOUD_DATA_TYPE_WLAN.equals(type)) {
            result = R.drawable.ic_wlan;
        }
        return result;
    }

    /**
     * Get item type string.
     *
     * @param itemType
     * @return String
     */
    public static String getItemTypeString(int itemType) {
        // Numeric item type to data-type key. The values are the ones getCurrentTypeNumber
        // returns, plus 16384 for systemSettings; any other number gives null.
        String type = null;
        if ((1 == itemType)) {
            type = CLOUD_DATA_TYPE_CONTACTS_NEW;
        } else if (256 == itemType){
            type = CLOUD_DATA_TYPE_NOTEBOOK;
        } else if (2 == itemType) {
            type = CLOUD_DATA_TYPE_SMS_NEW;
        } else if (1024 == itemType) {
            type = CLOUD_DATA_TYPE_CALLLOG_NEW;
        } else if (8 == itemType) {
            type = "calendar";
        } else if (512 == itemType) {
            type = CLOUD_DATA_TYPE_BROWSER_NEW;
        } else if (4096 == itemType) {
            type = CLOUD_DATA_TYPE_FMRADIO;
        } else if ((8192 == itemType)) {
            type = CLOUD_DATA_TYPE_WLAN;
        } else if ((16384 == itemType)) {
            type = CLOUD_DATA_TYPE_SETTINGS;
        }
        return type;
    }

    /**
     * 得到层的子层对应的string Id
     */
    public static int getItemNameStringId(int itemType) {
        // Same numbers as getItemTypeString, mapped to the module-name string id; any other number
        // gives -1.
        int id = -1;
        if (1 == itemType) {
            id = R.string.contact_module;
        } else if (256 == itemType) {
            id = R.string.notebook_module ;
        } else if (2 == itemType) {
            id = R.string.message_module;
        } else if (1024 == itemType) {
            id = R.string.calllog_module;
        } else if (8 == itemType) {
            id = R.string.calendar_module;
        } else if (512 == itemType) {
            id = R.string.bookmark_module;
        } else if (4096 == itemType) {
            id = R.string.fm_module;
        } else if (8192 == itemType) {
            id = R.string.wlan_module;
        }else if (16384 == itemType) {
            id = R.string.system_settings_module;
        }
        return id;
    }

    /**
     * Copies in 1 KB chunks into desc_file.xml at the storage root, creating that file first if it
     * is missing. Both streams are closed in finally whatever happens.
     */
    public void moveToSDcard(Context context) {
        InputStream in = null;
        OutputStream out = null;
        String tempPath = "";

        try {
            in = new FileInputStream(tempPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            String noBackupFilesDir = SDCardUtils.getStoragePath(context)
                    + File.separator + "desc_file.xml";
            File noBackupFile = new File(noBackupFilesDir);
            if (!noBackupFile.exists()) {
                try {
                    noBackupFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            out = new FileOutputStream(noBackupFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Builds the restore composer for a type and points it at the backup folder. Callers must pass
     * one of the eight types matched below.
     */
    public static Composer getCurrentComposer(Context context, String moduelType) {
        Composer composer = null;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(moduelType)) {
            composer = new XContactRestoreComposer(context);
        } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(moduelType)) {
            composer = new NoteBookRestoreComposer(context);
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(moduelType)) {
            composer = new XSmsRestoreComposer(context);
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(moduelType)) {
            composer = new CalllogRestoreComposer(context);
        } else if ("calendar".equals(moduelType)) {
            composer = new CalendarRestoreComposer(context);
        } else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(moduelType)) {
            composer = new BookmarkRestoreComposer(context);
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(moduelType)) {
            composer = new FMFavoriteRadioRestoreComposer(context);
        }else if (CLOUD_DATA_TYPE_WLAN.equals(moduelType)) {
            composer = new WlanRestoreComposer(context);
        }
        composer.setParentFolderPath(Utils.getBackupStoragePath(context));
        return composer;
    }

    /**
     * Backup counterpart of getCurrentComposer, with the same eight types and the same requirement
     * on the caller.
     */
    public static Composer getCurrentBackupComposer(Context context, String moduelType) {
        Composer composer = null;
        if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(moduelType)) {
            composer = new XContactBackupComposer(context);
        } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(moduelType)) {
            composer = new NoteBookBackupComposer(context);
        } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(moduelType)) {
            composer = new XSmsBackupComposer(context);
        } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(moduelType)) {
            composer = new CalllogBackupComposer(context);
        } else if ("calendar".equals(moduelType)) {
            composer = new CalendarBackupComposer(context);
        }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(moduelType)) {
            composer = new BookmarkBackupComposer(context);
        } else if (CLOUD_DATA_TYPE_FMRADIO.equals(moduelType)) {
            composer = new FMFavoriteRadioBackupComposer(context);
        }else if (CLOUD_DATA_TYPE_WLAN.equals(moduelType)) {
            composer = new WlanBackupComposer(context);
        }

        composer.setParentFolderPath(Utils.getBackupStoragePath(context));
        return composer;
    }

    /**
     * Reverse of getItemTypeString: old and new variants give the same number, 0x1000 is 4096 and
     * 0x2000 is 8192, and any other type, systemSettings included, gives 0.
     */
    public static int getCurrentTypeNumber(String moduelType){
        int type = 0;
        if (CLOUD_DATA_TYPE_CONTACTS_OLD.equals(moduelType) || CLOUD_DATA_TYPE_CONTACTS_NEW.equals(moduelType)) {
            type = 1;
        }else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(moduelType)) {
            type = 256;
        }else if (CLOUD_DATA_TYPE_SMS_NEW.equals(moduelType) || CLOUD_DATA_TYPE_SMS_OLD.equals(moduelType)) {
            type = 2;
        }else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(moduelType) || CLOUD_DATA_TYPE_CALLLOG_OLD.equals(moduelType)) {
            type = 1024;
        }else if ("calendar".equals(moduelType)) {
            type = 8;
        }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(moduelType) || CLOUD_DATA_TYPE_BROWSER_OLD.equals(moduelType)) {
            type = 512;
        }else if (CLOUD_DATA_TYPE_FMRADIO.equals(moduelType)) {
            type = 0x1000;
        }else if (CLOUD_DATA_TYPE_WLAN.equals(moduelType)) {
            type = 0x2000;
        }
        return type;
    }
    /**
     * Builds one backup composer per recognised type in list order, each writing under desPath. A
     * repeated type yields a repeated composer; types without a composer are dropped.
     */
    public static ArrayList<Composer> getBackUpComposerList(Context context, String desPath, ArrayList<String> typeList) {
        ArrayList<Composer> composerList = new ArrayList<Composer>();
        for (String type : typeList) {
            Composer composer = null;
            if (CLOUD_DATA_TYPE_CONTACTS_NEW.equals(type)) {
                composer = new XContactBackupComposer(context);
            } else if (CLOUD_DATA_TYPE_NOTEBOOK.equals(type)) {
                composer = new NoteBookBackupComposer(context);
            } else if (CLOUD_DATA_TYPE_SMS_NEW.equals(type)) {
                composer = new XSmsBackupComposer(context);
            } else if (CLOUD_DATA_TYPE_CALLLOG_NEW.equals(type)) {
                composer = new CalllogBackupComposer(context);
            } else if ("calendar".equals(type)) {
                composer = new CalendarBackupComposer(context);
            }else if (CLOUD_DATA_TYPE_BROWSER_NEW.equals(type)) {
                composer = new BookmarkBackupComposer(context);
            } else if (CLOUD_DATA_TYPE_FMRADIO.equals(type)) {
                composer = new FMFavoriteRadioBackupComposer(context);
            } else if (CLOUD_DATA_TYPE_WLAN.equals(type)) {
                composer = new WlanBackupComposer(context);
            }
            // A type without a backup composer is left out.
            if (composer == null) {
                continue;
            }
            composer.setParentFolderPath(desPath);
            composerList.add(composer);

        }
        // Logs the module of each composer that was kept, to match against the requested list.
        for (Composer composer1 : composerList) {
            MyLogger.logI(Utils.TAG, "composer:" + composer1.getModuleType());
        }
        return composerList;
    }

    /**
     * Format the time stamp.
     *
     * @param context
     * @param time
     * @return yyyy/MM/dd kk:mm
     */
    public static String formatTimeStampString(Context context, long time) {
        // Formats in the default time zone; the context argument is not read.
        return DateFormat.format("yyyy/MM/dd kk:mm", time).toString();
    }

    /**
     * 账户退出登录
     */
    public static void logout(Context context) {
        // Uses the same action as login; only the isLogout extra differs. A missing handler is
        // logged and reported with a toast.
        Intent intent = new Intent("com.velsatec.mi.ACCOUNT");
        intent.putExtra("isLogout", true);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, e.toString());
            showToast(context, "RlkAccount not found");
        }
    }

    /**
     * 账户登录
     */
    public static void login(Context context) {
        // Starts the account screen with isFinish set; a missing handler is logged and reported
        // with a toast.
        Intent intent = new Intent("com.velsatec.mi.ACCOUNT");
        intent.putExtra("isFinish", true);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, e.toString());
            showToast(context, "RlkAccount not found");
        }
    }

    /**
     * 账户反馈页面
     */
    public static void gotoFeedback(Context context) {
        // The extras identify the calling app by its name and package. A missing handler is only
        // logged, with no toast.
        MyLogger.logI(TAG, "gotoFeedback");
        Intent intent = new Intent("com.velsatec.feedback.options");
        intent.putExtra("catalogId", 7);
        intent.putExtra("fbsortId", 2);
        intent.putExtra("app_name", context.getString(R.string.app_name));
        intent.putExtra("app_package", context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i(TAG, e.toString());
        }
    }

    /**
     * True when the package manager has info for the feedback package; a missing package is caught
     * and gives false.
     */
    public static boolean isFeedBackExist(Context context) {
        boolean isFeedBackExist = false;
        PackageManager pm = context.getApplicationContext().getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo("com.velsatec.feedback", 0);
            isFeedBackExist = packageInfo != null;
        } catch (PackageManager.NameNotFoundException e) {
            MyLogger.logI(TAG, "feedback is not exist");
            e.printStackTrace();
        }
        return isFeedBackExist;
    }

    /**
     * 检查网络和登录账户状态
     */
    public static int checkAndShowInfo(Context context) {
        // Returns 0 when the network is up and a user is logged in, -1 after a toast when there is
        // no network, and -2 after a login flow has been started. The network is checked first, so
        // being offline never starts a login.
        int result = 0;
        if (!(NetworkInfo.isNetworkAvailable(context))) {
            showToast(context, context.getString(R.string.no_network_hint));
            result = -1;
        } else {//网络OK
            if (XCloudApplications.xos) {//xos
                if (!isLogin(context)) {
                    login(context);
                    result = -2;
                }
            } else {
                if (!TUDC.isLogin()) {
                    TUDC.login();
                    result = -2;
                }
            }
        }
        return result;
    }


    /**
     * The first read uses false as the default; the branches then re-read with per-key defaults.
     * Auto version, the six listed selection keys and both first-run flags default to true;
     * wifi-only and auto backup default to false. Any other key, including the browser and
     * calendar selections, keeps the false default.
     */
    public static boolean getSettings(Context context, String name, String type) {
        SharedPreferences settings = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        boolean isCheck = settings.getBoolean(type, false);
        if (SETTINGS_WIFI_ONLY.equals(type)) {
            isCheck = settings.getBoolean(SETTINGS_WIFI_ONLY, false);
        } else if (SETTINGS_AUTO_VERSION.equals(type)) {
            isCheck = settings.getBoolean(SETTINGS_AUTO_VERSION, true);
        } else if (SETTINGS_AUTO_BACKUP.equals(type)) {
            isCheck = settings.getBoolean(SETTINGS_AUTO_BACKUP, false);
        } else if (CONTACTS_SELECTED.equals(type) || SMS_SELECTED.equals(type) || CALLLOG_SELECTED.equals(type)
                || FM_SELECTED.equals(type) || NOTEBOOK_SELECTED.equals(type)|| WLAN_SELECTED.equals(type)) {
            isCheck = settings.getBoolean(type, true);
        } else if (SETTINGS_FIRST_MAIN.equals(type) || SETTINGS_FIRST_SETTINGS.equals(type)) {
            isCheck = settings.getBoolean(type, true);
        }
        MyLogger.logI(TAG, "name:" + type + " ischeck:" + isCheck);
        return isCheck;
    }

    /**
     * Stores one boolean under type in the named file; commit writes synchronously.
     */
    public static void setSettings(Context context, String name, String type, boolean isCheck) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        editor.putBoolean(type, isCheck);
        editor.commit();
    }

    /**
     * Saves the transfer kind and the type list as comma-joined text with a trailing comma: sms
     * and wlan give "sms,wlan,". A null or empty list stores an empty string. Types must not
     * contain commas, or getTransferList would split them apart.
     */
    public static void saveTypeAndList(Context context, String type, ArrayList<String> typeList) {
        String listString = "";
        SharedPreferences.Editor editor = context.getSharedPreferences(Utils.TYPE_AND_LIST_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(TRANSFER_TYPE, type);
        if (null != typeList) {
            for (String typeString : typeList) {
                listString += typeString + ",";
            }
        }
        editor.putString(TRANSFER_LIST, listString);
        editor.commit();
        MyLogger.logI(TAG, "type:" + type + " listString:" + listString);
    }

    /**
     * Empty string until saveTypeAndList has run.
     */
    public static String getTransferType(Context context) {
        SharedPreferences settings = context.getSharedPreferences(Utils.TYPE_AND_LIST_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String strType = settings.getString(TRANSFER_TYPE, "");
        return strType;
    }

    /**
     * Reverses saveTypeAndList. String.split drops the trailing empty piece, so "sms,wlan," gives
     * sms and wlan; an empty stored value gives an empty list.
     */
    public static ArrayList<String> getTransferList(Context context) {
        ArrayList<String> typeList = new ArrayList<String>();
        SharedPreferences settings = context.getSharedPreferences(Utils.TYPE_AND_LIST_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        String typeStr = settings.getString(TRANSFER_LIST, "");
        if (!TextUtils.isEmpty(typeStr)) {
            String[] typeArray = typeStr.split(",");
            Collections.addAll(typeList, typeArray);
        }
        MyLogger.logI(TAG, "typeList:" + typeList.toString());
        return typeList;
    }


    /**
     * Creates the upload, attaches the listener before starting so no callback is missed, then
     * starts it.
     */
    public static void xCloudUploadFile(UploadFile.UploadFileListener listener, YunDataStore store, TransferItem item) {
        UploadFile uploadFile = new UploadFile(store, item);
        uploadFile.setUploadFileListener(listener);
        uploadFile.uploadFile();
    }

    /**
     * Looks up the CloudInfo for the item's type in the application-wide map. When none is found
     * it returns silently, so the listener gets no callback; otherwise the remote MD5 and size are
     * passed to the download.
     */
    public static void xCloudDownloadFile(DownloadFile.DownloadFileListener listener, YunDataStore store, TransferItem item) {
        CloudInfo ci = (CloudInfo) XCloudApplications.getmCloudMap().get(item.getItemType());
        if (null == ci) {
            MyLogger.logI(TAG, "ci is empty");
            return;
        }
        DownloadFile downloadFile = new DownloadFile(store, item);
        downloadFile.setDownloadFileListener(listener);
        downloadFile.downloadFile(ci.getMd5(), ci.getSize());
    }

    /**
     * Asks only for the top task and returns true when its top activity belongs to this package;
     * an empty list gives false.
     */
    public static boolean isApplicationFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            MyLogger.logI(TAG, "topActivity:" + topActivity + " pack:" + topActivity.getPackageName());
            if (topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the top activity's class name is exactly the main tab activity.
     */
    public static boolean isCloudMainActivityFront(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        if (!runningTaskInfos.isEmpty()) {
            ComponentName topActivity = runningTaskInfos.get(0).topActivity;
            MyLogger.logI(TAG, "topactivity classname:" + topActivity.getClassName());
            if (topActivity.getClassName().equals("com.velsatec.xcloud.activity.XCloudMainTabActivity")) {
                return true;
            }
        }
        return false;
    }

    /**
     * From API 24 a file Uri handed to another app throws FileUriExposedException, so a MediaStore
     * content Uri is used there; older releases get a plain file Uri.
     */
    public static void installApk(String appPath, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(getFileUri(appPath, context), "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(appPath)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * Looks up the MediaStore files row whose _data equals the path and returns a content Uri
     * built from its id. With no row, it inserts one holding the path and returns the new Uri. A
     * found row whose id is 0 leaves the result null.
     */
    public static Uri getFileUri(String path, Context context) {
        Uri uri = null;
        Cursor cursor = null;
        String[] projection = new String[]{"_id"};
        Uri video = MediaStore.Files.getContentUri("external");

        // Grants read access on the external files collection to the media provider package before
        // querying it.
        context.grantUriPermission("com.android.providers.media.MediaProvider", video,
                Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String where = "_data = ?";
        String[] selectionArgs = new String[]{path};
        cursor = context.getContentResolver().query(video, projection, where, selectionArgs, null);
        if (cursor != null && cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
            if (id != 0) {
                uri = Uri.withAppendedPath(video, String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id"))));
            }
        } else {
            ContentValues values = new ContentValues(1);
            values.put("_data", path);
            uri = context.getContentResolver().insert(video, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        return uri;
    }

    /**
     * Returns at once when the storage path is empty. Otherwise deletes every writable file at the
     * storage root whose name starts with "XCloud.apk", such as "XCloud.apk" or "XCloud.apk.1",
     * and then the two fixed APK paths from Constants.
     */
    public static void deleteInstalledFile(Context context) {
        String defaultStoragePath = SDCardUtils.getStoragePath(context);
        if (TextUtils.isEmpty(defaultStoragePath)) {
            return;
        }
        File file = new File(defaultStoragePath);
        String[] installFileNames = file.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(XCLOUD_FILE_NAME);
            }
        });
        File fileToDelete;
        for (String fileName : installFileNames) {
            MyLogger.logI(TAG, "delete file path:" + fileName);
            fileToDelete = new File(defaultStoragePath + File.separator + fileName);
            if (fileToDelete.exists() && fileToDelete.canWrite()) {
                MyLogger.logI(TAG, "delete file " + fileToDelete.getPath());
                fileToDelete.delete();
            }

        }

        fileToDelete = new File(Constants.OLD_APK_PATH);
        if (fileToDelete.exists() && fileToDelete.canWrite()) {
            fileToDelete.delete();
        }
        fileToDelete = new File(Constants.NEW_APK_PATH);
        if (fileToDelete.exists() && fileToDelete.canWrite()) {
            fileToDelete.delete();
        }
    }

    /**
     * True when the default locale lays text out right to left.
     */
    public static boolean isRtl() {
        return (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Returns null when no file exists at the path; otherwise returns Util.toMd5 of the path
     * string.
     */
    public static String getFileMd5(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return Util.toMd5(filePath);
        }
        return null;
    }

    /**
     * Returns the current time in milliseconds as a string.
     */
    @SuppressLint("SimpleDateFormat")
    public static String getCurrentDate() {
        return System.currentTimeMillis() + "";
    }

    /**
     * get item time info.
     */
    public static String getDateText(Context context, long time) {
        // Builds today's midnight in local time. A time strictly between midnight and 24 hours
        // later shows as a time of day, anything else as a medium date: 09:30 today gives a delta
        // of 9.5 hours and shows the time, while exactly midnight gives a delta of 0 and shows the
        // date.
        Time now = new Time();
        now.setToNow();
        now.hour = 0;
        now.minute = 0;
        now.second = 0;
        long todayTime = now.toMillis(false);
        long delta = time - todayTime;
        if (delta > 0 && delta < 1000 * 60 * 60 * 24) {
            return DateFormat.getTimeFormat(context).format(time);
        }
        return DateFormat.getMediumDateFormat(context).format(time);
    }

    /**
     * Substring tests on the mime type, first match wins: "vnd.android.cursor.item/phone_v2"
     * contains "/phone" and gives 5, postal-address_v2 gives 8, and group_membership gives 13.
     * Anything unmatched gives 0.
     */
    public static int getMimetypeId(String mimeType) {
        int mimetypeid = 0;
        if (mimeType.contains("/email")) {
            mimetypeid = 1;
        } else if (mimeType.contains("/website")) {
            mimetypeid = 12;
        } else if (mimeType.contains("/identity")) {
            mimetypeid = 9;
        } else if (mimeType.contains("/im")) {
            mimetypeid = 2;
        } else if (mimeType.contains("/name")) {
            mimetypeid = 7;
        } else if (mimeType.contains("/nickname")) {
            mimetypeid = 3;
        } else if (mimeType.contains("/organization")) {
            mimetypeid = 4;
        } else if (mimeType.contains("/phone")) {
            mimetypeid = 5;
        } else if (mimeType.contains("/photo")) {
            mimetypeid = 10;
        } else if (mimeType.contains("/postal-address")) {
            mimetypeid = 8;
        } else if (mimeType.contains("/sip_address")) {
            mimetypeid = 6;
        } else if (mimeType.contains("/note")) {
            mimetypeid = 11;
        } else if (mimeType.contains("/group")) {
            mimetypeid = 13;
        }
        return mimetypeid;
    }

    /**
     * Inverse of getMimetypeId, restoring the full contact mime type with its _v2 suffix where
     * present: phone_v2 gives 5, and 5 gives phone_v2 back. Other ids give null.
     */
    public static String getMimeType(int mimetypeId) {
        String mimeType = null;
        if (mimetypeId == 1) {
            mimeType = "vnd.android.cursor.item/email_v2";
        } else if (mimetypeId == 12) {
            mimeType = "vnd.android.cursor.item/website";
        } else if (mimetypeId == 9) {
            mimeType = "vnd.android.cursor.item/identity";
        } else if (mimetypeId == 2) {
            mimeType = "vnd.android.cursor.item/im";
        } else if (mimetypeId == 7) {
            mimeType = "vnd.android.cursor.item/name";
        } else if (mimetypeId == 3) {
            mimeType = "vnd.android.cursor.item/nickname";
        } else if (mimetypeId == 4) {
            mimeType = "vnd.android.cursor.item/organization";
        } else if (mimetypeId == 5) {
            mimeType = "vnd.android.cursor.item/phone_v2";
        } else if (mimetypeId == 10) {
            mimeType = "vnd.android.cursor.item/photo";
        } else if (mimetypeId == 8) {
            mimeType = "vnd.android.cursor.item/postal-address_v2";
        } else if (mimetypeId == 6) {
            mimeType = "vnd.android.cursor.item/sip_address";
        } else if (mimetypeId == 11) {
            mimeType = "vnd.android.cursor.item/note";
        } else if (mimetypeId == 13) {
            mimeType = "vnd.android.cursor.item/group_membership";
        }
        return mimeType;
    }

    /**
     * versionCode of this app's own package; any failure is logged and gives 0.
     */
    public static int getPackageVersioncode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            MyLogger.logI(TAG, "getPackageVersioncode error");
        }
        return versionCode;
    }

    /**
     * Reads "xcloud_selected" with false as every default, unlike getSettings, which defaults most
     * of the same keys to true. The list order is fixed, and wlan is added only when the app
     * shares the settings app's signature.
     */
    public static ArrayList<String> getSelectedList(Context context) {
        ArrayList<String> selectedList = new ArrayList<String>();
        SharedPreferences pref = context.getSharedPreferences(Utils.SELECTED_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        if (pref.getBoolean(Utils.CONTACTS_SELECTED, false)) {
            selectedList.add(Utils.CLOUD_DATA_TYPE_CONTACTS_NEW);
        }
        if (pref.getBoolean(Utils.SMS_SELECTED, false)) {
            selectedList.add(Utils.CLOUD_DATA_TYPE_SMS_NEW);
        }
        if (pref.getBoolean(Utils.CALLLOG_SELECTED, false)) {
            selectedList.add(Utils.CLOUD_DATA_TYPE_CALLLOG_NEW);
        }
        if (pref.getBoolean(Utils.FM_SELECTED, false)) {
            selectedList.add(Utils.CLOUD_DATA_TYPE_FMRADIO);
        }
        if (pref.getBoolean(Utils.NOTEBOOK_SELECTED,false)){
            selectedList.add(Utils.CLOUD_DATA_TYPE_NOTEBOOK);
        }
        if (pref.getBoolean(Utils.CALENDAR_SELECTED,false)){
            selectedList.add("calendar");
        }
        if (pref.getBoolean(Utils.BROWSER_SELECTED,false)){
            selectedList.add(Utils.CLOUD_DATA_TYPE_BROWSER_NEW);
        }
        if (pref.getBoolean(Utils.WLAN_SELECTED,false)&& Utils.isSystemSign(context)){
            selectedList.add(Utils.CLOUD_DATA_TYPE_WLAN);
        }

        return selectedList;
    }

    /**
     * Maps a PersonalItemData type to its selection key using the same numbers as
     * getItemTypeString; 16384 and unknown types give null.
     */
    public static String getSelectedName(PersonalItemData data) {
        String selectedName = null;
        if (data.getType() == 1) {
            selectedName = Utils.CONTACTS_SELECTED;
        } else if (data.getType() == 2) {
            selectedName = Utils.SMS_SELECTED;
        } else if (data.getType() == 1024) {
            selectedName = Utils.CALLLOG_SELECTED;
        } else if (data.getType() == 8) {
            selectedName = Utils.CALENDAR_SELECTED;
        } else if (data.getType() == 4096) {
            selectedName = Utils.FM_SELECTED;
        } else if (data.getType() == 512) {
            selectedName = Utils.BROWSER_SELECTED;
        } else if (data.getType() == 256) {
            selectedName = Utils.NOTEBOOK_SELECTED;
        }else if (data.getType() == 8192) {
            selectedName = Utils.WLAN_SELECTED;
        }
        return selectedName;
    }

    /**
     * 判断是否正在执行恢复或备份操作
     *
     * @return 两者都没有, 则返回-1，否则返回正在执行的个数
     */
    public static int getIsRunningCount() {
        // Counts map entries whatever their values; a null or empty map gives -1 rather than 0.
        HashMap<String, Boolean> isRunningMap = XCloudApplications.getInstance().getIsRunningMap();
        if (isRunningMap != null && isRunningMap.size() > 0) {
            return isRunningMap.size();
        }

        return -1;
    }

    /**
     * 判断是否正在执行恢复或备份操作
     */
    public static boolean getIsRunningState() {
        // True as soon as any entry is true, so entries holding false do not count, unlike in
        // getIsRunningCount. A null map gives false.
        HashMap<String, Boolean> isRunningMap = XCloudApplications.getInstance().getIsRunningMap();
        boolean state = false;
        String key;
        boolean b;
        if (isRunningMap != null) {
            for (Object o : isRunningMap.keySet()) {
                key = (String) o;
                b = isRunningMap.get(key);
                MyLogger.logI(TAG, "key:" + key + " run:" + b + " map size:" + isRunningMap.size());
                if (isRunningMap.get(key)) {
                    state = true;
                    break;
                }
            }
        }
        MyLogger.logI(TAG, "isrun:" + state);
        return state;
    }

    /**
     * 判断切换用户了
     *
     * @param context
     */
    public static boolean haveSwitchedUser(Context context, UserAccount userAccount) {
        // Compares the credential's user id with the stored last id and stores the new id when
        // they differ. A missing account or credential counts as switched, without writing
        // anything. Example: stored "-1" and user "42" give true and store "42"; the next call
        // with "42" gives false.
        boolean flag = false;
        if (userAccount != null && userAccount.getUserCredential() != null) {
            String userId = userAccount.getUserCredential().mUserId;
            String lastId = getLastUserId(context);
            if (!userId.equals(lastId)) {// 登录的非初上的用户
                flag = true;
                setLastUserId(context, userId);
            } else {// 登录的初上那个用户
                flag = false;
            }
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * True when this app is signed with the same certificate as the system settings package;
     * getSelectedList uses it to gate wlan.
     */
    public static boolean isSystemSign(Context context) {
        return (context.getPackageManager().checkSignatures(SYSTEM_SETTINGS_PACKAGE_NAME,
                context.getPackageName()) == PackageManager.SIGNATURE_MATCH);
    }

    /**
     * 联系人所有号码按逗号相连
     */
    public static String getPhoneNumber(Context context, String id) {

        // Finds the contact whose name_raw_contact_id equals id, with id written straight into the
        // selection, takes the first row's _id and joins that contact's numbers. No match gives an
        // empty string, and an empty _id becomes "0".
        String localPhoneNumber = "";
        ContentResolver reContentResolverol = context.getContentResolver();

        Cursor contactIdCursor = reContentResolverol.query(ContactsContract.Contacts.CONTENT_URI,
                null, "name_raw_contact_id=" + id, null, null);

        if (contactIdCursor == null || contactIdCursor.getCount() == 0) {
            if (contactIdCursor != null) {
                contactIdCursor.close();
            }
            return localPhoneNumber;
        }

        contactIdCursor.moveToFirst();
        String contactId = contactIdCursor
                .getString(contactIdCursor.getColumnIndex("_id"));

        if (TextUtils.isEmpty(contactId))
            contactId = "0";

        localPhoneNumber = getLocalPhoneNumber(context, Integer.parseInt(contactId));
        contactIdCursor.close();
        return localPhoneNumber;
    }

    /**
     * 联系人所有号码按逗号相连
     *
     * @param context
     * @param contactId 联系人在通讯录数据库表里的ID
     * @return 联系人所有号码用逗号相连
     */
    public static String getLocalPhoneNumber(Context context, int contactId) {
        // Joins the NUMBER of each phone row of the contact, each followed by a comma, so two
        // numbers give text such as "123,456,". Duplicates are detected with a substring test on
        // the joined text, so a repeated number appears once. An SQLiteException from the query is
        // swallowed, and the cursor is closed before returning.
        String phoneNumber = "";
        Cursor phones = null;
        try{
             phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null,
                    null);
            phones.moveToFirst();
        }catch (SQLiteException e){
        }


        if (phones != null && phones.getCount() > 0) {
            if (phones.moveToFirst()) {
                do {
                    String phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if(!phoneNumber.contains(phone)) {
                        phoneNumber += phone + ",";
                    }
                } while (phones.moveToNext());
            }

        }
        if (phones != null) {
            phones.close();
        }
        return phoneNumber;
    }

    /**
     * 缩放图片
     *
     * @param bitmap 对象Bitmap
     * @param w      要缩放的宽度
     * @param h      要缩放的高度
     * @return newBmp 新 Bitmap对象
     */
    public static Bitmap zoomImage(Bitmap bitmap, int w, int h) {
        // Scales each axis on its own, so the aspect ratio is not kept: 288x96 scaled to 144x144
        // uses factors 0.5 and 1.5. A null bitmap or a zero dimension gives null; filtering is on
        // for smoother scaling.
        Bitmap newBmp = null;
        if(null != bitmap) {
            // 获得图片的宽
            int width = bitmap.getWidth();
            // 获得图片的高
            int height = bitmap.getHeight();
            if (width != 0 && 0 != height) {
                // 计算缩放比例
                float scaleWidth = w / (float) width;
                float scaleHeight = h / (float) height;
                Matrix matrix = new Matrix();
                matrix.postScale(scaleWidth, scaleHeight);
                newBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                        true);

            }
        }
        return newBmp;
    }

    /**
     * 获取阿拉伯文的电话号码
     */
    public static String getArabCharNumber(String number) {
        // Wraps the number in LEFT-TO-RIGHT OVERRIDE (U+202D) and POP DIRECTIONAL FORMATTING
        // (U+202C) so its digits show left to right inside right-to-left text; null passes through
        // unchanged.
        if(null!=number) {
             number = "\u202d"+number+"\u202c";
        }
        return number;
    }

    /**
     * "ro.xcloud_wifi_support"
     * @return true wifi backup can support
     *         false wifi backup can not support
     */
    public static boolean isWifiCanBackup() {
        // True only when the property is exactly "1"; an unset property reads as "0" and gives
        // false.
        String wifiSupport = SystemProperties.get(WIFI_BACK_SUPPORT, WIFI_BACK_SUPPORT_FALSE);
        boolean result;
        if (WIFI_BACK_SUPPORT_TRUE.equals(wifiSupport)) {
            result = true;
        }else {
            result = false;
        }
        MyLogger.logI(TAG,"isWifiCanBackup:"+result);
        return result;
    }

    /**
     * RGB_565 uses two bytes per pixel and drops alpha. The raw resource stream is closed after
     * decoding, even if decoding throws.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
//获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is,null,opt);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Clearing the translucent flags and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect, and the layout flags let content draw beneath the status bar.
     * The visibility flags are replaced rather than ORed, so the light navigation flag has to be
     * added afterwards, which the final call does.
     */
    public static void setStatusbarTransparent(Activity activity){
        Window window = activity.getWindow();
        int defStatusbarColor = Color.TRANSPARENT;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        //获取该界面的根布局
        View mContentView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        mContentView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(defStatusbarColor);
        window.setNavigationBarColor(activity.getResources().getColor(R.color.activity_bg));
        setNavigationbarDarkMode(activity, true);
    }

    /**
     * 透明导航栏、透明状态栏
     */
    public static void setNavigationbarTransparent(Activity activity){
        // Clears the light navigation flag first, then ORs the layout flags into the current
        // visibility so that state survives; content then extends under both bars, which are
        // colored transparent.
        Window window = activity.getWindow();
        int defStatusbarColor = Color.TRANSPARENT;
        if(isXuiSystemUI()){
            defStatusbarColor = Color.TRANSPARENT;
        }
        window.setNavigationBarColor(defStatusbarColor);
        setNavigationbarDarkMode(activity, false);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        View decorView = window.getDecorView();
        int option =  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE;


        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(defStatusbarColor);
    }

    /**
     * True only when the property is exactly "1".
     */
    public static boolean isXuiSystemUI(){
        return SystemProperties.get("ro.rlk.systemui2_0").equals("1") ? true : false;
    }

    /**
     * 透明导航栏 需要使用底部黑色/白色字体
     * @param activity
     * @param isDarkMode
     */
    public static void setNavigationbarDarkMode(Activity activity, boolean isDarkMode){
        // Looks up the light-navigation flag by reflection, so a platform without that field
        // throws into the catch, which only logs. isDarkMode true sets the flag and false clears
        // it; all other visibility bits are kept.
        if((activity != null) || isXuiSystemUI()){

            try {
                Field field = View.class.getField("SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR");
                int flag = field.getInt(View.class);

                if(flag > 0){
                    View decorView = activity.getWindow().getDecorView();
                    if(isDarkMode){
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flag);
                    }else{
                        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~flag);
                    }
                }
            } catch (Exception e) {
                Log.e("XCloud", "not surport NavigationbarDarkMode");
            }
        }
    }


    /**
     * Treats the FM provider as usable when a query for favourite stations returns a cursor; the
     * rows are not counted. A SecurityException or a null cursor gives false.
     */
    public static boolean isFMNormal(Context mContext) {
        Uri uri = FmStation.Station.LOCAL_FM_CONTENT_URI;
        Cursor localFMRadioCursor=null;
        try {
            localFMRadioCursor = mContext.getContentResolver().query(uri,null,
                "is_favorite=1",null, null);
        }catch (SecurityException e){
            MyLogger.logI(TAG,"notebook SecurityException");
        }
        MyLogger.logI(TAG,"isFMNormal localFMRadioCursor:"+localFMRadioCursor);
        boolean isNormal = (localFMRadioCursor == null ) ? false : true;
        if(localFMRadioCursor != null) localFMRadioCursor.close();
        return isNormal;
    }

    /**
     * Shared static, overwritten by every isNotebookNormal call.
     */
    private static Uri uri;
    /**
     * Picks the provider by notebookN_O and treats the notebook as usable when the query returns a
     * cursor; a SecurityException or a null cursor gives false.
     */
    public static boolean isNotebookNormal(Context context){
        if (notebookN_O){
            uri = Uri.parse("content://com.mediatek.notebook.NotePad/notes");
        }else {
            uri = Uri.parse("content://com.transsion.notebook.NotePad/notes");
        }
        Cursor noteCursor = null;
        try {
            noteCursor = context.getContentResolver().query(uri, null, null, null, null);
        }catch (SecurityException e){
            MyLogger.logI(TAG,"notebook SecurityException");
        }
        MyLogger.logI(TAG,"isNotebookNormal notebookCursor:"+noteCursor);
        boolean isNormal = (noteCursor == null ) ? false : true;
        if(noteCursor != null) noteCursor.close();
        return isNormal;
    }


    /*
     * Whether browser is available.
     */
    public static boolean isBrowserNormal(Context context){
        // True when the first resolved browser activity has both names non-empty and either its
        // package or its class matches the stock browser names.
        boolean isNormalState = false;
        ActivityInfo info = getDefaultBrowserApp(context);
        if (info != null) {
            String packgeName = info.packageName;
            String className = info.name;
            MyLogger.logI(TAG, "packageName:" + packgeName + " className:" + className);
            if (!TextUtils.isEmpty(packgeName) && !TextUtils.isEmpty(className))
                if ("com.android.browser".equals(packgeName) || "com.android.browser.BrowserActivity".equals(className)) {
                    isNormalState = true;
                }
        }
        return isNormalState;
    }


    /**
     * Resolves activities for a generic http view intent and returns the first one in the package
     * manager's order, or null when none match.
     */
    public static ActivityInfo getDefaultBrowserApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setDataAndType(Uri.parse("http://"), null);

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> infos = pm.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);

        return infos.size() > 0 ? infos.get(0).activityInfo : null;
    }

    /**
     * Skips showing when the context is a finishing Activity, since adding a window to a dying
     * activity fails; any other context always shows. The window background is then made
     * transparent.
     */
    public static void showXuiDialog(Context context, XuiDialog xuiDialog){
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            xuiDialog.show();
            //去除背景
            xuiDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Same finishing-Activity check and transparent background as showXuiDialog, for the progress
     * dialog.
     */
    public static void showXuiProgressDialog(Context context, XuiProgressDialog xuiProgressDialog){
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            xuiProgressDialog.show();
            //去除背景
            xuiProgressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Builds, without showing, a progress dialog from title and message resource ids.
     */
    public static XuiProgressDialog getXuiProgressDialog(Context context, int titleId, int messageId){
        XuiProgressDialog.Builder builder = new XuiProgressDialog.Builder(context);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        return builder.createDialog();
    }

    /**
     * Returns -1 for a null cursor or when getCount throws SecurityException or
     * SQLiteDiskIOException, so callers can tell a failure from an empty result of 0.
     */
    public static int getCursorCount(Cursor cursor) {
        int num = -1;
        try {
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (SecurityException e) {
        } catch (SQLiteDiskIOException sLiteDiskIOException) {
            MyLogger.logI(TAG,"contact backup SQLiteDiskIOException");
        }

        return num;
    }

    /**
     * True when the app's FLAG_DEBUGGABLE bit is set; any exception gives false.
     */
    public static boolean isDebugApk(Context context) {
        boolean isDebug = false;
        try {
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {

        }
        return isDebug;
    }

    /**
     * True when the class can be loaded in this process; otherwise the ClassNotFoundException is
     * printed and false returned.
     */
    public static boolean isSupportWifiBackup(){
        boolean isSupport = false;
        try{
            Class.forName("com.android.server.policy.WifiBackupHelper");
            isSupport= true;
        }catch (ClassNotFoundException e){
            e.printStackTrace();
        }
        return isSupport;
    }

    /**
     * gdpr
     */
    private static String key_gdpr = "gdpr_has_show";

    /**
     * True until agreeGDPR has stored false under the same key.
     */
    public static boolean needShowGDPR(Context context){
        SharedPreferences settings = context.getSharedPreferences(GDPR_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key_gdpr,true);
    }

    /**
     * Stores false with commit so the notice is not shown again.
     */
    public static void agreeGDPR(Context context){
        SharedPreferences.Editor editor = context.getSharedPreferences(GDPR_SHAREDPREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key_gdpr, false);
        editor.commit();
    }
}
