/*
 * Keeps the daily auto-backup alarm in step with the user's setting each time this receiver gets a
 * broadcast. When the stored switch is on, it cancels any earlier alarm for AutoBackupService and
 * sets a new daily repeating wakeup alarm that starts that service. When the switch is off it only
 * logs and leaves any alarm already set in place.
 */
package com.velsatec.xcloud.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velsatec.service.AutoBackupService;
import com.velsatec.xcloud.datatransfer.utils.MyLogger;
import com.velsatec.xcloud.datatransfer.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AutoBackupReceiver extends BroadcastReceiver {

    static final String M24 = "kk:mm";

    @Override
    public void onReceive(Context context, Intent intent) {
        MyLogger.logI("XCloud", "AutoBackupReceiver onReceive");
        // The switch is read from the "xcloud_settings" group, and only a true value reaches the
        // scheduling branch.
        boolean bAutoBackuped = Utils.getSettings(context, "xcloud_settings", "settings_auto_backup");
        if (bAutoBackuped) {
            Intent autoBackIntent = new Intent(context, AutoBackupService.class);
            // The same service intent and request code 0 make this PendingIntent match the one
            // from earlier runs, so the cancel below removes the previous alarm first and only one
            // alarm exists however often the broadcast arrives.
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, autoBackIntent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
            // Schedule the daily backup for 23:59:59 today
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);
            long startMills = calendar.getTimeInMillis();
            long dLong = AlarmManager.INTERVAL_DAY;
            // Inexact repeating lets the system batch the wakeup, so the service starts near the
            // start time and then about once every 24 hours. RTC_WAKEUP wakes the device even
            // while it is asleep.
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, startMills, dLong, pendingIntent);
        } else {
            MyLogger.logI("XCloud", "AutoBackupReceiver autobackup is closed");
        }
    }

    private static long getIntervalMills(String startTime, String endTime) {
        SimpleDateFormat sdf = new SimpleDateFormat(M24);
        long diff = -1;
        try {
            Date start = sdf.parse(startTime);
            Date end = sdf.parse(endTime);
            long now = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int second = calendar.get(Calendar.SECOND);
            diff = start.getTime() - end.getTime() - second * 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diff;
    }

}
