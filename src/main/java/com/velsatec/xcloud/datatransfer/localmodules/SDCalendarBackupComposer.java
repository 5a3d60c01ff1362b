package com.velsatec.xcloud.datatransfer.localmodules;

import android.content.Context;

import com.velsatec.xcloud.datatransfer.modules.CalendarBackupComposer;

/**
 * SD-card calendar backup: the same calendar/calendar.vcs, under the SD backup folder that
 * SDCalendarRestoreComposer reads.
 */
public class SDCalendarBackupComposer extends CalendarBackupComposer {
    public SDCalendarBackupComposer(Context context) {
        super(context);
    }
}
