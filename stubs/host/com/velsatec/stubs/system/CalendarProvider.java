// Stand-in for the system calendar provider (content://com.android.calendar): calendars and events.
package com.velsatec.stubs.system;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends TableProvider {
    @Override
    protected void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER,"
                + " calendar_access_level INTEGER, ownerAccount TEXT, visible INTEGER DEFAULT 1,"
                + " sync_events INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER NOT NULL,"
                + " title TEXT, description TEXT, eventLocation TEXT, dtstart INTEGER NOT NULL, dtend INTEGER,"
                + " duration TEXT, rrule TEXT, allDay INTEGER DEFAULT 0, eventTimezone TEXT NOT NULL,"
                + " hasAlarm INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0)");
    }

    @Override
    protected String queryTable(Uri uri) {
        String path = segment(uri, 0);
        // Only calendars and events are served; the real provider also serves reminders, attendees
        // and instances.
        return "calendars".equals(path) || "events".equals(path) ? path : null;
    }
}
