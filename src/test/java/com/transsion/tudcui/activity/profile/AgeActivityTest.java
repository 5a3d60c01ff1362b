/*
 * Checks that changing the month in the birthday picker clamps a day that does not exist in the
 * new month, leap years included.
 */
package com.transsion.tudcui.activity.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.byl.datepicker.WheelView;
import com.transsion.tudcui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The birthday picker keeps the day inside the picked month. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AgeActivityTest {

    /**
     * Opens the picker at the given date, turns the month wheel to index 1 and confirms. It
     * returns the birthdate that the picker sends back with RESULT_OK.
     */
    private String pickFebruaryFrom(String birthdate) {
        Intent intent = new Intent().putExtra("birthdate", birthdate);
        AgeActivity activity = Robolectric.buildActivity(AgeActivity.class, intent).setup().get();
        ((WheelView) activity.findViewById(R.id.month)).setCurrentItem(1);
        activity.findViewById(R.id.age_return).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getStringExtra("birthdate");
    }

    @Test
    public void the31stBecomesTheLastDayOfFebruary() {
        // Starting from March 31st, 2000 is a leap year, so February ends on the 29th; in 2001 it
        // ends on the 28th.
        assertEquals("2000-02-29", pickFebruaryFrom("2000-03-31"));
        assertEquals("2001-02-28", pickFebruaryFrom("2001-03-31"));
    }
}
