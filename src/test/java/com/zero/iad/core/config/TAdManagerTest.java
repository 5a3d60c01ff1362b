/*
 * Checks that TAdManager keeps the first app id it is given, that AdZeroReceiver turns debug
 * logging on and off from the isDebug extra, and that the config builder rejects an empty app id.
 */
package com.zero.iad.core.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.transsion.core.CoreUtil;
import com.zero.iad.core.constants.AdBroadcastActions;
import com.zero.iad.core.receiver.AdZeroReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TAdManagerTest {

    @Test
    public void onlyTheFirstInitTakesEffectAndTheDebugReceiverSwitchesLogging() {
        Application app = RuntimeEnvironment.getApplication();
        CoreUtil.init(app);
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId("YOUR_AD_APP_ID").build());
        String appId = TAdManager.getAppid();
        // A second init with another id leaves the first id in place.
        TAdManager.init(new TAdManager.AdConfigBuilder().setAppId("another").build());
        assertEquals(appId, TAdManager.getAppid());
        // The interstitial broadcast action is a fixed string, whatever init was given.
        assertEquals("com.velsatec.xcloud.interstitialad_action", AdBroadcastActions.interstitialAdAction);

        new AdZeroReceiver().onReceive(app, new Intent().putExtra("isDebug", true));
        assertTrue(TAdManager.isDebug());
        new AdZeroReceiver().onReceive(app, new Intent().putExtra("isDebug", false));
        assertFalse(TAdManager.isDebug());
    }

    @Test(expected = RuntimeException.class)
    public void anEmptyAppIdIsRefused() {
        // The builder throws at setAppId, before build is reached.
        new TAdManager.AdConfigBuilder().setAppId("");
    }
}
