package com.velsatec.xcloud.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.core.stormui.report.StormxHttp;
import com.android.core.stormui.server.StormxServer;
import com.transsion.athena.server.LogServer;
import com.transsion.tudc.core.request.BaseRequest;
import com.transsion.tudc.server.AccountServer;
import com.transsion.tudcui.TUDC;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.stubs.cloud.CloudStoreServer;
import com.velsatec.stubs.system.SystemProviders;
import com.velsatec.xcloud.R;
import com.zero.iad.core.AdTestSupport;
import com.zero.iad.host.AdServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app on the Robolectric host (the start profile: mvn -q -Pstart test): the stand-in
 * servers on 127.0.0.1, the application from the manifest, then the launcher screen, and a user who
 * agrees to the privacy terms, allows storage, signs in and lands on the main screen. Each screen's
 * activity and visible texts are printed and its picture saved under target/screens/ (the
 * libraries' stack traces go to target/screens/stderr.log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = AdTestSupport.NoGifDecoder.class)
public class XCloudStart {
    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "secret1";
    private static AccountServer account;
    private static CloudStoreServer cloud;
    private int screens;

    @BeforeClass
    public static void startServers() throws Exception {
        // the libraries' own stack traces go to a file, the console keeps the screens
        new File("target/screens").mkdirs();
        System.setErr(new java.io.PrintStream(new FileOutputStream("target/screens/stderr.log"), true));
        account = AccountServer.start();
        System.setProperty(BaseRequest.SERVER_PROPERTY, account.url());
        cloud = CloudStoreServer.start();
        System.setProperty(Configuration.SERVER_URL_SETTING, cloud.url());
        System.setProperty(com.transsion.athena.data.Config.SERVER_PROPERTY, LogServer.start().url());
        System.setProperty(StormxHttp.SERVER_PROPERTY, StormxServer.start().url());
        AdServer.start().use();
        account.addAccount(null, "234", PHONE, "user@example.com", PASSWORD);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device: a mounted card with free space, and the system's content providers
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        SystemProviders.install();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = show(launch);
        Activity gdpr = show(next());
        gdpr.findViewById(R.id.gdpr_agree_btn).performClick();
        Activity gate = show(next());
        // the user allows the storage permissions the gate asks for
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS);
        gate.findViewById(R.id.bt_login).performClick();
        Activity login = show(next());
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.login_username)).setText(PHONE);
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.et_password)).setText(PASSWORD);
        login.findViewById(com.transsion.tudcui.R.id.login_button).performClick();
        Intent main = next();
        // the cloud store takes the account's sign-in token
        cloud.acceptToken(String.valueOf(TUDC.getOpenId()), TUDC.getToken());
        show(main);
        System.out.println("screens saved in " + new File("target/screens").getAbsolutePath());
    }

    /** The next activity the app starts (the host's permission dialog is passed over). */
    private Intent next() {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null && intent.getAction() != null
                    && intent.getAction().endsWith("REQUEST_PERMISSIONS")) {
                continue;
            }
            if (intent != null) {
                return intent;
            }
            idle(20);
        }
        throw new AssertionError("the app started no further screen");
    }

    /** Opens the screen the intent names, lets it settle, prints its texts and saves its picture. */
    private Activity show(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        Activity activity = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        idle(1500);
        String simple = name.substring(name.lastIndexOf('.') + 1);
        System.out.println("== " + simple + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        for (String text : texts) {
            System.out.println("   " + text);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screens", String.format("%02d-%s.png", ++screens, simple));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return activity;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        } while (System.currentTimeMillis() < end);
    }
}
