/*
 * Drives the native and interstitial ad pools against a local ad server that is started before
 * each test and stopped after it. In the native test three slots are requested in one pool, the
 * Facebook and AdMob slots are set not to fill, and the callback collects what gets delivered. The
 * test then checks that the delivered ad is the self-served one and that each slot reached the
 * server. In the interstitial test the delivered ad is not shown on its own, and calling show() on
 * it starts the ad activity.
 */
package com.velsatec.xcloud.ad;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.core.utils.JsonUtil;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdTestSupport.NoGifDecoder.class)
public class AdPoolTest {
    /**
     * A fresh stub per test, so the hit counts checked below start from zero.
     */
    private AdServer server;

    @Before
    public void setUp() {
        server = AdTestSupport.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void nativePoolDeliversTheAdThatLoaded() {
        // as TransferListActivity asks: one slot per network, the Facebook and AdMob ones do not fill
        server.slot("62106310652").source = JsonUtil.SOURCE_FAN;
        server.slot("62106310653").source = JsonUtil.SOURCE_ADMOB;
        NativeAdPool pool = new NativeAdPool(app());
        pool.requestAd("62106310652", ADType.FB_AD);
        pool.requestAd("62106310653", ADType.AD_MOB_AD);
        pool.requestAd("62106310654", ADType.SELF_AD);
        final List<AdEntity.NativeAdEntity> delivered = new ArrayList<>();
        // Ads reach the test only through this callback, and it may run off the test's own flow,
        // so the list is polled below instead of being read at once.
        pool.loadAd(new AdLoadCallback<AdEntity.NativeAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.NativeAdEntity ad) {
                delivered.add(ad);
            }
        }, 100);
        // Runs what was posted to the main looper during the 100 ms that was also passed to
        // loadAd, before polling for a delivery.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor("native ad delivered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !delivered.isEmpty();
            }
        });
        AdEntity.NativeAdEntity ad = delivered.get(0);
        // Only the self slot fills, so the first delivery must carry that slot's title, and its
        // native object must already be loaded.
        assertTrue(ad.tAdNativeInfo.getTitle().startsWith("Ad 62106310654"));
        assertTrue(ad.tAdNative.isAdLoaded());
        // Three hits on the ad endpoint, one for each requested slot, including the two that did
        // not fill.
        AdTestSupport.waitForHits(server, "/tad/v2", 3);
        pool.destroy();
    }

    @Test
    public void interstitialPoolDeliversALoadedInterstitialThatShows() {
        InterstitialAdPool pool = new InterstitialAdPool(app());
        pool.requestAd("62106310666", ADType.SELF_AD);
        final List<AdEntity.InterstitialAdEntity> delivered = new ArrayList<>();
        pool.loadAd(new AdLoadCallback<AdEntity.InterstitialAdEntity>() {
            @Override
            public void onAdLoad(AdEntity.InterstitialAdEntity ad) {
                delivered.add(ad);
            }
        }, 0);
        waitFor("interstitial delivered", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !delivered.isEmpty();
            }
        });
        // loaded but not shown by itself (showByApk): the app shows it
        assertEquals(null, shadowOf(app()).getNextStartedActivity());
        delivered.get(0).tAdInterstitial.show();
        // show() is what starts TAdActivity; before it, no activity had been started.
        assertEquals(TAdActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        pool.destroy();
    }
}
