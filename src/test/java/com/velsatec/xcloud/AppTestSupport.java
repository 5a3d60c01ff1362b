package com.velsatec.xcloud;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.transsion.athena.server.LogServer;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.tudc.core.request.BaseRequest;
import com.transsion.tudc.server.AccountServer;
import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.TudcTestSupport;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.stubs.cloud.CloudStoreServer;
import com.velsatec.stubs.system.SystemProviders;
import com.velsatec.xcloud.activity.XCloudMainActivity;
import com.velsatec.xcloud.application.XCloudApplications;
import com.velsatec.xcloud.model.TransferListCallback;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * The host of the app's jobs: stand-in servers on 127.0.0.1, a device with a mounted card and the
 * system providers, the application from the manifest; helpers open the screens the app starts,
 * as a user taps through from the launcher.
 */
public abstract class AppTestSupport {
    protected static final String PASSWORD = "secret1";
    private static int users;
    /** The phone number of the account signIn() made; each test's user has its own cloud store. */
    protected String phone;
    protected static AccountServer account;
    protected static CloudStoreServer cloud;
    protected static AdServer ads;
    private static LogServer logs;
    protected Application app;
    private final Map<Activity, ActivityController<? extends Activity>> controllers = new HashMap<>();

    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty("robolectric.bindRealServices", "true");
        if (account == null) {
            account = AccountServer.start();
            cloud = CloudStoreServer.start();
            ads = AdServer.start();
            logs = LogServer.start();
        }
        System.setProperty(com.transsion.athena.data.Config.SERVER_PROPERTY, logs.url());
        System.setProperty(BaseRequest.SERVER_PROPERTY, account.url());
        System.setProperty(Configuration.SERVER_URL_SETTING, cloud.url());
        ads.use();
    }

    /** The next class's app binds no real account service unless it asks for one. */
    @AfterClass
    public static void hostBindsNoRealServices() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        TudcTestSupport.noServiceYet();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        SystemProviders.install();
        // the app is the one in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, XCloudMainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
        TransferListCallback.clearCallback();
        XCloudApplications.setmCloudMap(null);
        XCloudApplications.mIsCancel = false;
    }

    @After
    public void signOut() {
        TUDC.logout();
        idle(200);
        TUDC.unInit();
        // the events the app tracked are sent now, not while a later test class (another sandbox,
        // the same settings) has its own analytics server set
        try {
            java.lang.reflect.Field worker = AthenaAnalytics.class.getDeclaredField("WORKER");
            worker.setAccessible(true);
            ((ExecutorService) worker.get(null)).submit(() -> { }).get(60, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The permissions the app asks for, as a user who allows them. */
    protected void allowPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS);
    }

    /** The launcher screen the manifest names. */
    protected Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** From the launcher: agree, allow, log in with the demo account; returns the main screen. */
    protected Activity signIn() throws Exception {
        phone = String.valueOf(13800138000L + ++users);
        account.addAccount(null, "234", phone, null, PASSWORD);
        open(launcher());
        open(next()).findViewById(R.id.gdpr_agree_btn).performClick();
        Activity gate = open(next());
        allowPermissions();
        gate.findViewById(R.id.bt_login).performClick();
        Activity login = open(next());
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.et_password)).setText(PASSWORD);
        login.findViewById(com.transsion.tudcui.R.id.login_button).performClick();
        Intent main = next();
        cloud.acceptToken(String.valueOf(TUDC.getOpenId()), TUDC.getToken());
        Activity screen = open(main);
        // the rows are in and the cloud has answered; the first-use guide is tapped away
        RecyclerView list = screen.findViewById(R.id.main_list);
        await(() -> list.getAdapter() != null);
        idle(1500);
        android.app.Dialog guide = ShadowDialog.getLatestDialog();
        if (guide != null && guide.isShowing() && guide.findViewById(R.id.content_message) == null) {
            ((android.view.ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0).performClick();
        }
        return screen;
    }

    /** The next screen the app starts; the host's permission dialog is passed over. */
    protected Intent next() {
        return await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null
                    && String.valueOf(intent.getAction()).endsWith("REQUEST_PERMISSIONS")) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            return intent;
        });
    }

    /** Opens the activity the intent resolves to, as the system would. */
    protected Activity open(Intent intent) throws Exception {
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        controllers.put(controller.get(), controller);
        idle(300);
        return controller.get();
    }

    /** The user leaves the screen and comes back to it. */
    protected void pauseAndResume(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
        idle(300);
    }

    /** Text of the last toast the app showed. */
    protected static String toast() {
        return ShadowToast.getLatestToast() == null ? null
                : String.valueOf(((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    /** Taps the button until the app answers with a dialog (it asks to wait while the cloud round runs). */
    protected static void tapUntilAsked(android.view.View button) {
        await(() -> {
            button.performClick();
            idle(500);
            android.app.Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.button_pos) != null;
        });
    }

    /** Taps the positive button of the app's dialog on top. */
    protected static String confirm() {
        android.app.Dialog dialog;
        try {
            dialog = await(() -> {
                android.app.Dialog latest = ShadowDialog.getLatestDialog();
                return latest != null && latest.isShowing() && latest.findViewById(R.id.button_pos) != null ? latest : null;
            });
        } catch (AssertionError e) {
            throw new AssertionError("no dialog; last toast: " + toast());
        }
        String message = String.valueOf(((android.widget.TextView) dialog.findViewById(R.id.content_message)).getText());
        dialog.findViewById(R.id.button_pos).performClick();
        idle(200);
        return message;
    }

    /** Runs the main looper until the condition gives a value (at most 20 s). */
    protected static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            sleep(10);
        }
        throw new AssertionError("timed out");
    }

    protected static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
