// Stand-in for the date picker library's numeric wheel adapter.
package com.byl.datepicker;

import java.util.Locale;

/**
 * The numbers from min to max, each shown through the given format (e.g. "%02d").
 */
public class a {
    private final int min;
    private final int max;
    private final String format;

    public a(int min, int max, String format) {
        this.min = min;
        this.max = max;
        this.format = format;
    }

    public int getItemsCount() {
        return max - min + 1;
    }

    public String getItem(int index) {
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        return String.format(Locale.US, format, min + index);
    }
}
