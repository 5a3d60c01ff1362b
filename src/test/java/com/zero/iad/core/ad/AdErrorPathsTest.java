/*
 * Starts the ad server through AdTestSupport before each test and stops it after. load builds a
 * TAdNative for a slot with an Events listener and a schedule time, then runs the main looper
 * until a load, an error or a timeout is seen. Each test first sets per-slot behaviour on the
 * server (no fill, a third-party source, or none) and then checks which callback arrived and with
 * what content.
 */
package com.zero.iad.core.ad;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdErrorPathsTest {
    private AdServer server;

    /**
     * Holds the last loaded info and the last error, and counts timeouts; the test thread reads
     * these fields after waitFor.
     */
    static class Events extends TAdListener {
        TAdNativeInfo loaded;
        TAdError error;
        int timeouts;

        @Override
        public void onAdLoaded(TAdNativeInfo info) {
            loaded = info;
        }

        @Override
        public void onError(TAdError e) {
            error = e;
        }

        @Override
        public void onTimeOut() {
            timeouts++;
        }
    }

    @Before
    public void setUp() {
        server = AdTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Events load(String slot, int timeoutMs) {
        final Events events = new Events();
        TAdNative ad = new TAdNative(app(), slot);
        // The schedule time is the load timeout in milliseconds. The error tests pass 60000 so
        // that the server's answer comes first, and 0 makes the timeout fire first.
        ad.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(events).setScheduleTime(timeoutMs).build());
        ad.loadAd();
        // waitFor fails after 15 s if none of the three callbacks has fired.
        waitFor("native result", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.loaded != null || events.error != null || events.timeouts > 0;
            }
        });
        return events;
    }

    @Test
    public void noBidReachesTheCallerWithTheServersReason() {
        server.slot("62106310662").noFill = true;
        TAdError error = load("62106310662", 60000).error;
        // The code 2 and the message text come from the server's answer for a slot marked noFill.
        assertEquals(2, error.getErrorCode());
        assertEquals("no ad for slot 62106310662", error.getErrorMessage());
    }

    @Test
    public void thirdPartyNetworksWithoutFillReportNoFill() {
        // The first case gives one placement id; the second gives two, separated by a comma.
        server.slot("62106310663").source = JsonUtil.SOURCE_FAN;
        server.slot("62106310663").thirdPartyIds = "fb_placement";
        assertEquals(TAdError.NO_FILL_ERROR_CODE, load("62106310663", 60000).error.getErrorCode());

        server.slot("62106310664").source = JsonUtil.SOURCE_ADMOB;
        server.slot("62106310664").thirdPartyIds = "admob_a,admob_b";
        assertEquals(TAdError.NO_FILL_ERROR_CODE, load("62106310664", 60000).error.getErrorCode());
    }

    @Test
    public void aLoadThatTimesOutReportsNothingAfterTheTimeout() throws InterruptedException {
        // A schedule time of 0 makes the timeout fire before any answer can arrive.
        final Events events = load("62106310665", 0);
        assertEquals(1, events.timeouts);
        // the timeout is tracked, and the server's answer that comes after it is dropped
        AdTestSupport.waitForHits(server, "/tad/e2/track", 1);
        // The tracked body records the timeout value "0".
        assertTrue(server.trackBodies().toString().contains("\"timeout\":\"0\""));
        // Waits until the ad request itself has reached the server, then pauses 300 ms and idles
        // the looper so that a late answer would be delivered. Neither loaded nor error may be set
        // by it.
        AdTestSupport.waitForHits(server, "/tad/v2", 1);
        Thread.sleep(300);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(events.loaded);
        assertNull(events.error);
    }
}
