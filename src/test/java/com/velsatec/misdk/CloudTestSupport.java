/*
 * Shared helpers for the SDK's Robolectric tests. The static server() starts one CloudStoreServer
 * on first use and writes its URL into the Configuration system property on every call, so it must
 * run before any SDK object sends a request. registerAccountProviders() must also come first so
 * UserAccount has providers to store and read credentials, and login() builds on both. Every
 * asynchronous SDK call hands back a Wait, whose await() pumps the main looper until the result
 * callback arrives. write() and bytes() make files whose content is known, so results can be
 * checked by MD5.
 */
package com.velsatec.misdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.velsatec.misdk.account.UserAccount;
import com.velsatec.misdk.http.HttpCallback;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Configuration;
import com.velsatec.stubs.cloud.CloudStoreServer;
import com.velsatec.stubs.cloud.MiAccountProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Starts the cloud store stand-in, points Configuration at it and waits for SDK callbacks. */
public class CloudTestSupport {
    /**
     * Static, so later calls in the same class loader reuse the running server instead of starting
     * a second one.
     */
    private static CloudStoreServer server;

    /**
     * Synchronized, so two first calls cannot both see null and start two servers.
     */
    public static synchronized CloudStoreServer server() throws IOException {
        if (server == null) {
            server = CloudStoreServer.start();
        }
        // Set on every call, not only at start, so the SDK points at this server even if the
        // property was changed since it started.
        System.setProperty(Configuration.SERVER_URL_SETTING, server.url());
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the account app's providers (used by UserAccount.getUserCredential and login). */
    public static void registerAccountProviders() {
        // One registration per authority; authorities that are never registered would have no
        // provider to answer the SDK's queries.
        for (String authority : MiAccountProvider.AUTHORITIES) {
            Robolectric.setupContentProvider(MiAccountProvider.class, authority);
        }
    }

    /** Logs in through UserAccount (the xos account path), which stores the credential. */
    public static void login(String name, String password) {
        Wait wait = new Wait();
        // The second and fourth arguments are passed as null, the same way the tests call login
        // directly.
        new UserAccount(context()).login(name, null, password, null, wait);
        HttpResult result = wait.await();
        // A non-zero error number fails at once and carries the code, so a broken login does not
        // surface later as an unrelated failure.
        if (result.mErrorNo != 0) throw new AssertionError("login " + result.mErrorNo);
    }

    public static File write(File file, byte[] bytes) throws IOException {
        // Creates missing directories such as cache/up; its result is ignored, so a directory that
        // already exists is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    public static byte[] bytes(int size, int seed) {
        byte[] b = new byte[size];
        // Only the low 8 bits of i*31+seed are kept: size 3 with seed 1 gives 1, 32, 63, and i=9
        // with seed 7 gives 286, stored as 30. Different seeds give different content of the same
        // size.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 + seed);
        return b;
    }

    /** Records the result (delivered on the main looper) and the last progress values. */
    public static class Wait implements HttpCallback {
        /**
         * Volatile so that await() sees values written by whatever thread delivers the callbacks;
         * -1 means no progress has been reported yet.
         */
        public volatile HttpResult result;
        public volatile long download = -1, upload = -1;

        @Override
        public void httpResult(HttpResult r) {
            result = r;
        }

        @Override
        public void httpDownloadProcess(long process) {
            download = process;
        }

        @Override
        public void httpUploadProcess(long process) {
            upload = process;
        }

        public HttpResult await() {
            // Waits up to 20 s. Each round runs the tasks posted to the main looper, so results
            // posted there get delivered, then sleeps 10 ms so worker threads can move on. On a
            // timeout or an interrupt the loop ends and assertNotNull fails with "no callback".
            long end = System.currentTimeMillis() + 20000;
            while (result == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    break;
                }
            }
            assertNotNull("no callback", result);
            return result;
        }
    }
}
