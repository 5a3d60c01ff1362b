/*
 * Robolectric tests of where an ad click leads. loadAndClick loads a native ad for a slot from the
 * local AdServer, registers it on a bare FrameLayout, clicks it and waits for the click tracker.
 * The first test then looks at what the click started: a DownloadManager request for an apk
 * landing URL, or TAdWebActivity for a page. The second test calls PlatformUtil.handleClick
 * directly to check the predownload intercept and the fallback to the system viewer.
 */
package com.zero.iad.core.utils;

import static com.zero.iad.core.AdTestSupport.app;
import static com.zero.iad.core.AdTestSupport.waitFor;
import static com.zero.iad.core.AdTestSupport.waitForHits;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.zero.iad.core.AdTestSupport;
import com.zero.iad.core.R;
import com.zero.iad.core.ad.TAdNative;
import com.zero.iad.core.ad.request.TAdRequest;
import com.zero.iad.core.bean.IntercaptInfor;
import com.zero.iad.core.bean.TAdNativeInfo;
import com.zero.iad.core.impl.Intercept;
import com.zero.iad.core.impl.TAdListener;
import com.zero.iad.core.ui.activity.TAdWebActivity;
import com.zero.iad.host.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickRoutingTest {
    private AdServer server;

    @Before
    public void setUp() {
        server = AdTestSupport.start();
        // Reports external storage as mounted for the download that the apk landing starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Loads a native ad of the slot, binds it to a view and clicks it. */
    private void loadAndClick(String slot) {
        // A one-element array lets the anonymous listener store the info, since a local it
        // captures must be effectively final.
        final TAdNativeInfo[] loaded = new TAdNativeInfo[1];
        TAdNative ad = new TAdNative(app(), slot);
        ad.setAdRequest(new TAdRequest.TAdRequestBuild().setListener(new TAdListener() {
            @Override
            public void onAdLoaded(TAdNativeInfo info) {
                loaded[0] = info;
            }
        }).build());
        ad.loadAd();
        waitFor("native load", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return loaded[0] != null;
            }
        });
        FrameLayout view = new FrameLayout(app());
        // registerView gives the view the ad's click handling, so performClick acts as a tap on
        // the ad.
        ad.registerView(view, loaded[0]);
        view.performClick();
        waitForHits(server, "/track/click?sid=" + slot, 1);
    }

    @Test
    public void apkLandingGoesToDownloadAndPageLandingOpensTheWebActivity() {
        // A landing URL ending in .apk makes the click download the file instead of opening a
        // page.
        String apk = server.url() + "/apk/game.apk";
        server.slot("62106310656").landingUrl = apk;
        loadAndClick("62106310656");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        // The single download request points at the apk URL, and no activity is started for it.
        assertEquals(apk, shadowOf(downloads.getRequest(0)).getUri().toString());
        assertNull(shadowOf(app()).getNextStartedActivity());

        loadAndClick("62106310657");
        Intent landing = shadowOf(app()).getNextStartedActivity();
        assertEquals(TAdWebActivity.class.getName(), landing.getComponent().getClassName());
        // Building the activity from the intent loads the landing page into its WebView.
        TAdWebActivity page = Robolectric.buildActivity(TAdWebActivity.class, landing).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(server.url() + "/landing/62106310657", shadowOf(web).getLastLoadedUrl());

        // "more" offers the page to a browser
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // Registers a fake browser for a VIEW intent on the landing URL, so the intent sent from
        // "more" has something to resolve to.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(server.url() + "/landing/62106310657")), browser);
        page.findViewById(R.id.more).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The chooser wraps the VIEW intent in EXTRA_INTENT, and its data is the landing URL.
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "/landing/62106310657", offered.getDataString());
    }

    @Test
    public void predownloadLandingGoesToTheInterceptAndOtherPagesToTheBrowser() {
        // Filled by the intercept, so the test can read what it was handed.
        final IntercaptInfor[] intercepted = new IntercaptInfor[1];
        Intercept intercept = new Intercept() {
            @Override
            public void onclickIntercept(IntercaptInfor infor) {
                intercepted[0] = infor;
            }
        };
        com.zero.iad.core.bean.AdItem item = new com.zero.iad.core.bean.AdItem();
        item.setPkgname("com.example.game");
        item.setPkgver("12");
        PlatformUtil.handleClick(app(), "predownload-http://host/game.apk", intercept, true, item);
        assertEquals("http://host/game.apk", intercepted[0].getDownloadUrl());
        assertEquals("com.example.game", intercepted[0].getPkgName());
        // The intercepted click starts no activity.
        assertNull(shadowOf(app()).getNextStartedActivity());

        // not in the web view and no Chrome: the system's viewer for the page
        PlatformUtil.handleClick(app(), "https://example.org/page", null, false, null);
        Intent view = shadowOf(app()).getNextStartedActivity();
        // The fallback is a plain ACTION_VIEW intent carrying the URL as its data.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/page", view.getDataString());
    }
}
