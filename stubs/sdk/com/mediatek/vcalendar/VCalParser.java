// Stand-in for the vendor vCalendar library (MediaTek): reads a vCalendar file into the calendar provider.
package com.mediatek.vcalendar;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses the VEVENTs of a vCalendar file (as VCalComposer writes them) into the first calendar
 * of the calendar provider, creating a local calendar when there is none. An event with the same
 * title and start that is already there is not inserted again. startParse runs on the calling
 * thread and reports through the VCalStatusChangeOperator: started, one update per event, then
 * finished, or an exception.
 */
public class VCalParser {
    public static final int EXCEPTION_FILE_READ = 1;
    public static final int EXCEPTION_PROVIDER = 2;
    private static final String LOCAL_ACCOUNT = "PC Sync";

    private final Uri mFileUri;
    private final Context mContext;
    private final VCalStatusChangeOperator mListener;
    private volatile boolean mCanceled = false;

    public VCalParser(Uri fileUri, Context context, VCalStatusChangeOperator listener) {
        mFileUri = fileUri;
        mContext = context;
        mListener = listener;
    }

    public void startParse() {
        ArrayList<ContentValues> events;
        try {
            events = readEvents(new File(mFileUri.getPath()));
        } catch (Exception e) {
            mListener.vCalOperationExceptionOccured(0, 0, EXCEPTION_FILE_READ);
            return;
        }
        int total = events.size();
        mListener.vCalOperationStarted(total);
        int done = 0;
        int success = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            long calendarId = getCalendarId(resolver);
            for (ContentValues values : events) {
                if (mCanceled) {
                    mListener.vCalOperationCanceled(done, total);
                    return;
                }
                values.put(Events.CALENDAR_ID, calendarId);
                if (!exists(resolver, values)) {
                    resolver.insert(Events.CONTENT_URI, values);
                }
                success++;
                done++;
                mListener.vCalProcessStatusUpdate(done, total);
            }
        } catch (RuntimeException e) {
            mListener.vCalOperationExceptionOccured(done, total, EXCEPTION_PROVIDER);
            return;
        }
        mListener.vCalOperationFinished(success, total, null);
    }

    public void close() {
        mCanceled = true;
    }

    private static boolean exists(ContentResolver resolver, ContentValues values) {
        String title = values.getAsString(Events.TITLE);
        Cursor c = resolver.query(Events.CONTENT_URI, new String[] {Events._ID},
                Events.TITLE + (title == null ? " IS NULL" : "=?") + " AND " + Events.DTSTART + "=? AND "
                        + Events.DELETED + "=0",
                title == null ? new String[] {String.valueOf(values.getAsLong(Events.DTSTART))}
                        : new String[] {title, String.valueOf(values.getAsLong(Events.DTSTART))}, null);
        if (c == null) {
            return false;
        }
        try {
            return c.getCount() > 0;
        } finally {
            c.close();
        }
    }

    private static long getCalendarId(ContentResolver resolver) {
        Cursor c = resolver.query(Calendars.CONTENT_URI, new String[] {Calendars._ID}, null, null,
                Calendars._ID + " ASC");
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        Uri uri = Calendars.CONTENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT)
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL).build();
        ContentValues values = new ContentValues();
        values.put(Calendars.ACCOUNT_NAME, LOCAL_ACCOUNT);
        values.put(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
        values.put(Calendars.NAME, LOCAL_ACCOUNT);
        values.put(Calendars.CALENDAR_DISPLAY_NAME, LOCAL_ACCOUNT);
        values.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        values.put(Calendars.OWNER_ACCOUNT, LOCAL_ACCOUNT);
        values.put(Calendars.VISIBLE, 1);
        values.put(Calendars.SYNC_EVENTS, 1);
        return ContentUris.parseId(resolver.insert(uri, values));
    }

    static ArrayList<ContentValues> readEvents(File file) throws Exception {
        ArrayList<ContentValues> events = new ArrayList<ContentValues>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            ContentValues event = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("BEGIN:VEVENT")) {
                    event = new ContentValues();
                    continue;
                }
                if (event == null) {
                    continue;
                }
                if (line.startsWith("END:VEVENT")) {
                    if (!event.containsKey(Events.EVENT_TIMEZONE)) {
                        event.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                    }
                    if (event.containsKey(Events.DTSTART)) {
                        events.add(event);
                    }
                    event = null;
                    continue;
                }
                int colon = line.indexOf(':');
                if (colon <= 0) {
                    continue;
                }
                String name = line.substring(0, colon);
                int semicolon = name.indexOf(';');
                if (semicolon > 0) {
                    name = name.substring(0, semicolon);
                }
                String value = unescape(line.substring(colon + 1));
                if ("SUMMARY".equals(name)) {
                    event.put(Events.TITLE, value);
                } else if ("DESCRIPTION".equals(name)) {
                    event.put(Events.DESCRIPTION, value);
                } else if ("LOCATION".equals(name)) {
                    event.put(Events.EVENT_LOCATION, value);
                } else if ("DTSTART".equals(name)) {
                    event.put(Events.DTSTART, parseUtc(value));
                } else if ("DTEND".equals(name)) {
                    event.put(Events.DTEND, parseUtc(value));
                } else if ("DURATION".equals(name)) {
                    event.put(Events.DURATION, value);
                } else if ("RRULE".equals(name)) {
                    event.put(Events.RRULE, value);
                } else if ("X-TIMEZONE".equals(name)) {
                    event.put(Events.EVENT_TIMEZONE, value);
                } else if ("X-ALLDAY".equals(name)) {
                    event.put(Events.ALL_DAY, "1".equals(value) ? 1 : 0);
                }
            }
        } finally {
            reader.close();
        }
        return events;
    }

    private static long parseUtc(String value) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(VCalComposer.DATE_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.parse(value).getTime();
    }

    private static String unescape(String value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            if (ch == '\\' && i + 1 < value.length()) {
                char next = value.charAt(++i);
                sb.append(next == 'n' || next == 'N' ? '\n' : next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }
}
