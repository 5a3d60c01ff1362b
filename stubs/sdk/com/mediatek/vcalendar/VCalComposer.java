// Stand-in for the vendor vCalendar library (MediaTek): writes calendar events as vCalendar text.
package com.mediatek.vcalendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract.Events;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builds a vCalendar 1.0 file: getVCalHead, one composeVEvent per event row, getVCalEnd. Times
 * are written in UTC; text values escape backslashes and line breaks. VCalParser reads it back.
 */
public class VCalComposer {
    static final String CRLF = "\r\n";
    static final String DATE_PATTERN = "yyyyMMdd'T'HHmmss'Z'";

    public VCalComposer(Context context) {
    }

    public String getVCalHead() {
        return "BEGIN:VCALENDAR" + CRLF + "VERSION:1.0" + CRLF;
    }

    public String getVCalEnd() {
        return "END:VCALENDAR" + CRLF;
    }

    /**
     * One VEVENT for the event row the cursor stands on (columns of CalendarContract.Events).
     */
    public String composeVEvent(Cursor c) {
        StringBuilder sb = new StringBuilder("BEGIN:VEVENT").append(CRLF);
        appendText(sb, "SUMMARY", c, Events.TITLE);
        appendText(sb, "DESCRIPTION", c, Events.DESCRIPTION);
        appendText(sb, "LOCATION", c, Events.EVENT_LOCATION);
        appendDate(sb, "DTSTART", c, Events.DTSTART);
        appendDate(sb, "DTEND", c, Events.DTEND);
        appendText(sb, "DURATION", c, Events.DURATION);
        appendText(sb, "RRULE", c, Events.RRULE);
        appendText(sb, "X-TIMEZONE", c, Events.EVENT_TIMEZONE);
        int allDay = c.getColumnIndex(Events.ALL_DAY);
        if (allDay >= 0 && c.getInt(allDay) == 1) {
            sb.append("X-ALLDAY:1").append(CRLF);
        }
        return sb.append("END:VEVENT").append(CRLF).toString();
    }

    private static void appendText(StringBuilder sb, String name, Cursor c, String column) {
        int index = c.getColumnIndex(column);
        String value = index >= 0 ? c.getString(index) : null;
        if (value != null && value.length() > 0) {
            sb.append(name).append(':').append(escape(value)).append(CRLF);
        }
    }

    private static void appendDate(StringBuilder sb, String name, Cursor c, String column) {
        int index = c.getColumnIndex(column);
        if (index >= 0 && !c.isNull(index)) {
            sb.append(name).append(':').append(formatUtc(c.getLong(index))).append(CRLF);
        }
    }

    static String formatUtc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\r\n", "\\n").replace("\n", "\\n").replace("\r", "\\n");
    }
}
