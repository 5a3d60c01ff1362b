package com.velsatec.xcloud.start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.core.stormui.report.StormxHttp;
import com.android.core.stormui.server.StormxServer;
import com.transsion.tudcui.TUDC;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.zero.iad.core.AdTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * Starts the app on the Robolectric host (the start profile: mvn -q -Pstart test): the stand-in
 * servers on 127.0.0.1 (AppTestSupport: account, cloud store, ads, analytics log; here also the ad
 * report server), the application from the manifest, then the launcher screen, and a user
 * who agrees to the privacy terms, allows storage, signs in and lands on the main screen. Each
 * screen's activity and visible texts are printed and its picture saved under target/screens/ (the
 * libraries' own stack traces go to target/screens/stderr.log).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = AdTestSupport.NoGifDecoder.class)
public class XCloudStart extends AppTestSupport {
    private int screens;

    @BeforeClass
    public static void startMoreServers() throws Exception {
        new File("target/screens").mkdirs();
        System.setErr(new PrintStream(new FileOutputStream("target/screens/stderr.log"), true));
        System.setProperty(StormxHttp.SERVER_PROPERTY, StormxServer.start().url());
    }

    @Test
    public void start() throws Exception {
        phone = "13800138000";
        account.addAccount(null, "234", phone, "user@example.com", PASSWORD);
        show(open(launcher()));
        Activity gdpr = show(open(next()));
        gdpr.findViewById(R.id.gdpr_agree_btn).performClick();
        Activity gate = show(open(next()));
        allowPermissions();
        gate.findViewById(R.id.bt_login).performClick();
        Activity login = show(open(next()));
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.login_username)).setText(phone);
        ((EditText) login.findViewById(com.transsion.tudcui.R.id.et_password)).setText(PASSWORD);
        login.findViewById(com.transsion.tudcui.R.id.login_button).performClick();
        Intent main = next();
        // the cloud store takes the account's sign-in token
        cloud.acceptToken(String.valueOf(TUDC.getOpenId()), TUDC.getToken());
        Activity activity = open(main);
        idle(4000);
        show(activity);
        System.out.println("screens saved in " + new File("target/screens").getAbsolutePath());
    }

    /** Prints the screen's activity and visible texts and saves its picture. */
    private Activity show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (finished)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name));
            try (FileOutputStream out = new FileOutputStream(file)) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return activity;
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
