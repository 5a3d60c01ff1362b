/*
 * Robolectric tests that load a banner and a full-screen entire view from the local AdServer, then
 * check the request the server recorded, the views the SDK added and the impression tracker hits.
 * Each test passes an Events listener through TAdRequest, calls loadAd, and blocks in waitLoaded
 * until a callback arrives. impExt then reads what the ad request carried. The entire-view test
 * also moves the main looper past the countdown and makes a second load to see the stored answer
 * used.
 */
package com.zero.iad.core.ad;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static com.zero.iad.core.AdTestSupport.waitForHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.widget.CountTimeView;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdTestSupport.NoGifDecoder.class)
public class BannerAndEntireViewTest {
    /**
     * Started fresh in setUp and stopped in tearDown, so requests and hits counted in one test
     * never carry into the next.
     */
    private AdServer server;

    /**
     * Counts listener callbacks for the polling in waitLoaded to read; error keeps only the last
     * error reported.
     */
    static class Events extends TAdListener {
        int loaded;
        int shows;
        int closed;
        String startedFrom;
        TAdError error;

        @Override
        public void onStartLoad(String from) {
            startedFrom = from;
        }

        @Override
        public void onAdLoaded() {
            loaded++;
        }

        @Override
        public void onAdShow() {
            shows++;
        }

        @Override
        public void onAdClosed() {
            closed++;
        }

        @Override
        public void onError(TAdError e) {
            error = e;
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

    /**
     * Stops waiting on either a load or an error, so a failed load ends the wait early and the
     * assert below reports that error instead of waiting for a load that never comes.
     */
    private static void waitLoaded(final Events events) {
        waitFor("load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.loaded > 0 || events.error != null;
            }
        });
        assertEquals(null, events.error);
    }

    /**
     * Returns imp[0].ext of the request-th ad request the server recorded, counting from 0; an
     * index past the recorded requests throws and fails the test.
     */
    private JsonObject impExt(int request) {
        return server.adRequests().get(request).getAsJsonArray("imp").get(0).getAsJsonObject().getAsJsonObject("ext");
    }

    @Test
    public void bannerLoadsAndShowsItsImage() {
        TAdBannerView banner = new TAdBannerView(app(), "62106310654", 0);
        Events events = new Events();
        banner.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(events).build());
        banner.loadAd();
        waitLoaded(events);

        // ad_type 1 marks the banner request; the entire view below sends 5, and the other tests
        // here see 2 for interstitials and 4 for native.
        assertEquals(1, impExt(0).get("ad_type").getAsInt());
        GifImageView image = (GifImageView) banner.getChildAt(0);
        assertNotNull(image.getDrawable());
        assertEquals(View.VISIBLE, banner.getVisibility());
        waitForHits(server, "/track/imp?sid=62106310654", 1);
        assertEquals(1, events.shows);
    }

    @Test
    public void entireViewShowsTheAdWithCountdownAndClosesWhenItEnds() {
        TAdEntireView entire = new TAdEntireView(app());
        entire.setPlacementId("62106310655");
        // The width and height set here come back as adw 720 and adh 1280 in the request ext.
        entire.setAdWandAdH(720, 1280);
        // A one-second countdown, which the two-second idle further down runs past.
        entire.setShowSecondsTime(1);
        Events events = new Events();
        entire.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(events).build());
        entire.loadAd();
        waitLoaded(events);

        JsonObject ext = impExt(0);
        assertEquals(5, ext.get("ad_type").getAsInt());
        assertEquals(720, ext.get("adw").getAsInt());
        assertEquals(1280, ext.get("adh").getAsInt());
        assertTrue(((GifImageView) entire.getChildAt(0)).getDrawable() != null);
        CountTimeView countdown = (CountTimeView) entire.getChildAt(1);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        assertEquals(1, events.shows);
        waitForHits(server, "/track/imp?sid=62106310655", 1);

        // Advances the paused main looper by two seconds, running the one-second countdown to its
        // end so the view closes and reports onAdClosed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, events.closed);

        // the next full-screen load shows the stored answer at once and refreshes it behind
        TAdEntireView next = new TAdEntireView(app(), "62106310655", 720, 1280);
        Events again = new Events();
        next.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(again).build());
        next.loadAd();
        waitLoaded(again);
        // The first network load reports "2" as its start in MediaConfigAndCacheTest; "1" is what
        // a load answered from the stored answer reports.
        assertEquals("1", again.startedFrom);
        // Two ad requests in all: the first load and the refresh behind the stored answer.
        AdTestSupport.waitForHits(server, "/tad/v2", 2);
    }
}
