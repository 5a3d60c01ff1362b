package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telnovel.tudcsdk.AccountTestSupport;
import com.transsion.tudcui.activity.login.LoginActivity;
import com.transsion.tudcui.listeners.InitListener;
import com.transsion.tudcui.listeners.LoginListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds the TUDC facade to its service as the app does at start (the host binds the real
 * service), against the account server stand-in; helpers drive the screens it opens.
 */
public abstract class TudcTestSupport extends AccountTestSupport {

    /** As in a new process, the facade has no service yet (the one an earlier test bound is gone). */
    public static void noServiceYet() {
        TUDC.service = null;
    }

    @Before
    public void initTudc() {
        System.setProperty("robolectric.bindRealServices", "true");
        noServiceYet();
        final AtomicReference<String> init = new AtomicReference<>();
        InitListener listener = new InitListener() {
            @Override
            public void onfinish() {
                init.set("init");
            }
        };
        TUDC.registerListener(listener);
        TUDC.init(app, "OS");
        await(init);
        TUDC.unregisterListener(listener);
    }

    @After
    public void unInitTudc() {
        TUDC.unInit();
        System.clearProperty("robolectric.bindRealServices");
    }

    private final AtomicReference<String> loginResult = new AtomicReference<>();
    private final LoginListener loginListener = new LoginListener() {
        @Override
        public void onSuccess(long openId, String token) {
            loginResult.set(openId + " " + token);
        }

        @Override
        public void onFail(int errorCode, String msg) {
            loginResult.set("fail " + errorCode);
        }
    };

    /** TUDC.login() opens the login screen; signs in there and returns what the app's listener got. */
    protected String logIn(final String account, final String password) {
        return loginAnswer(new Runnable() {
            @Override
            public void run() {
                TUDC.login();
                LoginActivity screen = next(LoginActivity.class);
                type(screen, R.id.login_username, account);
                type(screen, R.id.et_password, password);
                click(screen, R.id.login_button);
            }
        });
    }

    /** Runs the sign-in steps and returns what the app's login listener got ("openId token" or "fail code"). */
    protected String loginAnswer(Runnable steps) {
        loginResult.set(null);
        TUDC.registerListener(loginListener);
        try {
            steps.run();
            return await(loginResult);
        } finally {
            TUDC.unregisterListener(loginListener);
        }
    }

    /**
     * Waits for the next screen to be started, which must be of the given class, and opens it.
     * Permission requests (the host's dialog) are passed over.
     */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            while (started != null && started.getComponent() == null) {
                started = shadowOf(app).getNextStartedActivity();
            }
            return started;
        });
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }
}
