package com.zero.iad.core;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.transsion.core.CoreUtil;
import com.zero.iad.core.config.TAdManager;
import com.zero.iad.host.AdServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Constructor;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifError;
import pl.droidsonroids.gif.GifIOException;

/** Starts the ad server stand-in, points the SDK at it and waits for SDK callbacks. */
public class AdTestSupport {

    /**
     * The GIF decoder of android-gif-drawable is an Android native library that this host cannot
     * load. In its place every byte array is answered as the decoder answers a PNG or JPEG: "not a
     * GIF file", so the SDK decodes the image as a bitmap (use with @Config(shadows = ...)).
     */
    @Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
    public static class NoGifDecoder {
        @Implementation
        protected static void __staticInitializer__() {
        }

        @Implementation
        protected static long openByteArray(byte[] bytes) throws Exception {
            Constructor<GifIOException> notGif = GifIOException.class.getDeclaredConstructor(int.class, String.class);
            notGif.setAccessible(true);
            throw notGif.newInstance(GifError.NOT_GIF_FILE.getErrorCode(), "");
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Server started and set as the SDK's host; the SDK initialised as the app does. */
    public static AdServer start() {
        AdServer server = AdServer.start().use();
        CoreUtil.init(app());
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId("YOUR_AD_APP_ID").setDebug(false).build());
        return server;
    }

    /** Runs the main looper until the condition holds (the SDK works on pool threads too). */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                shadowOf(Looper.getMainLooper()).idle();
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the server has seen n requests starting with the prefix. */
    public static void waitForHits(final AdServer server, final String prefix, final int n) {
        waitFor(n + " x " + prefix, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.count(prefix) >= n;
            }
        });
    }
}
