package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.telnovel.tudcsdk.AccountTestSupport;
import com.transsion.tudcui.listeners.InitListener;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Binds the TUDC facade to its service as the app does at start (the host binds the real
 * service), against the account server stand-in; helpers drive the screens it opens.
 */
public abstract class TudcTestSupport extends AccountTestSupport {

    @Before
    public void initTudc() {
        System.setProperty("robolectric.bindRealServices", "true");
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

    /** Opens the screen that was started last, which must be of the given class. */
    protected <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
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
