/*
 * Shows a bottom-anchored dialog with three wheels for year, month and day, and returns the picked
 * date as a "birthdate" extra in yyyy-MM-dd form. An optional incoming "birthdate" extra in the
 * same form sets where the wheels start. One listener is registered on all three wheels; it
 * rebuilds the day wheel for the chosen year and month, pulls the day back into range, and
 * reformats the date string. In onCreate, each wheel gets its adapter before its position is set,
 * and the day adapter is built for the starting year and month first.
 */
package com.transsion.tudcui.activity.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.byl.datepicker.WheelView;
import com.byl.datepicker.a;
import com.byl.datepicker.b;
import com.transsion.tudcui.R;

import java.util.Calendar;

public class AgeActivity extends Activity implements View.OnClickListener
{
    LinearLayout            wheelContainer;

    private WheelView       yearWheel;
    private WheelView       monthWheel;
    private WheelView       dayWheel;

    /**
     * Assigned only by the wheel listener; onClick returns whatever it holds at that moment.
     */
    private String          birthdate;
    private LayoutInflater  inflater      = null;

    /**
     * Start date 1990-01-01 is used when no usable "birthdate" extra arrives.
     */
    private int             initialYear   = 1990;
    private int             initialMonth  = 1;
    private int             initialDay    = 1;

    private Intent          resultIntent;

    b wheelListener = new b()
                    {
                        @Override
                        public final void a()
                        {
                            // Must match the year adapter's lower bound in onCreate, so index 40
                            // means 1990.
                            int start = 1950;
                            int year = yearWheel.getCurrentItem() + start;
                            int month = monthWheel.getCurrentItem() + 1;
                            // Rebuilding the day adapter here keeps its length right for the
                            // month, e.g. 28 entries for February 2023.
                            updateDayWheel(year, month);

                            // Gregorian rule, so 2000 is leap but 1900 is not.
                            Boolean isLeapYear = year % 400 == 0 || (year % 100 != 0 && year % 4 == 0);
                            // Index 30 is the 31st; for February it drops to the 28th (index 27)
                            // or 29th (index 28), and for month indexes 3, 5, 8 and 10 (April,
                            // June, September, November) it drops to the 30th.
                            if (dayWheel.getCurrentItem() == 30) {
                                if (!isLeapYear && monthWheel.getCurrentItem() == 1) {
                                    dayWheel.setCurrentItem(27);
                                } else if (isLeapYear && monthWheel.getCurrentItem() == 1) {
                                    dayWheel.setCurrentItem(28);
                                } else if (monthWheel.getCurrentItem() == 3 || monthWheel.getCurrentItem() == 5
                                                || monthWheel.getCurrentItem() == 8 || monthWheel.getCurrentItem() == 10) {
                                    dayWheel.setCurrentItem(29);
                                }
                            } else if (dayWheel.getCurrentItem() == 29) {
                                if (!isLeapYear && monthWheel.getCurrentItem() == 1) {
                                    dayWheel.setCurrentItem(27);
                                } else if (isLeapYear && monthWheel.getCurrentItem() == 1) {
                                    dayWheel.setCurrentItem(28);
                                }
                            } else if (dayWheel.getCurrentItem() == 28) {
                                if (!isLeapYear && monthWheel.getCurrentItem() == 1) {
                                    dayWheel.setCurrentItem(27);
                                }
                            }

                            // Builds a zero-padded date from the final wheel positions, e.g. year
                            // index 40, month index 2 and day index 4 give "1990-03-05".
                            birthdate = (yearWheel.getCurrentItem() + start) + "-"
                                                + (monthWheel.getCurrentItem() + 1 < 10 ?
                                            "0" + (monthWheel.getCurrentItem() + 1) : (monthWheel.getCurrentItem() + 1) + "") + "-"
                                                + (dayWheel.getCurrentItem() + 1 < 10 ?
                                            "0" + (dayWheel.getCurrentItem() + 1) : (dayWheel.getCurrentItem() + 1) + "");
                        }
                    };

    private View returnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Theme and no-title must be applied before setContentView, or requesting the window
        // feature throws.
        setTheme(R.style.tecnoDialogAppTheme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.age_layout);
        Window window = getWindow();
        // Bottom gravity with full width and wrapped height makes the dialog sit as a strip along
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        returnButton = findViewById(R.id.age_return);
        returnButton.setOnClickListener(this);

        inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        String s = getIntent().getStringExtra("birthdate");
        if (s != null) {
            if (s.contains("-")) {
                Log.e("yzd", "s is " + s);
                // Expects three numeric dash-separated parts, e.g. "1985-07-14" gives 1985, 7 and
                // 14.
                String array[] = s.split("-");
                initialYear = Integer.parseInt(array[0]);
                initialMonth = Integer.parseInt(array[1]);
                initialDay = Integer.parseInt(array[2]);
            }
        }

        wheelContainer = (LinearLayout) findViewById(R.id.ll);
        // The year wheel runs from 1950 up to the current calendar year.
        final int year = Calendar.getInstance().get(Calendar.YEAR);
        final int start = 1950;
        final LinearLayout container = wheelContainer;

        View view = inflater.inflate(R.layout.time_picker, null);

        yearWheel = (WheelView) view.findViewById(R.id.year);
        yearWheel.setAdapter(new a(1950, year, "%04d"));
        yearWheel.a(wheelListener);

        monthWheel = (WheelView) view.findViewById(R.id.month);
        monthWheel.setAdapter(new a(1, 12, "%02d"));
        monthWheel.a(wheelListener);

        dayWheel = (WheelView) view.findViewById(R.id.day);
        // The starting year and month are used here rather than the wheel positions, because the
        // wheels have not been positioned yet.
        updateDayWheel(initialYear, initialMonth);
        dayWheel.a(wheelListener);

        // Wheel positions are zero-based offsets, e.g. 1990 - 1950 = 40 and month 1 becomes index
        // 0.
        yearWheel.setCurrentItem(initialYear - start);
        monthWheel.setCurrentItem(initialMonth - 1);
        dayWheel.setCurrentItem(initialDay - 1);

        container.addView(view);
    }

    /**
     * Takes a 1-based month and swaps in a fresh day adapter from 1 to that month's length, e.g.
     * month 2 of 2000 gives 29 days and of 1900 gives 28.
     */
    private void updateDayWheel(int currentYear, int currentMonth)
    {
        Log.e("yzd", "init day ! ");
        WheelView wheelView = dayWheel;
        int maxDays;
        boolean isLeapYear = currentYear % 400 == 0 || (currentYear % 100 != 0 && currentYear % 4 == 0); // 判断当前年是否为闰年
        switch (currentMonth) { // 判断当前月
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                maxDays = 31;
                break;
            case 2:
                maxDays = isLeapYear ? 29 : 28;
                break;
            default:
                maxDays = 30;
                break;
        }
        wheelView.setAdapter(new a(1, maxDays, "%02d"));
    }

    @Override
    public void onClick(View v)
    {
        // Any click, here only the return button, reports RESULT_OK with the current date string
        // and closes the dialog.
        resultIntent = new Intent();
        resultIntent.putExtra("birthdate", birthdate);
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
