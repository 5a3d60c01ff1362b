/*
 * Shows the signed-in user's profile held by TudcInternal, keeps it in sync with the server, and
 * lets the user replace the avatar and open the edit, settings and membership screens. The avatar
 * path runs in order: onClick opens a chooser dialog, then any missing permissions are requested,
 * then openGallery or openCamera is called. onActivityResult receives request 1 or 2 and calls
 * cropImage, and the crop result arrives as request 3, which uploads the file and refreshes the
 * views. pendingMode carries the chosen source across a permission request, and photoPath carries
 * the camera file across the camera round trip. Membership support comes from a card library that
 * is loaded only through reflection; its callback interface is served by a dynamic proxy.
 */
package com.transsion.tudcui.activity.profile;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telnovel.tudcsdk.Tudcsdk;
import com.telnovel.tudcsdk.login.TUDCSdkInnerManager;
import com.telnovel.tudcsdk.login.model.listener.TudcInnerListener;
import com.telnovel.tudcsdk.utils.NetWorkUtil;
import com.andexert.library.RippleView;
import com.bumptech.glide.Glide;
import com.transsion.core.CoreUtil;
import com.transsion.core.log.LogUtils;
import com.transsion.core.utils.ToastUtil;
import com.transsion.tudcui.R;
import com.transsion.tudcui.TudcInternal;
import com.transsion.tudcui.activity.BaseActivity;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.bean.Profile;
import com.transsion.tudcui.customview.CircleImageView;
import com.transsion.tudcui.listeners.LogoutListener;
import com.transsion.tudcui.listeners.ProfileSyncListener;
import com.transsion.tudcui.utils.TudUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileActivity extends BaseActivity implements View.OnClickListener,
        RippleView.OnRippleCompleteListener {
    private CircleImageView avatarView;
    private RippleView modifyView;
    private RippleView backView;
    private RippleView membershipView;

    private RippleView membershipImage;

    private TextView phoneText;
    private TextView emailText;
    private TextView genderText;
    private TextView birthdayText;
    private TextView countryText;
    private TextView regionText;

    private RelativeLayout membershipLayout;

    private View dividerView;

    /**
     * Output location of the crop. It starts as a file: URI built in onCreate and is reset in
     * cropImage to Uri.fromFile of the same photoDir/fileName file.
     */
    private Uri imageUri;
    /**
     * Absolute path of the photo the camera app is asked to write. It is set in openCamera, read
     * back for request 2, and stored in the saved instance state so it survives recreation of the
     * activity.
     */
    private String photoPath;
    /**
     * Single fixed name for the cropped image, reused for every crop and also passed as the upload
     * name. cropImage deletes and recreates this file each time.
     */
    private String fileName = "pic.jpg";
    /**
     * Set in onCreate to a folder under external storage, ending with a separator, so photoDir +
     * fileName is a full file path.
     */
    private String photoDir;
    private String fileUrl;

    /**
     * Sizes passed to the upload call. The crop intent itself asks for 300 by 300 output.
     */
    private int cropWidth = 250;
    private int cropHeight = 250;

    /**
     * Time of the last back press that started the exit prompt. Starting at 0 makes the first
     * press always count as the first of a pair, because curTime - 0 is far above 2000.
     */
    private long lastBackTime = 0;
    /**
     * Holds the pending exit-prompt toast so a quick second back press can cancel it before
     * finishing.
     */
    private Timer timer;
    private Dialog loadingDialog;

    /**
     * Which picker to open once permissions arrive. -1 means no choice has been made yet. The
     * dialog sets pendingMode before requesting permissions, and onRequestPermissionsResult reads
     * it.
     */
    private final int modeGallery = 0;
    private final int modeCamera = 1;
    private int pendingMode = -1;

    /**
     * Kept as fields so onDestroy can unregister the exact instances that onCreate registered.
     */
    private ProfileSyncListener profileSyncListener;
    private LogoutListener logoutListener;

    /**
     * Reflection handles to the optional card library. They stay null when loading fails; every
     * later use sits inside a try block that catches Exception, so the membership features then
     * simply do nothing.
     */
    private Class<?> cardInterfaceClass;
    private Object cardInterface;
    private Class<?> cardCallbackClass;
    private Object cardCallbackProxy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tudc_activity_profile);
        // Restores the camera file path when the activity is recreated, for example while the
        // camera app was in front.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }

        // Builds the card interface with this activity as its Context. It then creates a proxy
        // that implements the library's callback interface and sends every callback method to
        // CardInvocationHandler. Any failure, including a missing library, is swallowed and the
        // fields stay null.
        try {
            cardInterfaceClass =
                    Class.forName("com.transsion.card_library.cache.CardInterface");
            Constructor constructor = cardInterfaceClass.getConstructor(Context.class);
            cardInterface = constructor.newInstance(this);

            cardCallbackClass =
                    Class.forName("com.transsion.card_library.model.CardCallback");
            InvocationHandler invocationHandler = new CardInvocationHandler(cardInterface,
                    this);
            cardCallbackProxy = Proxy.newProxyInstance(ProfileActivity.class.getClassLoader(),
                    new Class<?>[] { cardCallbackClass },
                    invocationHandler);
        } catch (ClassNotFoundException e) {

        } catch (InstantiationException e) {
        } catch (Exception e) {
        }

        photoDir = Environment.getExternalStorageDirectory() + File.separator + "tudc" + File.separator;
        fileUrl = "file://" + photoDir + fileName;
        imageUri = Uri.parse(fileUrl);
        // Creates the folder up front so cropImage's createNewFile has a directory to write into.
        File path = new File(photoDir);
        if (!path.exists()) {
            path.mkdirs();
        }

        avatarView = (CircleImageView)findViewById(R.id.personal_info_headPortrait);
        avatarView.setOnClickListener(this);

        backView = (RippleView)findViewById(R.id.personal_info_back);
        backView.setOnClickListener(this);

        modifyView = (RippleView)findViewById(R.id.personal_info_modify);
        modifyView.setOnClickListener(this);

        View setting = findViewById(R.id.personal_info_setting);
        setting.setOnClickListener(this);

        membershipImage = (RippleView)findViewById(R.id.membership_img);

        membershipLayout =
                (RelativeLayout)findViewById(R.id.personal_info_layout_membership);
        membershipView = (RippleView)findViewById(R.id.personal_info_membership);
        dividerView = findViewById(R.id.personal_info_divider_v2);

        // Membership views react through the ripple-complete callback (onComplete), while the
        // other views use onClick.
        membershipImage.setOnRippleCompleteListener(this);
        membershipView.setOnRippleCompleteListener(this);

        emailText = (TextView)findViewById(R.id.personal_info_email);
        phoneText = (TextView)findViewById(R.id.personal_info_phone);
        genderText = (TextView)findViewById(R.id.personal_info_gender);
        birthdayText = (TextView)findViewById(R.id.personal_info_birthday);
        countryText = (TextView)findViewById(R.id.personal_info_country);
        regionText = (TextView)findViewById(R.id.personal_info_region);

        TextView tv_info_membership = (TextView)findViewById(R.id.tv_info_membership);
        ImageView navigation_info_membership =
                (ImageView)findViewById(R.id.navigation_info_membership);
        ImageView navigation_setting = (ImageView)findViewById(R.id.navigation_setting);

        // Values sit on the right in left-to-right layouts. In RTL languages they move to the
        // left, the membership label moves to the right, and both arrow icons are swapped for the
        // could_press_ar drawable.
        int gravity = Gravity.RIGHT;
        if (TudUtils.isRtlLanguage(this)) {
            gravity = Gravity.LEFT;
            tv_info_membership.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

            navigation_info_membership.setImageResource(R.drawable.could_press_ar);
            navigation_setting.setImageResource(R.drawable.could_press_ar);
        }

        // CENTER_VERTICAL is added in both cases, giving RIGHT|CENTER_VERTICAL or
        // LEFT|CENTER_VERTICAL.
        gravity |= Gravity.CENTER_VERTICAL;
        phoneText.setGravity(gravity);
        genderText.setGravity(gravity);
        birthdayText.setGravity(gravity);
        countryText.setGravity(gravity);
        regionText.setGravity(gravity);
        emailText.setGravity(gravity);

        // Paints whatever profile is already cached, so the screen is filled before the sync
        // answers.
        refreshProfileViews();

        // Without a network there is only a toast and no sync. With a network, a blocking "please
        // wait" dialog is shown only when the cached phone is null or empty; otherwise the sync
        // runs quietly and profileSyncListener repaints when it finishes.
        if (!NetWorkUtil.isAvailable(this)) {
            ToastUtil.showToast(R.string.network_unavailable);
        } else {
            if (TudcInternal.getProfile2().getPhone() == null
                    || TudcInternal.getProfile2().getPhone().length() == 0) {
                String msgLoading = getString(R.string.please_wait);
                loadingDialog = TudUtils.createLoadingDialog(this, msgLoading);
                loadingDialog.show();
            }
            TudcInternal.syncProfile();
        }

        // On success the views are repainted from the freshly synced profile. Both outcomes
        // dismiss the loading dialog, which is null when none was shown.
        profileSyncListener = new ProfileSyncListener() {
            @Override
            public void onSuccess() {
                refreshProfileViews();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                LogUtils.i("Get profile error:" + errorMessage + " " + errorCode);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }

        };
        // A successful logout closes this screen. A failed logout is ignored and the screen stays
        // open.
        logoutListener = new LogoutListener() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
            }
        };
        TudcInternal.addProfileSyncListener(profileSyncListener);
        TudcInternal.addLogoutListener(logoutListener);
    }

    /**
     * Copies the cached profile into the views and writes an empty string for each null field. A
     * sex of "F" shows female, and any other non-null value shows male. The avatar is loaded
     * through Glide with default_head used both while loading and on error; a null avatar leaves
     * the current image untouched. Nothing happens when the profile itself is null.
     */
    private void refreshProfileViews() {
        Profile profile = TudcInternal.getProfile2();
        if (profile != null) {
            emailText.setText(profile.getEmail() != null ? profile.getEmail() : "");
            phoneText.setText(profile.getPhone() != null ? profile.getPhone() : "");
            countryText.setText(profile.getCountry() != null ? profile.getCountry() : "");
            regionText.setText(profile.getState() != null ? profile.getState() : "");
            birthdayText.setText(
                    profile.getBirthdate() != null ? profile.getBirthdate() : "");
            if (profile.getSex() != null) {
                genderText.setText(profile.getSex().equals("F") ? R.string.female :
                        R.string.male);
            } else {
                genderText.setText("");
            }
            if (profile.getAvatar() != null) {
                Glide.with(this)
                        .load(profile.getAvatar())
                        .asBitmap()
                        .placeholder(R.drawable.default_head)
                        .error(R.drawable.default_head)
                        .into(avatarView);
            }
        }
    }

    /**
     * Unregisters before super.onDestroy so TudcInternal no longer calls back into this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        TudcInternal.removeProfileSyncListener(profileSyncListener);
        TudcInternal.removeLogoutListener(logoutListener);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoPath", photoPath);
    }

    /**
     * Walks each permission in the result. The camera opens only when both CAMERA and
     * WRITE_EXTERNAL_STORAGE are granted, whichever result arrives last. For example, the camera
     * flow sends two separate requests: if the storage grant arrives while CAMERA is still
     * missing, nothing opens, and when the CAMERA grant arrives with storage already held,
     * openCamera runs. The gallery needs storage only. requestCode is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals("android.permission.CAMERA")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingMode == modeCamera) {
                        if (ActivityCompat.checkSelfPermission(
                                CoreUtil.getContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        }
                    }
                }
            }
            if (permissions[i].equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    if (pendingMode == modeGallery) {
                        openGallery();
                    } else if (pendingMode == modeCamera) {
                        if (ActivityCompat.checkSelfPermission(
                                CoreUtil.getContext(),
                                Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {
                            openCamera();
                        }
                    }
                }
            }
        }

        // Runs SDK initialization again after every permission result, with callbacks that do
        // nothing.
        Tudcsdk.sdkInitialize(CoreUtil.getContext(),
                new Tudcsdk.InitializeCallback() {
                    @Override
                    public void onPermissionError(String[] permission) {
                    }

                    @Override
                    public void onInitialized() {

                    }
                });
    }

    /**
     * Exit needs two back presses within 2000 ms. Example: a press at t=10000 schedules the exit
     * toast for t=10500 and records lastBackTime; a press at t=11500 gives 1500, which is not
     * above 2000, so the timer is cancelled and the activity finishes. A press at t=12500 instead
     * gives 2500 and starts the prompt again. Back presses are always consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            if ((curTime - lastBackTime) > 2000) {
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.exit_prompt);
                    }
                }, 500);
                lastBackTime = System.currentTimeMillis();
            } else {
                if (timer != null) {
                    timer.cancel();
                }
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks the card library, through reflection, whether cards are supported on this device.
     * Support shows the membership row, divider and unlit badge; no support hides them. Any
     * failure is swallowed, so the views keep their layout-defined visibility.
     */
    @Override
    protected void onResume() {
        try {
            Class<?> imsiUtilsClass = Class.forName("com.transsion.card_library.utils.IMSIUtils");
            Object iMSIUtils = imsiUtilsClass.newInstance();

            Method supportCard = imsiUtilsClass.getDeclaredMethod("supportCard", Context.class);
            Boolean support = (Boolean)supportCard.invoke(iMSIUtils, this);
            if (support) {
                membershipLayout.setVisibility(View.VISIBLE);
                membershipImage.setVisibility(View.VISIBLE);
                membershipImage.setBackground(
                        getResources().getDrawable(R.drawable.member_no_light_up));
                dividerView.setVisibility(View.VISIBLE);
            } else {
                membershipImage.setVisibility(View.GONE);
                membershipLayout.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        } catch (ClassNotFoundException e) {
        } catch (IllegalAccessException e) {
        } catch (InstantiationException e) {
        } catch (NoSuchMethodException e) {
        } catch (Exception e) {
        }

        // Asks the card library to refresh its data. The answer comes through cardCallbackProxy,
        // which may switch the badge to its lit drawable.
        try {
            Method updateinformation =
                    cardInterfaceClass.getDeclaredMethod("updateinformation", cardCallbackClass);
            updateinformation.invoke(cardInterface, cardCallbackProxy);
        } catch (IllegalAccessException e) {
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
        } catch (Exception e) {
        }

        // Without a login ticket the profile cannot be shown, so the screen closes and the login
        // screen opens. Otherwise the views are repainted from the cached profile each time the
        // screen comes back to the foreground.
        if (!TUDCSdkInnerManager.getManager().isExistTgt()) {
            LogUtils.i("Ticket is not exist, return to login");
            finish();
            Intent intent = new Intent(ProfileActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {
            refreshProfileViews();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Returns the DATA column of the first matching row, or null when the query gives no cursor,
     * no rows or no DATA column.
     */
    private String queryDataPath(Uri uri, String selection) {
        String dataPath = null;
        Cursor cursor = null;
        cursor = getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // moveToFirst returns false on an empty result, so no rows and a missing column both
            // leave dataPath null.
            if (cursor.moveToFirst() && dataIndex >= 0) {
                dataPath = cursor.getString(dataIndex);
            }
            cursor.close();
        }
        return dataPath;
    }

    /**
     * crop image by uri
     *
     * @param uri source image
     */
    private void cropImage(Uri uri) {
        // Removes any earlier crop and creates an empty file so the crop app writes to a fresh
        // output. An IOException is only printed, and the crop is still started.
        File dir = new File(photoDir, fileName);
        try {
            if (dir.exists()) {
                dir.delete();  // delete the pre-existing image
            }
            dir.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The crop output is this same file, which request 3 later uploads as photoDir + fileName.
        imageUri = Uri.fromFile(dir);

        // calling Camera application to crop photo

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // From API 24, the crop app receives read access to the source URI through this flag.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // Asks for a 1:1 square, scaled to 300 by 300 pixels. Because return-data is false, the
        // JPEG is written to imageUri instead of being returned in the result intent.
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1); // 固定宽高比 1:1

        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection

        // The crop result comes back to onActivityResult as request 3.
        startActivityForResult(intent, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 1 is the gallery picker. A null data intent, for example after a cancel, does
        // nothing.
        if (requestCode == 1) {  // album
            if (data != null) {
                if (Build.VERSION.SDK_INT >= 19) {
                    String imagePath = null;
                    Uri uri = data.getData();
                    if (DocumentsContract.isDocumentUri(this, uri)) {
                        String docId = DocumentsContract.getDocumentId(uri);
                        if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                            // Media document ids have the form type:number. For example,
                            // "image:42" splits to "42", and the query then selects _ID=42 from
                            // external images.
                            String id = docId.split(":")[1];
                            String selection = MediaStore.Images.Media._ID + "=" + id;
                            imagePath =
                                    queryDataPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                        } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                            // Download document ids are parsed as numbers and appended to the
                            // public downloads URI. A non-numeric id throws NumberFormatException,
                            // which leaves imagePath null.
                            try {
                                Uri contentUri =
                                        ContentUris.withAppendedId(
                                                Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                                imagePath = queryDataPath(contentUri, null);
                            } catch (NumberFormatException e) {
                                imagePath = null;
                            }
                        }
                    } else if ("content".equalsIgnoreCase(uri.getScheme())) {

                        imagePath = queryDataPath(uri, null);
                    } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                        imagePath = uri.getPath();
                    }

                    // The crop is always started from the URI the picker returned.
                    cropImage(uri);
                } else {
                    Uri uri = data.getData();
                    cropImage(uri);
                }
            }
        }

        // Request 2 is the camera. Because EXTRA_OUTPUT was set, the photo is read from photoPath
        // rather than from the result intent. If the file does not exist, for example after the
        // user backs out, no crop starts.
        if ((requestCode == 2) && (data == null)) {  // camera
            File file = new File(photoPath);
            if (file.exists()) {
                Uri uri = Uri.fromFile(file);
                cropImage(uri);
            }
        }

        // Request 3 is a finished crop. On upload completion, the returned path becomes the
        // avatar, the profile is sent with no result listener, and the views are repainted from
        // the updated cache. Progress and errors are only logged.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            TUDCSdkInnerManager.getManager().upLoadProfilePicture(fileName,
                    photoDir + fileName, cropWidth, cropHeight,
                    new TudcInnerListener.OnFileUpLoadListener() {
                        @Override
                        public void onProgress(Object owner, int percent) {
                            LogUtils.i("onProgress:" + percent);
                        }

                        @Override
                        public void onFileUpLoadCompleled(String filePath) {
                            LogUtils.i("onFileUpLoadCompleled:" + filePath);
                            TudcInternal.getProfile2().setAvatar(filePath);
                            TudcInternal.updateProfile2(TudcInternal.getProfile2(), null);
                            refreshProfileViews();
                        }

                        @Override
                        public void onFileUpLoadError(int errCode, String errMsg) {
                            LogUtils.i("onFileUpLoadError:" + errMsg);
                        }
                    });

        }
    }

    /**
     * Each if tests a distinct view id, so at most one branch runs per click.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.personal_info_back) {
            finish();
        }
        if (id == R.id.personal_info_modify) {
            Intent intent = new Intent();
            intent.setClass(this, ProfileEditActivity.class);
            startActivity(intent);
        }
        if (id == R.id.personal_info_setting) {
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
        }
        // The avatar opens a two-item chooser, gallery or camera, drawn full width at the bottom
        // of the screen.
        if (id == R.id.personal_info_headPortrait) {
            // choose album or camera
            View view =
                    LayoutInflater.from(this).inflate(R.layout.tudc_dialog_title_view, null);
            ((TextView)view.findViewById(R.id.dialog_title_view)).setText(
                    this.getString(R.string.choose_picture));
            int theme;
            theme = R.style.quick_option_dialog_normal;
            AlertDialog dialog = new AlertDialog.Builder(this, theme)
                    .setCustomTitle(view)
                    .setItems(new String[] {
                            getString(R.string.from_gallery),
                            getString(R.string.take_photo)
                    }, new DialogInterface.OnClickListener() {
                        // requestPermissions is an Activity method that exists only from API 23,
                        // which this annotation states.
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            switch (which) {
                            // Gallery needs only storage. When storage is missing, the dialog
                            // shows a toast and sends a request, and onRequestPermissionsResult
                            // opens the gallery later because pendingMode is modeGallery.
                            case 0:  // album
                                pendingMode = modeGallery;
                                if (ActivityCompat.checkSelfPermission(
                                        CoreUtil.getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ToastUtil.showToast(
                                            getString(R.string.storage_permissions));
                                    requestPermissions(new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 1);
                                } else {
                                    openGallery();
                                }
                                break;
                            // Camera needs both storage and camera. Each missing permission gets
                            // its own toast and request. The camera opens here only when both are
                            // already held; otherwise onRequestPermissionsResult opens it once the
                            // last grant arrives.
                            case 1: // camera
                                pendingMode = modeCamera;
                                if (ActivityCompat.checkSelfPermission(
                                        CoreUtil.getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ToastUtil.showToast(
                                            getString(R.string.storage_permissions));
                                    requestPermissions(new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, 1);
                                }
                                if (ActivityCompat.checkSelfPermission(
                                        CoreUtil.getContext(),
                                        android.Manifest.permission.CAMERA) !=
                                        PackageManager.PERMISSION_GRANTED) {
                                    ToastUtil.showToast(getString(R.string.camera_permissions));
                                    requestPermissions(new String[] {
                                            android.Manifest.permission.CAMERA
                                    }, 1);
                                }
                                if ((ActivityCompat.checkSelfPermission(
                                        CoreUtil.getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED) &&
                                        (ActivityCompat.checkSelfPermission(
                                                CoreUtil.getContext(),
                                                android.Manifest.permission.CAMERA) ==
                                                PackageManager.PERMISSION_GRANTED)) {
                                    openCamera();
                                }
                                break;
                            }
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            dialog.show();
        }
    }

    /**
     * Does nothing when no app handles ACTION_IMAGE_CAPTURE. The photo goes to the public Pictures
     * folder, named "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_.jpg". photoPath is stored
     * before launching so request 2 can find the file.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (intent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                String timeStamp =
                        "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss",
                                Locale.getDefault()).format(new Date()) + "_";
                File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                photoFile = new File(storageDir + "/" + timeStamp + ".jpg");
                photoPath = photoFile.getAbsolutePath();
            } catch (Exception ex) {
                ex.printStackTrace();
                photoFile = null;
            }
            if (photoFile != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, 2);
            }
        }
    }

    /**
     * From Lollipop, opens an image chooser through ACTION_GET_CONTENT; on older versions, it
     * picks straight from the media store. Both paths return as request 1.
     */
    private void openGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(Intent.createChooser(intent, "Select Image "), 1);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onComplete(RippleView rippleView) {
        int id = rippleView.getId();
        if (id == R.id.personal_info_back) {
            finish();
        }
        if (id == R.id.personal_info_modify) {
            Intent intent = new Intent();
            intent.setClass(this, ProfileEditActivity.class);
            startActivity(intent);
        }
        if (id == R.id.personal_info_modify) {
            Intent intent = new Intent();
            intent.setClass(this, SettingActivity.class);
            startActivity(intent);
        }
        // Either membership view starts the card library with the user's openId and token. The
        // library's answers come back through cardCallbackProxy. All failures are only printed.
        if ((id == R.id.membership_img) || (id == R.id.personal_info_membership)) {
            try {
                Method init = cardInterfaceClass.getMethod("init", long.class, String.class,
                        cardCallbackClass);
                init.invoke(cardInterface, TudcInternal.getOpenId(),
                        TudcInternal.getToken(),
                        cardCallbackProxy);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Receives every method call on the card callback proxy. The activity is held through a
     * WeakReference so a proxy kept by the library does not keep a destroyed activity alive; calls
     * arriving after that are ignored. It returns null whatever method was called.
     */
    private static final class CardInvocationHandler implements InvocationHandler {
        private Object cardInterface = null;
        private final WeakReference<ProfileActivity> activityRef;

        public CardInvocationHandler(Object cardInterface, ProfileActivity activity) {
            this.cardInterface = cardInterface;
            activityRef = new WeakReference<ProfileActivity>(activity);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i("lsm", "callback");
            Log.i("lsm", "method name: " + method.getName());
            ProfileActivity activity = activityRef.get();
            if (activity != null) {
                // Only the first argument is used, read as the card info, with isActive called on
                // it through reflection. An active card switches the badge to member_light_up; an
                // inactive card leaves the unlit drawable set in onResume. Calls with no arguments
                // do nothing.
                if (args != null && args.length > 0) {
                    Class<?> cardInfoClass =
                            Class.forName("com.transsion.card_library.model.CardInfo");
                    Method isActive = cardInfoClass.getDeclaredMethod("isActive");
                    Boolean active = (Boolean)isActive.invoke(args[0]);
                    if (active) {
                        activity.membershipImage.setBackground(
                                activity.getResources().getDrawable(R.drawable.member_light_up));
                    }
                }
            }
            return null;
        }
    }
}
