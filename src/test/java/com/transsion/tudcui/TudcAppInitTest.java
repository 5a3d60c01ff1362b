/*
 * Starts the app as XCloudApplications, whose onCreate starts TUDC, with Robolectric asked to bind
 * real services. The test registers an InitListener, idles the main looper so pending init work
 * runs, and expects the listener to fire with no user logged in. It then unregisters and
 * uninitialises TUDC so that no state leaks.
 */
package com.transsion.tudcui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.tudcui.listeners.InitListener;
import com.velsatec.xcloud.application.XCloudApplications;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/** The app starts TUDC from XCloudApplications.onCreate; the host binds the real service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = XCloudApplications.class)
public class TudcAppInitTest {

    @BeforeClass
    public static void hostBindsRealServices() {
        // Set once for the class and cleared after it, so other test classes keep Robolectric's
        // default service binding.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @AfterClass
    public static void done() {
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void appStartInitialisesTudcAndTheInitListenerFires() {
        final AtomicReference<String> init = new AtomicReference<>();
        InitListener listener = new InitListener() {
            @Override
            public void onfinish() {
                init.set("init");
            }
        };
        TUDC.registerListener(listener);
        try {
            // Confirms the application under test is XCloudApplications, so its onCreate has run.
            assertEquals(XCloudApplications.class, RuntimeEnvironment.getApplication().getClass());
            // Init completes through work posted to the main looper, so the listener fires only
            // once the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("init", init.get());
            assertFalse(TUDC.isLogin());
        } finally {
            // Runs even when an assertion fails, so TUDC is left unregistered and uninitialised
            // for other tests.
            TUDC.unregisterListener(listener);
            TUDC.unInit();
        }
    }
}
