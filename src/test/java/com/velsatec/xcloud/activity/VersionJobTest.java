/*
 * Runs the update flow against a stub store server of its own that publishes a newer build of the
 * app. The test puts that server in place of the one the support class set up, signs in, and
 * confirms the new-version dialog on the main screen. It then opens the version screen from the
 * intent that follows, starts the download and checks that an APK view intent is handed off. The
 * teardown stops the test's server and points the server URL setting back at the saved one, so
 * later tests reach the usual stub again.
 */
package com.velsatec.xcloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.velsatec.misdk.utils.Configuration;
import com.velsatec.stubs.cloud.CloudStoreServer;
import com.velsatec.xcloud.AppTestSupport;
import com.velsatec.xcloud.R;
import com.velsatec.xcloud.datatransfer.utils.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: a newer version on the update server is found, downloaded and handed to the installer. */
@RunWith(RobolectricTestRunner.class)
public class VersionJobTest extends AppTestSupport {
    /**
     * Set at the start of the test to the server the support class had running, so the teardown
     * can restore it.
     */
    private CloudStoreServer usual;

    @After
    public void usualServer() {
        cloud.stop();
        cloud = usual;
        System.setProperty(Configuration.SERVER_URL_SETTING, cloud.url());
    }

    @Test
    public void mainScreenFindsTheNewVersionAndTheVersionScreenDownloadsAndInstallsIt() throws Exception {
        // a server of its own, with a newer version of the app published
        usual = cloud;
        cloud = CloudStoreServer.start();
        System.setProperty(Configuration.SERVER_URL_SETTING, cloud.url());
        cloud.publishApp(app.getPackageName(), 110, "1.9.1.0", "fixes", new byte[300000]);
        Activity main = signIn();
        // confirm() reads the dialog, so this waits until the latest dialog is showing and its
        // message view exists.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.content_message) != null);
        assertEquals(app.getString(R.string.find_new_version), confirm());
        Intent intent = next();
        // The dialog's confirmation leads to an intent with the auto-check action, which open()
        // turns into the version screen.
        assertEquals(Utils.AUTO_CHECK_ACTION, intent.getAction());
        Activity version = open(intent);
        assertEquals("XCloud V1.9.1.0", ((TextView) version.findViewById(R.id.latest_version_name)).getText().toString());
        Button check = version.findViewById(R.id.btn_check);
        assertEquals(app.getString(R.string.download), check.getText().toString());

        // A second dialog follows the click and has to be confirmed before the button switches to
        // its cancel label.
        check.performClick();
        confirm();
        assertEquals(app.getString(R.string.cancel_download), check.getText().toString());
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Once the install intent is sent, the version screen finishes.
        assertTrue(version.isFinishing());
    }
}
