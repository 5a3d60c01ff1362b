/*
 * Tests DataStore with one file name: a file is uploaded, then getFileInfo reports its name, size
 * and MD5, then download completes the file from a partial copy. The error test checks the codes
 * given for no login, for no uploaded file and for a stored credential with no token. fileInfo()
 * always asks for version "1.0" and blocks on a Wait.
 */
package com.velsatec.misdk.data;

import static com.velsatec.misdk.CloudTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.velsatec.misdk.http.HttpResult;
import com.velsatec.misdk.utils.Util;
import com.velsatec.stubs.cloud.CloudStoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;

/** Job 5: the legacy contacts file, file info then download (with resume). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataStoreTest {
    private static final String NAME = "com_telnovel_xcontacts_db";
    private CloudStoreServer server;
    private DataStore store;

    @Before
    public void setUp() throws Exception {
        server = server();
        registerAccountProviders();
        store = new DataStore(context());
    }

    private HttpResult fileInfo() {
        Wait wait = new Wait();
        store.getFileInfo(NAME, "1.0", wait);
        return wait.await();
    }

    @Test
    public void contactsFileInfoThenDownloadAndResume() throws Exception {
        server.addAccount("erin", "erin@example.com", "pw");
        login("erin", "pw");
        byte[] db = bytes(9000, 3);
        File local = write(new File(context().getCacheDir(), "up/" + NAME), db);
        Wait up = new Wait();
        // upload returns 0 at once and then reports 0 through the callback; both are checked.
        assertEquals(0, store.upload("1.0", local.getPath(), up));
        assertEquals(0, up.await().mErrorNo);

        HttpResult result = fileInfo();
        assertEquals(0, result.mErrorNo);
        FileInfo info = (FileInfo) result.getResultObject();
        assertEquals(NAME, info.mFileName);
        assertEquals(db.length, info.mFileSize);
        // The MD5 the server reports matches the local file's MD5, so it can be compared directly
        // with the downloaded copy.
        assertEquals(Util.toMd5(local.getPath()), info.mMD5);

        File target = new File(context().getCacheDir(), "down/" + NAME);
        target.getParentFile().mkdirs();
        // The first 4000 of 9000 bytes go into the _temp_ file named after the MD5, leaving 5000
        // bytes to fetch.
        write(new File(target.getPath() + "_temp_" + info.mMD5), Arrays.copyOf(db, 4000));
        Wait down = new Wait();
        assertEquals(0, store.download(info, target.getPath(), down));
        assertEquals(0, down.await().mErrorNo);
        assertEquals(info.mMD5, Util.toMd5(target.getPath()));
        // The last progress is 9000, the full size, even though only the remaining 5000 bytes were
        // fetched.
        assertEquals(db.length, down.download);
    }

    @Test
    public void missingFileAndTokenlessCredentialStillCallBack() {
        // Before any login, getFileInfo gives error number -8.
        assertEquals(-8, fileInfo().mErrorNo);

        server.addAccount("frank", "frank@example.com", "pw");
        login("frank", "pw");
        HttpResult missing = fileInfo();
        assertEquals(-5, missing.mErrorNo);
        // Logged in but with nothing uploaded: -5 with status 2.
        assertEquals(2, missing.getStatus());

        // a stored credential without a token: the request goes out without it and is refused
        ContentValues noToken = new ContentValues();
        noToken.putNull("token");
        Uri accounts = Uri.parse("content://com.velsatec.misdk.account.AccountProvider/accounts/1");
        // Only the token column of accounts/1 is set to null; the rest of the stored credential is
        // left in place.
        context().getContentResolver().update(accounts, noToken, null, null);
        HttpResult refused = fileInfo();
        assertEquals(-5, refused.mErrorNo);
        // Refused without a token: -5 with status 0.
        assertEquals(0, refused.getStatus());
    }
}
