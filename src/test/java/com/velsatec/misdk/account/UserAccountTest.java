/*
 * Tests UserAccount against the CloudStoreServer. Each test adds its accounts to the server, calls
 * one asynchronous UserAccount method with a Wait, then checks the error number, the status and
 * what UserAccount stored locally. setUp calls server() first so the SDK's URL is set before
 * UserAccount exists, and registers the account providers it stores into.
 */
package com.velsatec.misdk.account;

import static com.velsatec.misdk.CloudTestSupport.*;
import static org.junit.Assert.*;

import android.app.Application;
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

/** Job 3: login and password reclaim through UserAccount against the cloud store stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserAccountTest {
    private CloudStoreServer server;
    private UserAccount account;

    @Before
    public void setUp() throws Exception {
        server = server();
        registerAccountProviders();
        account = new UserAccount(context());
    }

    @Test
    public void loginStoresTheCredentialAndProfile() throws Exception {
        // addAccount returns the server's numeric id; the credential holds it as a string, so the
        // check compares it with "" + id.
        long id = server.addAccount("alice", "alice@example.com", "secret");
        Wait wait = new Wait();
        account.login("alice", null, "secret", null, wait);
        assertEquals(0, wait.await().mErrorNo);

        UserCredential credential = account.getUserCredential();
        assertEquals("" + id, credential.mUserId);
        assertEquals("alice@example.com", credential.mEmail);
        // The token is only checked for its 32-character length; its value is not compared.
        assertEquals(32, credential.mToken.length());
        assertEquals("alice", account.getUserInfo().name);

        // the issued token is what later calls present: the avatar upload is accepted with it,
        // also when the stored profile row is gone, which the upload then writes anew
        context().getContentResolver().delete(
                Uri.parse("content://com.velsatec.misdk.account.UserProvider/user"), null, null);
        // Deleting the UserProvider row leaves the credential in place, so the upload that follows
        // still runs while getUserInfo returns null.
        assertNull(account.getUserInfo());
        File png = write(new File(context().getCacheDir(), "me.png"), bytes(300, 1));
        wait = new Wait();
        account.uploadHeadPortrait(png.getPath(), wait);
        assertEquals(0, wait.await().mErrorNo);
        // Reading headPortraitUrl here relies on the upload having written a new profile row.
        String url = account.getUserInfo().headPortraitUrl;
        File local = new File(context().getFilesDir(), "alice@example.com.jpg");
        // Removed first, so the MD5 comparison proves that getPicture1 wrote the file now and it
        // is not left from an earlier run.
        local.delete();
        wait = new Wait();
        account.getPicture1(url.replace("small", "big"), wait);
        assertEquals(0, wait.await().mErrorNo);
        assertEquals(Util.toMd5(png.getPath()), Util.toMd5(local.getPath()));
    }

    @Test
    public void loginFailuresCarryTheStatusTheScreenHandles() {
        server.addAccount("bob", "bob@example.com", "right");
        Wait wrongPassword = new Wait();
        account.login("bob", null, "wrong", null, wrongPassword);
        HttpResult result = wrongPassword.await();
        // A wrong password gives error number -5 with status 6112; an unknown name (below) gives
        // status 6110.
        assertEquals(-5, result.mErrorNo);
        assertEquals(6112, result.getStatus());

        Wait noAccount = new Wait();
        account.login("nobody", null, "x", null, noAccount);
        assertEquals(6110, noAccount.await().getStatus());
        // No credential is stored after either failed login.
        assertNull(account.getUserCredential());
    }

    @Test
    public void reclaimPasswordByNameOrEmail() {
        server.addAccount("carol", "carol@example.com", "pw");
        Wait byEmail = new Wait();
        // Email only, with the name empty; the next call gives the name only, with the email
        // empty. Both succeed with error number 0.
        account.reclaimPassword("", "carol@example.com", byEmail);
        assertEquals(0, byEmail.await().mErrorNo);

        // a name outside ASCII reaches the server as typed
        server.addAccount("李雷", "li@example.com", "pw");
        Wait byName = new Wait();
        account.reclaimPassword("李雷", "", byName);
        assertEquals(0, byName.await().mErrorNo);

        Wait unknown = new Wait();
        account.reclaimPassword("nobody", "", unknown);
        HttpResult result = unknown.await();
        assertEquals(-5, result.mErrorNo);
        // An unknown name gives error number -5 with status 20.
        assertEquals(20, result.getStatus());
    }
}
