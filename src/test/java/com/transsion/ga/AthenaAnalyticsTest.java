/*
 * Robolectric tests run AthenaAnalytics end to end against a local LogServer. The server's URL is
 * placed in a system property before each test and removed after it. Each test calls init, raises
 * an event through ReporterHelper or track, and then polls with waitFor. The poll ends when the
 * server has logged an upload or when the record files under files/data_recorder are gone. The
 * test then checks what arrived. A step callback collects the step numbers and details the SDK
 * reports, in lists that are safe for the callback thread to write while the test thread reads.
 */
package com.transsion.ga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;

import com.transsion.athena.data.Config;
import com.transsion.athena.data.TrackData;
import com.transsion.athena.server.LogServer;
import com.velsatec.xcloud.report.ReporterHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class AthenaAnalyticsTest {
    private LogServer server;

    @Before
    public void setUp() {
        server = LogServer.start();
        // Points the SDK at this test's own server, so each test gets a fresh server and an empty
        // upload list.
        System.setProperty(Config.SERVER_PROPERTY, server.url());
    }

    @After
    public void tearDown() {
        // Cleared before the server stops, so a later test never inherits a URL to a server that
        // is gone.
        System.clearProperty(Config.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void trackedEventIsRecordedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<Integer> steps = new CopyOnWriteArrayList<>();
        AthenaAnalytics.init(app, "cloud", 10180001, false);
        ReporterHelper reporter = ReporterHelper.getsInstance(app);
        // The callback is set after init, on the instance that ReporterHelper's events go through,
        // so steps from the OPEN event below are captured.
        AthenaAnalytics.getInstance(ReporterHelper.TID).setStepCallback((tid, step, detail) -> steps.add(step));
        reporter.reportUserEvent(ReporterHelper.UserEvent.OPEN);

        final File dir = new File(app.getFilesDir(), "data_recorder");
        // Waiting on both conditions makes sure the upload has finished and its local record file
        // has been deleted before anything is asserted.
        waitFor(() -> steps.contains(109) && dir.listFiles().length == 0);
        assertEquals(1, server.uploads().size());
        LogServer.Upload upload = server.uploads().get(0);
        assertEquals("0", upload.tid);
        assertTrue(upload.fixed);
        JSONObject record = new JSONObject(upload.records.get(0));
        assertEquals("a0094_open", record.getString("event"));
        assertEquals(Build.MODEL, record.getString("model"));
        assertEquals(0, record.getInt("tid"));
        // Only the length of scode is checked, not its value.
        assertEquals(32, record.getString("scode").length());
        assertTrue(steps.toString(), steps.contains(108));
        // The flow is also expected to have started AthenaService.
        assertEquals(AthenaService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void refusedUploadIsKeptAndSentWhenTheNetworkReturns() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> ends = new CopyOnWriteArrayList<>();
        AthenaAnalytics.init(app, "cloud", 10180001, false);
        AthenaAnalytics athena = AthenaAnalytics.getInstance(0);
        athena.setStepCallback((tid, step, detail) -> {
            if (step == 109) {
                ends.add(detail);
            }
        });
        // With uploads refused, step 109 is expected to end with the detail result:false, and the
        // record file has to stay on disk.
        server.refuseUploads(true);
        athena.track("a0094_backUp", new TrackData().add("brand", "b2"), ReporterHelper.TID);
        waitFor(() -> !ends.isEmpty());
        assertEquals("[result:false]", ends.toString());
        final File dir = new File(app.getFilesDir(), "data_recorder");
        assertEquals(1, dir.listFiles().length);

        server.refuseUploads(false);
        // The service is created before the connectivity broadcast is sent. Idling the main looper
        // then delivers the broadcast, after which the kept file is expected to upload and be
        // deleted.
        Robolectric.buildService(AthenaService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> dir.listFiles().length == 0);
        assertEquals("a0094_backUp", new JSONObject(server.uploads().get(0).records.get(0)).getString("event"));
    }

    @Test
    public void anOversizedRecordFileHoldsBackNoNewerRecord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "data_recorder");
        dir.mkdirs();
        // A pre-existing record file of 921600 zero bytes sits in the directory before init. The
        // new OPEN event must still be the first upload, and this file must not be removed.
        File full = new File(dir, "f_0-");
        Files.write(full.toPath(), new byte[921600]);
        AthenaAnalytics.init(app, "cloud", 10180001, false);
        ReporterHelper.getsInstance(app).reportUserEvent(ReporterHelper.UserEvent.OPEN);
        waitFor(() -> server.uploads().size() == 1);
        assertEquals("a0094_open", new JSONObject(server.uploads().get(0).records.get(0)).getString("event"));
        assertTrue(full.exists());
    }

    @Test
    public void largeUploadIsGzippedPastTheServerThreshold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AthenaAnalytics.init(app, "cloud", 10180001, false);
        // The server config is set before the event is reported, so it is in place by the time the
        // upload is built.
        server.pullConfig(12, 1, true);
        Map<String, String> data = new HashMap<>();
        // A 2000-character string of x's gives a body large enough to expect gzip. The length
        // check after the upload shows it came back whole once decompressed.
        data.put("note", new String(new char[2000]).replace('\0', 'x'));
        ReporterHelper.getsInstance(app).reportData("a0094_scroll", data);
        final File dir = new File(app.getFilesDir(), "data_recorder");
        waitFor(() -> !server.uploads().isEmpty() && dir.listFiles().length == 0);
        LogServer.Upload upload = server.uploads().get(0);
        assertTrue(upload.gzipped);
        assertEquals(2000, new JSONObject(upload.records.get(0)).getString("note").length());
    }

    /**
     * Polls every 50 ms for up to 15 s, then asserts the condition once more. A timeout therefore
     * fails the test instead of letting it go on to later asserts.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
