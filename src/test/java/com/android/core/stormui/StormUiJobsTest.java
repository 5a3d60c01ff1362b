/*
 * Drives the ad UI library end to end under Robolectric against a local ad server and a local
 * report server. Each test sends intents to UiActivity, which starts UiService, or to
 * CacheActivity, which starts CacheService. The loaded ad then appears as a started activity or as
 * a window. The tests wait for it, click its views and compare the sorted event types the report
 * server received. One UiService controller serves all commands of a test, so earlier commands can
 * affect later ones.
 */
package com.android.core.stormui;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.core.stormui.activity.WelcomeActivity;
import com.android.core.stormui.data.IntentData;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType1;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType2;
import com.android.core.stormui.native_ad.activity.dialog.CommonDialogType3;
import com.android.core.stormui.native_ad.activity.upward.CommonUpwardActivityAdShow;
import com.android.core.stormui.report.StormxHttp;
import com.android.core.stormui.server.StormxServer;
import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.ad.TAdBannerView;
import com.zero.iad.core.ad.TAdEntireView;
import com.zero.iad.core.ui.activity.TAdActivity;
import com.zero.iad.core.widget.CountTimeView;
import com.zero.iad.host.AdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import pl.droidsonroids.gif.GifImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/** The ad UI library's jobs, started as its host starts them: an intent to UiActivity or CacheActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = AdTestSupport.NoGifDecoder.class)
public class StormUiJobsTest {
    private AdServer ads;
    private StormxServer reports;
    /**
     * Created on the first command of a test and reused for later ones; each test starts with it
     * null.
     */
    private ServiceController<UiService> service;

    /**
     * The report server's URL goes into the StormxHttp system property, so the library's events
     * are sent to this local server.
     */
    @Before
    public void setUp() {
        ads = AdTestSupport.start();
        reports = StormxServer.start();
        System.setProperty(StormxHttp.SERVER_PROPERTY, reports.url());
    }

    /**
     * The property is cleared before the servers stop, so no later test is pointed at a stopped
     * server.
     */
    @After
    public void tearDown() {
        System.clearProperty(StormxHttp.SERVER_PROPERTY);
        reports.stop();
        ads.stop();
    }

    /** Sends a command through UiActivity to the running UiService. */
    private void command(String type, String placement, int showMode) {
        // The deep-link test calls mode 1 the activity mode; mode 2 is used for windows, the
        // interstitial and the splash.
        command(new Intent().putExtra(IntentData.STYLE_TYPE, type).putExtra("custom", placement)
                .putExtra(IntentData.AD_FLAG, showMode));
    }

    private void command(Intent intent) {
        // Creating UiActivity is what starts the service; the next started service must be
        // UiService before it is run.
        Robolectric.buildActivity(UiActivity.class, intent.setClass(app(), UiActivity.class)).create();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(UiService.class.getName(), started.getComponent().getClassName());
        // Only the first command creates the service, so state it keeps between commands survives
        // across the test.
        if (service == null) {
            service = Robolectric.buildService(UiService.class, started).create();
        }
        service.withIntent(started).startCommand(0, 1);
    }

    /** Waits for the activity the loaded ad starts, and creates it. */
    private static <T extends Activity> ActivityController<T> started(final Class<T> type) {
        final ShadowApplication shadow = shadowOf(app());
        final Intent[] next = new Intent[1];
        // Ads load asynchronously, so the next started activity is polled until one appears
        // instead of being read once.
        waitFor(type.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadow.getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        // setup drives the activity up to a resumed, visible state, so its views exist.
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** The overlay windows the library has added, waiting until there are count of them. */
    private static List<View> windows(final int count) {
        final ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // With count 0 the wait passes at once, so windows(0) returns the current list without
        // waiting for windows to go away.
        waitFor(count + " windows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return wm.getViews().size() >= count;
            }
        });
        return wm.getViews();
    }

    /** The types of the first count events that reached the report server, sorted (they are sent apart). */
    private List<String> types(int count) throws Exception {
        List<String> types = new ArrayList<>();
        for (String report : reports.reports(count, 10000)) {
            types.add(new JSONObject(report).getString("type"));
        }
        // Sorting makes the comparison independent of the order in which reports arrive.
        Collections.sort(types);
        return types;
    }

    @Test
    public void nativeAdShowsAsDialogAndUpwardActivityAndReportsClose() throws Exception {
        command("9011", "62106310661", 1);
        ActivityController<CommonDialogType1> dialog = started(CommonDialogType1.class);
        TextView title = dialog.get().findViewById(R.id.common_dialog_type1_title);
        // The title must begin with "Ad " and this command's placement id, which ties the shown ad
        // to the command.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Ad 62106310661"));
        dialog.get().findViewById(R.id.common_dialog_type1_close).performClick();
        assertTrue(dialog.get().isFinishing());
        dialog.destroy();

        command("8002", "62106310662", 1);
        ActivityController<CommonUpwardActivityAdShow> upward = started(CommonUpwardActivityAdShow.class);
        TextView upwardTitle = upward.get().findViewById(R.id.common_upward_title);
        assertTrue(upwardTitle.getText().toString().startsWith("Ad 62106310662"));
        upward.get().findViewById(R.id.common_upward_nope).performClick();
        upward.destroy();
        // Two ads, each opened and closed, leave two 1s and two 3s.
        assertEquals("[1, 1, 3, 3]", types(4).toString());
    }
    @Test
    public void nativeAdShowsAsUpwardDownwardAndDialogWindow() throws Exception {
        String[][] cases = {{"9001", "common_upward"}, {"9021", "common_downward"}, {"9011", "common_dialog_type1"}};
        int[][] ids = {{R.id.common_upward_title, R.id.common_upward_close},
                {R.id.common_downward_title, R.id.common_downward_close},
                {R.id.common_dialog_type1_title, R.id.common_dialog_type1_close}};
        for (int i = 0; i < cases.length; i++) {
            command(cases[i][0], "6210631067" + i, 2);
            View window = windows(1).get(0);
            TextView title = window.findViewById(ids[i][0]);
            assertTrue(cases[i][1], title.getText().toString().startsWith("Ad 6210631067" + i));
            // Advancing the main looper clock by a second lets delayed main-thread work run before
            // the close click, and again before the window count is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            window.findViewById(ids[i][1]).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The window must be gone before the next round; otherwise windows(1).get(0) would
            // pick up the previous one.
            assertEquals(cases[i][1], 0, windows(0).size());
        }
        assertEquals("[1, 1, 1, 3, 3, 3]", types(6).toString());
    }
    @Test
    public void bannerWindowsAndInterstitialShow() throws Exception {
        String[] banners = {"9901", "9902", "901", "9031", "9032"};
        for (String type : banners) {
            command(type, "621063106" + type, 2);
            final View window = windows(1).get(0);
            waitFor(type + " shown", new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((ViewGroup) window).getChildAt(0).getVisibility() == View.VISIBLE;
                }
            });
            // Example: 9901 and 9031 end in 1 and are looked up in self_banner_parent_fl; 9902,
            // 9032 and 901 are looked up in banner_view.
            ViewGroup holder = window.findViewById(type.endsWith("1") && !type.equals("901")
                    ? R.id.self_banner_parent_fl : R.id.banner_view);
            assertTrue(type, holder.getChildAt(0) instanceof TAdBannerView);
            // Each new banner leaves a single window rather than adding a second one.
            assertEquals(type, 1, windows(1).size());
        }
        // A command carrying AD_STOP instead of a style type removes the remaining banner window.
        command(new Intent().putExtra(IntentData.AD_COMMOND, IntentData.AD_STOP));
        assertEquals(0, windows(0).size());

        command("9903", "62106310690", 2);
        ActivityController<TAdActivity> interstitial = started(TAdActivity.class);
        interstitial.get().onClickClose(interstitial.get().findViewById(com.zero.iad.core.R.id.interstitial_imageview));
        // Six ads were opened, five banners and the interstitial, and the list holds six 1s and
        // five 3s.
        assertEquals("[1, 1, 1, 1, 1, 1, 3, 3, 3, 3, 3]", types(11).toString());
    }
    @Test
    public void splashShowsFullScreenAdWithCountdownAndSkip() throws Exception {
        command("9051", "62106310695", 2);
        ActivityController<WelcomeActivity> splash = started(WelcomeActivity.class);
        final TAdEntireView entire = splash.get().findViewById(R.id.entire);
        waitFor("splash ad", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The ad is ready once the entire view holds two children and its first child, a
                // GIF view, has a drawable.
                return entire.getChildCount() == 2 && ((GifImageView) entire.getChildAt(0)).getDrawable() != null;
            }
        });
        // The second child is the countdown; clicking it must finish the splash activity.
        CountTimeView countdown = (CountTimeView) entire.getChildAt(1);
        countdown.performClick();
        assertTrue(splash.get().isFinishing());
        assertEquals("[1, 3]", types(2).toString());
    }
    /** Sends the cache command through CacheActivity and runs the CacheService it starts. */
    private static void cache(int requestTimes) {
        // Caches for placement 62106310699 with a valid time of 60 and the given maximum request
        // count.
        Intent intent = new Intent(app(), CacheActivity.class).putExtra("custom", "62106310699")
                .putExtra(IntentData.CACHE_VALID_TIME, 60).putExtra(IntentData.CACHE_REQUEST_MAX_TIMES, requestTimes);
        Robolectric.buildActivity(CacheActivity.class, intent).create();
        Robolectric.buildService(CacheService.class, shadowOf(app()).getNextStartedService()).create().startCommand(0, 1);
    }

    @Test
    public void cacheFilledAheadServesTheNextInterstitialOnce() throws Exception {
        cache(0);
        cache(2);
        waitFor("cached interstitial", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdLogger.getInstance(app()).isCacheValid();
            }
        });
        command("9903", "62106310698", 2);
        Robolectric.buildActivity(TAdActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        assertEquals("[1, 8]", types(2).toString());
        // One ad request in total shows the interstitial was served from the cache filled above
        // without a request of its own. Afterwards the cache is no longer valid.
        assertEquals(1, ads.adRequests().size());
        assertTrue(!AdLogger.getInstance(app()).isCacheValid());

        cache(1);
        command("9903", "62106310698", 2);
        started(TAdActivity.class);
        // After cache(1), the next interstitial brings the total to exactly two ad requests.
        assertEquals(2, ads.adRequests().size());
    }
    @Test
    public void shownClickedAndClosedAdIsReported() throws Exception {
        command("9001", "62106310697", 2);
        windows(1).get(0).findViewById(R.id.common_upward_title).performClick();
        // Clicking the title also removes the window; this is checked right after the main looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, windows(0).size());
        assertEquals("[1, 2, 3]", types(3).toString());
        // reports(3, 0).get(1) is the second report in arrival order, unsorted; it must carry the
        // host's package name and a positive time.
        JSONObject report = new JSONObject(reports.reports(3, 0).get(1));
        assertEquals(app().getPackageName(), report.getString("pkg"));
        assertTrue(report.getLong("time") > 0);
    }
    @Test
    public void typesOutsideTheirShowModeAndBannersWithoutPlacementRequestNothing() {
        // Each of these five commands must end with no window: types sent with a show mode they do
        // not use, and a 9901 banner with an empty placement.
        command("9021", "62106310681", 1);
        command("8001", "62106310682", 2);
        command("9901", "62106310683", 1);
        command("402", "62106310684", 2);
        command("9901", "", 2);
        assertEquals(0, windows(0).size());
        // a deep link asks for an activity (show mode 1)
        command(new Intent(Intent.ACTION_VIEW, Uri.parse("stormui://ad?adtype=9012&custom=62106310685")));
        started(CommonDialogType2.class);
        // The single ad request is the deep link's, so the five commands above requested nothing.
        assertEquals(1, ads.adRequests().size());

        // A direct intent with zero_ad_id 7 and zero_type 9012 must make the dialog finish during
        // create.
        Intent stale = new Intent(app(), CommonDialogType2.class).putExtra("zero_ad_id", 7).putExtra("zero_type", "9012");
        assertTrue(Robolectric.buildActivity(CommonDialogType2.class, stale).create().get().isFinishing());
    }

    @Test
    public void styleDataPlacesTheAdTagAndButtons() {
        // STYLE_DATA is JSON with string values. AdTagPosition 4 shows the AD_4 tag and hides
        // AD_2, and CancelBtnLabel becomes the cancel button text.
        command(new Intent().putExtra(IntentData.STYLE_TYPE, "8013").putExtra("custom", "62106310686")
                .putExtra(IntentData.AD_FLAG, 1).putExtra(IntentData.STYLE_DATA,
                        "{\"AdTagPosition\":\"4\",\"CancelBtnLabel\":\"Later\",\"BoardRadius\":\"1\"}"));
        CommonDialogType3 dialog = started(CommonDialogType3.class).get();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.common_dialog_type3_AD_4).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.common_dialog_type3_AD_2).getVisibility());
        assertEquals("Later", ((TextView) dialog.findViewById(R.id.common_dialog_type3_cancel)).getText().toString());
    }
}
