/*
 * Checks that app_name, looked up through each listed library's R class, gives the same string as
 * the app's own R.
 */
package com.velsatec.xcloud;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The numbers in the R classes given with the first commit resolve to the app's resources. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePinningTest {

    @Test
    public void givenRNumbersNameTheAppResources() {
        Context context = RuntimeEnvironment.getApplication();
        String appName = context.getString(R.string.app_name);
        // Equal strings show that each library's id resolves to the app's resources.
        assertEquals(appName, context.getString(com.transsion.http.R.string.app_name));
        assertEquals(appName, context.getString(com.telnovel.deviceidlib.R.string.app_name));
        assertEquals(appName, context.getString(com.transsion.tudc_bridge.R.string.app_name));
    }
}
