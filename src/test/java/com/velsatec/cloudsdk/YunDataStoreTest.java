/*
 * Runs YunDataStore against a cloud storage server obtained from CloudTestSupport. Sign-in is
 * faked by putting a proxy of the account service into TUDC's private service field. Each call
 * returns 0 when accepted and delivers its HttpResult to a Wait, whose await hands it back. The
 * first test uploads a module backup, reads its metadata through getCloudInfo, and downloads it
 * again, resuming from a partial temp file. The second checks that a refused token, or no token at
 * all, ends in error -10 through the callback.
 */
package com.velsatec.cloudsdk;

import static com.velsatec.misdk.CloudTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;

import com.transsion.tudcui.TUDC;
import com.transsion.tudcui.ext.ITudcStub;
import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.stubs.cloud.CloudStoreServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Map;

/** Jobs 1 and 2: upload a module's backup, read the cloud info, download it (and resume). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class YunDataStoreTest {
    private CloudStoreServer server;
    private YunDataStore store;

    @Before
    public void setUp() throws Exception {
        server = server();
        store = new YunDataStore(context());
    }

    @After
    public void tearDown() throws Exception {
        // Clears the faked service so the next test starts signed out.
        signIn(0, null);
    }

    /** The credential the app reads from the TUDC facade (its bound account service). */
    private void signIn(long openId, String token) throws Exception {
        // The field is private and static, so it is set through reflection on a null instance.
        Field service = TUDC.class.getDeclaredField("service");
        service.setAccessible(true);
        // A null token removes the service. Otherwise the proxy answers getToken and getOpenId,
        // with the open id boxed as a Long, and returns null for any other method.
        service.set(null, token == null ? null : Proxy.newProxyInstance(
                ITudcStub.class.getClassLoader(), new Class<?>[]{ITudcStub.class},
                (proxy, method, args) -> method.getName().equals("getToken") ? token
                        : method.getName().equals("getOpenId") ? (Object) openId : null));
    }

    @SuppressWarnings("unchecked")
    private Map<String, CloudInfo> cloudInfo() {
        Wait wait = new Wait();
        // 0 means the request was accepted; the result itself arrives later through the Wait.
        assertEquals(0, store.getCloudInfo(wait));
        HttpResult result = wait.await();
        assertEquals(0, result.mErrorNo);
        // The result maps each module name to its cloud entry.
        return (Map<String, CloudInfo>) result.getResultObject();
    }

    @Test
    public void uploadThenCloudInfoThenDownloadWithResume() throws Exception {
        signIn(501, "tok-501");
        // The server accepts only tokens that are registered for an open id.
        server.acceptToken("501", "tok-501");
        byte[] db = bytes(50000, 5);
        File backup = write(new File(context().getCacheDir(), "cloudbackup/message"), db);
        Wait up = new Wait();
        assertEquals(0, store.upload("message", backup.getPath(), 12, up));
        assertEquals(0, up.await().mErrorNo);
        assertTrue(up.upload > db.length);

        CloudInfo info = cloudInfo().get("message");
        assertEquals(12, info.getCount());
        assertEquals(db.length, info.getSize());
        // The stored MD5 must match the one computed from the local backup file.
        assertEquals(Util.toMd5(backup.getPath()), info.getMd5());
        assertTrue(Long.parseLong(info.getUpdateTime()) > 0);

        File restore = new File(context().getCacheDir(), "restore/message");
        restore.getParentFile().mkdirs();
        // A partial file named path + "_temp_" + md5 holds the first 20000 bytes, so the download
        // resumes from it. The final file must still match the MD5, and the reported download
        // count must be the full 50000 bytes.
        write(new File(restore.getPath() + "_temp_" + info.getMd5()), Arrays.copyOf(db, 20000));
        Wait down = new Wait();
        assertEquals(0, store.fileDownload("message", info.getMd5(), restore.getPath(), down));
        assertEquals(0, down.await().mErrorNo);
        assertEquals(info.getMd5(), Util.toMd5(restore.getPath()));
        assertEquals(db.length, down.download);

        Wait stale = new Wait();
        // An MD5 the server has no file for ends in error -10.
        store.fileDownload("message", "0123456789abcdef0123456789abcdef", restore.getPath() + "2", stale);
        assertEquals(-10, stale.await().mErrorNo);
    }

    @Test
    public void unknownOrMissingTokenIsRefusedAndEveryCallCallsBack() throws Exception {
        signIn(502, "forged");
        Wait forged = new Wait();
        store.getCloudInfo(forged);
        assertEquals(-10, forged.await().mErrorNo);

        // TUDC not bound: no token; each request still ends in a callback
        signIn(0, null);
        // Repeated twice to show that each unauthenticated request still ends in its own callback.
        for (int i = 0; i < 2; i++) {
            Wait none = new Wait();
            store.getCloudInfo(none);
            assertEquals(-10, none.await().mErrorNo);
        }
    }
}
