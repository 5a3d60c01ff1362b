/*
 * Robolectric test of the interstitial flow: load from the local AdServer, show, which starts
 * TAdActivity, let the activity display the creative, then close it. The started intent is taken
 * from the shadow application and driven by an ActivityController, so the activity lifecycle runs
 * inside the test. A second interstitial on the same slot is loaded alongside to check that
 * closing one leaves the other's listener alone.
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
import android.content.Intent;

import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdTestSupport.NoGifDecoder.class)
public class TAdInterstitialTest {
    private AdServer server;

    /**
     * The same counting listener as in the banner tests, without the start-source field.
     */
    static class Events extends TAdListener {
        int loaded;
        int shows;
        int closed;
        TAdError error;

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

    @Test
    public void loadsAndShowsAnInterstitialInTAdActivity() {
        TAdInterstitial ad = new TAdInterstitial(app(), "62106310653");
        final Events events = new Events();
        ad.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(events).showByApk(true).build());
        ad.loadAd();
        // Ends on load or error, so a failure is reported by the assert that follows rather than
        // by waiting out the poll.
        waitFor("interstitial load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.loaded > 0 || events.error != null;
            }
        });
        assertEquals(null, events.error);
        // isLoaded must agree with the onAdLoaded callback before show is called.
        assertTrue(ad.isLoaded());
        // ad_type 2 is what the interstitial puts into imp[0].ext of its first request.
        assertEquals(2, server.adRequests().get(0).getAsJsonArray("imp").get(0).getAsJsonObject()
                .getAsJsonObject("ext").get("ad_type").getAsInt());
        // a second interstitial, loaded meanwhile, is not closed with the first
        TAdInterstitial other = new TAdInterstitial(app(), "62106310653");
        final Events otherEvents = new Events();
        other.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(otherEvents).showByApk(true).build());
        other.loadAd();
        waitFor("second load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return otherEvents.loaded > 0 || otherEvents.error != null;
            }
        });

        // show starts TAdActivity; the intent it used is read from the shadow application's queue
        // of started activities.
        ad.show();
        Intent shown = shadowOf(app()).getNextStartedActivity();
        assertEquals(TAdActivity.class.getName(), shown.getComponent().getClassName());

        // setup runs create, start and resume with the captured intent, as a launch would.
        ActivityController<TAdActivity> controller = Robolectric.buildActivity(TAdActivity.class, shown).setup();
        final GifImageView image = controller.get().findViewById(R.id.interstitial_img);
        // The creative appears only after a wait, so the test polls for a drawable rather than
        // checking at once.
        waitFor("creative shown", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        // The slot's impression tracker must be hit once, and onAdShow counted once, after the
        // creative appears.
        waitForHits(server, "/track/imp?sid=62106310653", 1);
        assertEquals(1, events.shows);

        controller.get().onClickClose(controller.get().findViewById(R.id.interstitial_imageview));
        // Runs tasks queued on the main looper, so callbacks posted by the close are delivered
        // before the counts are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, events.closed);
        // Both ads share slot 62106310653, so the close has to be told apart by ad, not by slot.
        assertEquals(0, otherEvents.closed);
        // Closing finishes the activity.
        assertTrue(controller.get().isFinishing());
        assertNotNull(image);
    }
}
