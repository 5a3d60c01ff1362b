/*
 * Robolectric test of a native ad from load to click: it loads a slot from the local AdServer,
 * checks the fields of the returned TAdNativeInfo and the shape of the request, then binds the ad
 * to a plain layout. Binding triggers the impression tracker, a separate TAdNativeClean binder
 * fills an icon from the ad's URL, and clicking the bound layout hits the click tracker and opens
 * the landing page in TAdWebActivity. Each step waits on the server's recorded hits or on the
 * listener fields before asserting.
 */
package com.zero.iad.core.ad;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static com.zero.iad.core.AdTestSupport.waitForHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.ui.activity.TAdWebActivity;
import com.zero.iad.core.widget.TAdNativeClean;
import com.zero.iad.core.widget.TAdNativeView;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdTestSupport.NoGifDecoder.class)
public class TAdNativeTest {
    private AdServer server;

    /** Records what the SDK reports. */
    static class Events extends TAdListener {
        /**
         * Set by onAdLoaded; load polls it, along with error, to know when the load has ended.
         */
        TAdNativeInfo loaded;
        TAdError error;
        int shows;
        int clicks;

        @Override
        public void onAdLoaded(TAdNativeInfo info) {
            loaded = info;
        }

        @Override
        public void onError(TAdError e) {
            error = e;
        }

        @Override
        public void onAdShow() {
            shows++;
        }

        @Override
        public void onAdClicked() {
            clicks++;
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
     * Loads the ad with a fresh Events listener and returns it once loaded or error is set;
     * callers check error themselves.
     */
    private static Events load(TAdNative ad) {
        final Events events = new Events();
        ad.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(events).build());
        ad.loadAd();
        waitFor("native load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.loaded != null || events.error != null;
            }
        });
        return events;
    }

    @Test
    public void loadsRegistersAndClicksANativeAd() {
        TAdNative ad = new TAdNative(app(), "62106310652");
        Events events = load(ad);

        TAdNativeInfo info = events.loaded;
        assertEquals(null, events.error);
        // Passing the title as the message shows the actual title if the prefix check fails.
        assertTrue(info.getTitle(), info.getTitle().startsWith("Ad 62106310652"));
        assertEquals("Description 2 of ad 62106310652", info.getDescription());
        assertTrue(info.getIcon().getIconUrl().endsWith("/img/64x64.png"));
        assertTrue(info.getImage().getUrl().endsWith("/img/320x180.png"));
        // the request asked for a native ad with six assets numbered from 1
        JsonObject imp = server.adRequests().get(0).getAsJsonArray("imp").get(0).getAsJsonObject();
        assertEquals(4, imp.getAsJsonObject("ext").get("ad_type").getAsInt());
        JsonArray assets = imp.getAsJsonObject("native").getAsJsonArray("assets");
        assertEquals(6, assets.size());
        // The first asset's id is 1; JsonUtilTest shows that response assets are matched back to
        // the request by these ids.
        assertEquals(1, assets.get(0).getAsJsonObject().get("id").getAsInt());

        LinearLayout layout = new LinearLayout(app());
        layout.addView(new TextView(app()));
        TAdNativeView nativeView = new TAdNativeView(app());
        // The ad is both added to a TAdNativeView and registered on the layout; the impression is
        // then awaited from the tracker.
        nativeView.addNativeAdView(layout, info, ad);
        ad.registerView(layout, info);
        waitForHits(server, "/track/imp?sid=62106310652", 1);
        assertEquals(1, events.shows);
        // the {TS}=ts placeholder of the tracker carries the time of the impression
        assertTrue(server.hits().toString(), server.hits().toString().matches(".*t=\\{TS\\}=\\d{13}.*"));

        // the UI library's binder fills the icon from the ad's URL
        TAdNativeClean clean = new TAdNativeClean(app());
        clean.addNativeAdView(new LinearLayout(app()), info);
        final GifImageView icon = new GifImageView(app());
        clean.filLIcon(icon, info);
        waitFor("icon", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return icon.getDrawable() != null;
            }
        });
        // 64 matches the 64x64 icon image the ad points to.
        assertEquals(64, icon.getDrawable().getIntrinsicWidth());

        // The click goes to the layout the ad was registered on, not to the TAdNativeView wrapper.
        layout.performClick();
        waitForHits(server, "/track/click?sid=62106310652", 1);
        assertEquals(1, events.clicks);
        // The landing opens inside TAdWebActivity with the page passed in the url extra.
        Intent landing = shadowOf(app()).getNextStartedActivity();
        assertEquals(TAdWebActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.getStringExtra("url").endsWith("/landing/62106310652"));
    }
}
