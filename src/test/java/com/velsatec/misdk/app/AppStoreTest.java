/*
 * Tests AppStore through GetApkInfo and DownloadApk: a published app is checked for a newer
 * version, and the AppInfo that comes back supplies the id, URL and MD5 for the download. check()
 * and download() wrap the two listener types in a Wait so each call blocks until its result
 * arrives. Each test publishes its own package, with its own version code and content, on the
 * shared CloudStoreServer.
 */
package com.velsatec.misdk.app;

import static com.velsatec.misdk.CloudTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.stubs.cloud.CloudStoreServer;
import com.velsatec.xcloud.model.DownloadApk;
import com.velsatec.xcloud.model.GetApkInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** Job 4: version check and APK download, as the version screen joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppStoreTest {
    private CloudStoreServer server;
    private AppStore store;

    @Before
    public void setUp() throws Exception {
        server = server();
        registerAccountProviders();
        store = new AppStore(context());
    }

    private HttpResult check(String versionCode, String packageName) {
        GetApkInfo info = new GetApkInfo(store);
        Wait wait = new Wait();
        // Only the result is forwarded; GetApkInfo progress is not recorded.
        info.setGetApkInfoListener(wait::httpResult);
        info.getApkInfo(versionCode, packageName);
        return wait.await();
    }

    private Wait download(AppInfo ai, File target) {
        Wait wait = new Wait();
        DownloadApk da = new DownloadApk(store);
        da.setDownloadFileListener(new DownloadApk.DownloadApkListener() {
            public void onDownloadResult(HttpResult result) {
                wait.httpResult(result);
            }

            public void onDownloadProcess(long process) {
                wait.httpDownloadProcess(process);
            }
        });
        // The MD5 is passed along with the target path; the resume test below relies on a partial
        // file named after it.
        da.downloadApk(ai.mAppid + "", ai.mPackageUrl, target.getPath(), ai.mMD5);
        // The returned result is ignored here; the Wait keeps both it and the last download
        // progress for the caller to check.
        wait.await();
        return wait;
    }

    @Test
    public void newerVersionIsOfferedAndItsApkDownloads() throws Exception {
        server.addAccount("dave", "dave@example.com", "pw");
        // Signing in first means there is a user for the server to log the download against.
        login("dave", "pw");
        byte[] apk = bytes(20000, 7);
        int appId = server.publishApp("com.velsatec.xcloud", 200, "2.0", "faster backups", apk);

        // Installed version 100 is below the published 200, so an update is offered; checking 3
        // against a published 3 (see the last test) gives -5 with status 2.
        HttpResult result = check("100", "com.velsatec.xcloud");
        assertEquals(0, result.mErrorNo);
        AppInfo ai = (AppInfo) result.getResultObject();
        assertEquals("200", ai.mVersionCode);
        assertEquals("2.0", ai.mVersionName);
        assertEquals(apk.length, ai.mPackageSize);
        assertEquals("faster backups", ai.multiDescription);

        File target = new File(context().getCacheDir(), "xcloud.apk");
        Wait wait = download(ai, target);
        assertEquals(0, wait.result.mErrorNo);
        assertEquals(ai.mMD5, Util.toMd5(target.getPath()));
        // The last progress value is the full byte count, 20000 here, not a percentage.
        assertEquals(apk.length, wait.download);
        // the download is logged for the signed-in user
        long end = System.currentTimeMillis() + 5000;
        while (server.downloadCount(appId) == 0 && System.currentTimeMillis() < end) Thread.sleep(20);
        // The preceding loop polls for up to 5 s because the count may be recorded after the
        // result callback has fired; exactly one download is expected.
        assertEquals(1, server.downloadCount(appId));
    }

    @Test
    public void partialApkResumesFromItsLength() throws Exception {
        byte[] apk = bytes(30000, 9);
        server.publishApp("com.example.resume", 5, "5.0", "r", apk);
        AppInfo ai = (AppInfo) check("4", "com.example.resume").getResultObject();
        File target = new File(context().getCacheDir(), "resume.apk");
        // A partial file named target + "_temp_" + MD5 holds the first 12345 of 30000 bytes; the
        // test expects the download to finish with a matching MD5 and the partial file to be gone.
        write(new File(target.getPath() + "_temp_" + ai.mMD5), Arrays.copyOf(apk, 12345));

        Wait wait = download(ai, target);
        assertEquals(0, wait.result.mErrorNo);
        assertEquals(ai.mMD5, Util.toMd5(target.getPath()));
        assertFalse(new File(target.getPath() + "_temp_" + ai.mMD5).exists());
    }

    @Test
    public void currentVersionGetsStatusTwo() {
        server.publishApp("com.example.same", 3, "3.0", "s", bytes(10, 1));
        HttpResult result = check("3", "com.example.same");
        assertEquals(-5, result.mErrorNo);
        assertEquals(2, result.getStatus());
    }
}
