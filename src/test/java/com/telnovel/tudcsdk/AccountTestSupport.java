package com.telnovel.tudcsdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.telnovel.tudcsdk.login.TUDCSdk3rdInnerManager;
import com.transsion.tudc.core.request.BaseRequest;
import com.transsion.tudc.server.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

/** Starts the account server, points the SDK at it and initializes the SDK for each test. */
public abstract class AccountTestSupport {
    protected AccountServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = AccountServer.start();
        System.setProperty(BaseRequest.SERVER_PROPERTY, server.url());
        app = RuntimeEnvironment.getApplication();
        Tudcsdk.sdkInitialize(app);
        // no sign-in model is left over from an earlier login screen, as that screen's onDestroy sees to
        TUDCSdk3rdInnerManager.getManager().cancelLoginByFacebookListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByGoogleListener();
        TUDCSdk3rdInnerManager.getManager().cancelLoginByTwitterListener();
    }

    @After
    public void stopServer() {
        System.clearProperty(BaseRequest.SERVER_PROPERTY);
        server.stop();
    }

    /** Runs the main looper until the reference is set (a listener answered). */
    protected static <T> T await(AtomicReference<T> answer) {
        return await(answer::get);
    }

    /** Runs the main looper until the condition gives a value. */
    protected static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 15000;
        T value;
        while ((value = condition.get()) == null) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the SDK");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return value;
    }
}
