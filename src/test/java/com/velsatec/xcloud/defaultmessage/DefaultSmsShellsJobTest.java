/*
 * Checks that the manifest declares everything the app needs to act as the default SMS app, and
 * that each part starts. It resolves a compose activity and a respond-via-message service for each
 * of the four sms and mms schemes, together with the permission the service requires. It also
 * finds one receiver each for SMS and MMS delivery, with the broadcast permission each must hold.
 * It then builds the activity and the service and sends both broadcasts, idling the main looper so
 * the receivers run inside the test.
 */
package com.velsatec.xcloud.defaultmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 11: the parts that let the app be the default SMS app are declared and start. */
@RunWith(RobolectricTestRunner.class)
public class DefaultSmsShellsJobTest {

    @Test
    public void smsAppPartsResolveFromTheirIntentsAndStart() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        // Both the compose activity and the respond service must resolve for every one of the four
        // schemes.
        for (String uri : new String[]{"sms:123", "smsto:123", "mms:123", "mmsto:123"}) {
            Intent compose = new Intent(Intent.ACTION_SENDTO, Uri.parse(uri));
            assertEquals(XsyncComposeSmsActivity.class.getName(), pm.resolveActivity(compose, 0).activityInfo.name);
            Intent respond = new Intent(TelephonyManager.ACTION_RESPOND_VIA_MESSAGE, Uri.parse(uri));
            ResolveInfo service = pm.resolveService(respond, 0);
            assertEquals(XsyncSmsSendService.class.getName(), service.serviceInfo.name);
            assertEquals(Manifest.permission.SEND_RESPOND_VIA_MESSAGE, service.serviceInfo.permission);
        }
        // Launched with an smsto intent, the compose activity must still be open after setup.
        assertFalse(Robolectric.buildActivity(XsyncComposeSmsActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:123"))).setup().get().isFinishing());
        assertNull(Robolectric.buildService(XsyncSmsSendService.class).create().get().onBind(new Intent()));

        Intent sms = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        // The MMS receiver is looked up with this MIME type on the WAP push action.
        Intent mms = new Intent(Telephony.Sms.Intents.WAP_PUSH_DELIVER_ACTION).setType("application/vnd.wap.mms-message");
        assertReceiver(pm, sms, XsyncSmsReceiver.class, Manifest.permission.BROADCAST_SMS);
        assertReceiver(pm, mms, XsyncMmsReceiver.class, Manifest.permission.BROADCAST_WAP_PUSH);
        // assertReceiver has already set the app's package on both intents, so the broadcasts sent
        // here are limited to this app.
        for (Intent intent : new Intent[]{sms, mms}) {
            assertTrue(shadowOf(app).hasReceiverForIntent(intent));
            app.sendBroadcast(intent);
        }
        // Runs the queued broadcast deliveries so each receiver's onReceive runs before the test
        // ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passes only if exactly one receiver in the app matches the intent and it is the given class
     * with the given permission.
     */
    private static void assertReceiver(PackageManager pm, Intent intent, Class<?> type, String permission) {
        List<ResolveInfo> receivers = pm.queryBroadcastReceivers(intent.setPackage("com.velsatec.xcloud"), 0);
        assertEquals(1, receivers.size());
        assertEquals(type.getName(), receivers.get(0).activityInfo.name);
        assertEquals(permission, receivers.get(0).activityInfo.permission);
    }
}
