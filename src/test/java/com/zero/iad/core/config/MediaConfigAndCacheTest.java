/*
 * Robolectric tests of the media config fetched alongside native ad loads and of the offline
 * answer cache, checked through the prefs AdSpUtil holds and the hits the local AdServer counts.
 * Each test sets the server's behaviour first and makes one load that fetches the config. It waits
 * until the stored prefs show that config, then makes a second load whose outcome depends on what
 * was stored: a cached answer, an ad_flag block or a sensitive-keyword filter.
 */
package com.zero.iad.core.config;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static com.zero.iad.core.AdTestSupport.waitForHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.TAdError;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.utils.AdSpUtil;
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
public class MediaConfigAndCacheTest {
    private AdServer server;

    static class Events extends TAdListener {
        String startedFrom;
        TAdNativeInfo loaded;
        TAdError error;

        @Override
        public void onStartLoad(String from) {
            startedFrom = from;
        }

        @Override
        public void onAdLoaded(TAdNativeInfo info) {
            loaded = info;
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
     * Makes a new TAdNative for the slot on each call, so two loads never share an ad object.
     */
    private static Events load(String slot) {
        final Events events = new Events();
        TAdNative ad = new TAdNative(app(), slot);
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
    public void mediaConfigIsFetchedOnceAndAnOfflineBidIsServedFromTheCache() {
        // Gives the slot's bid an offline value of 30, which lets the answer be kept and reused by
        // the second load.
        server.slot("62106310658").offline = 30;
        Events first = load("62106310658");
        // "2" is the start source of a load that goes to the network.
        assertEquals("2", first.startedFrom);
        // The config is stored in the background, so the test polls for its last-fetch time.
        waitFor("media config stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdSpUtil.getPrefs().getLong("config_last_time", 0) > 0;
            }
        });
        assertEquals(server.hits().toString(), 1, server.count("/index.php?r=media-config/indexv1&mediav=3.2.21&mediaid=001"));
        assertEquals(1, AdSpUtil.getPrefs().getInt("self", 0));
        assertEquals(60, AdSpUtil.getPrefs().getLong("config_update_time", 0));
        // Right after the fetch the config counts as current, which is why the second load fetches
        // nothing more.
        assertFalse(MediaControl.isConfigExpired());

        Events second = load("62106310658");
        // The second load starts from the cache and returns the same title without a new ad
        // request.
        assertEquals("1", second.startedFrom);
        assertEquals(first.loaded.getTitle(), second.loaded.getTitle());
        assertEquals(1, server.adRequests().size());
        waitForHits(server, "/track/cache?sid=62106310658", 1);
        // The cache tracker hit carries cache_num=1.
        assertTrue(server.hits().toString(), server.hits().toString().contains("cache_num=1"));
        // Still one config fetch after two loads.
        assertEquals(1, server.count("/index.php"));
    }

    @Test
    public void adFlagTwoStopsEveryLaterLoad() {
        server.setAdFlag(2);
        load("62106310659");
        waitFor("media config stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdSpUtil.getPrefs().getInt("ad_flag", 1) == 2;
            }
        });
        Events blocked = load("62106310659");
        // With ad_flag 2 stored, the load fails with no fill and never reaches the ad server, as
        // the request count of 1 shows.
        assertEquals(TAdError.ADMEDIA_NO_FILL_CODE, blocked.error.getErrorCode());
        assertEquals(1, server.adRequests().size());
    }

    @Test
    public void sensitiveKeywordsFilterASelfAd() {
        // Three comma-separated entries: a plain word, a blank one, and the title prefix of slot
        // 62106310660's ad.
        server.setKeywords("casino, , Ad 62106310660");
        // A different slot is loaded first, so the keywords are stored before the filtered slot is
        // requested.
        load("62106310661");
        waitFor("keywords stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdSpUtil.getPrefs().getString("keywords", "").length() > 0;
            }
        });
        assertEquals(TAdError.SENSITIVE_ERROR_CODE, load("62106310660").error.getErrorCode());
        // Matching ignores case: "casino" matches "CASINO".
        assertTrue(MediaControl.isSensitiveContent("Big CASINO night"));
        // A blank entry between the commas matches nothing.
        assertFalse(MediaControl.isSensitiveContent("Quiet evening"));
    }
}
