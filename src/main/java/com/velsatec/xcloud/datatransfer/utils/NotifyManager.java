/*
 * Keeps one process-wide instance that wraps the system NotificationManager and a lazily created
 * Notification.Builder, used to post a progress notification and later remove it. A progress
 * update fills the builder with title, text, icon, a launch intent and a bar scaled against
 * mMaxPercent. It then posts the notification under mNotificationType: through startForeground
 * when the stored context is a Service, otherwise through notify. clearNotification undoes this
 * and drops the builder, so the next update builds a new notification from scratch.
 */
package com.velsatec.xcloud.datatransfer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class NotifyManager {
    public static final int NOTIFY_NEW_DETECTION = 1;

    public static final int FP_NEW_DETECTION_NOTIFY_TYPE_DEAFAULT = 0;

    public static final int FP_NEW_DETECTION_NOTIFY_TYPE_LIST = 1;

    public static final int NOTIFY_BACKUPING = 2;

    public static final int NOTIFY_RESTORING = 3;

    public static final String FP_NEW_DETECTION_INTENT_LIST = "com.mediatek.backuprestore.intent.MainActivity";

    public static final String BACKUP_PERSONALDATA_INTENT = "com.mediatek.backuprestore.intent.PersonalDataBackupActivity";

    public static final String RESTORE_PERSONALDATA_INTENT = "com.mediatek.backuprestore.intent.PersonalDataRestoreActivity";

    public static final String BACKUP_APPLICATION_INTENT = "com.mediatek.backuprestore.intent.AppBackupActivity";

    public static final String RESTORE_APPLICATION_INTENT = "com.mediatek.backuprestore.intent.AppRestoreActivity";

    private Context mNotificationContext;

    private NotificationManager mNotificationManager;

    /**
     * Created by the first progress update and set back to null by clearNotification;
     * clearNotification does nothing while it is null.
     */
    private Notification.Builder mNotification;

    /**
     * Serves as the notification id for startForeground, notify and cancel, so posting and
     * clearing address the same notification; nothing in this class assigns it, so it stays at 0.
     */
    private int mNotificationType;

    /**
     * Maximum of the progress bar and divisor for the percentage text, so it must not be zero when
     * a progress update runs.
     */
    private int mMaxPercent = 100;

    private static NotifyManager sNotifyManager = null;

    private static final String CLASS_TAG = "DataTransfer/NotifyManager:";

    private NotifyManager(Context context) {
        mNotificationContext = context;
        mNotification = null;
        mNotificationManager = (NotificationManager) mNotificationContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static NotifyManager getInstance(Context context) {
        if (sNotifyManager == null) {
            sNotifyManager = new NotifyManager(context);
        }

        return sNotifyManager;
    }

    public void setMaxPercent(int maxPercent) {
        mMaxPercent = maxPercent;
    }

    public void showNewDetectionNotification(int type, String detectCause) {
    }

    public void showBackupNotification(String fileType, int fileCount, int percent) {
    }

    public void showRestoreNotification(String filePath, String fileType, int fileCount,
            int percent) {
    }

    public void showFinishNotification(int notificationType, boolean backup) {
    }

    private void setNotificationProgress(String filePath, int iconId, CharSequence title,
            String progress, int percent, String intentAction) throws NullPointerException {
        if (mNotification == null) {
            mNotification = new Notification.Builder(mNotificationContext);
            if (mNotification == null) {
                return;
            }
        }

        // Ongoing keeps the user from swiping the notification away while progress is shown;
        // clearNotification turns it off again.
        mNotification.setAutoCancel(true).setOngoing(true).setContentTitle(title)
                .setContentText(progress).setSmallIcon(iconId).setWhen(
                        System.currentTimeMillis()).setContentIntent(
                                getPendingIntenActivity(filePath, intentAction));

        // Integer arithmetic truncates: percent 30 with mMaxPercent 60 gives 30*100/60 = 50, shown
        // as "50%", and 1 of 3 gives 33.
        int allPercent = percent * 100 / mMaxPercent;
        String percentStr = allPercent + "%";

        // The bar uses the raw value against mMaxPercent, while only the content info shows the
        // value scaled to 100.
        mNotification.setProgress(mMaxPercent, percent, false)
                .setContentInfo(percentStr);

        // A Service context is promoted to the foreground with this notification; any other
        // context only posts it.
        if (mNotificationContext instanceof android.app.Service) {
            ((Service) mNotificationContext).startForeground(mNotificationType, mNotification.getNotification());
        } else {
            mNotificationManager.notify(mNotificationType, mNotification.getNotification());
        }
    }

    private PendingIntent getPendingIntenActivity(String filePath, String intentAction) {
        Intent intent = new Intent(intentAction);
        // The "filename" extra is added only for a non-null path, so the target activity must cope
        // with it being absent.
        if (filePath != null) {
            intent.putExtra("filename", filePath);
        }

        // Required because the activity is started from a notification, outside any existing
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the PendingIntent for an equal intent and
        // replaces its extras, so the extra always holds the latest path.
        return PendingIntent.getActivity(mNotificationContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public void clearNotification() {
        MyLogger.logD(CLASS_TAG, "clearNotification");
        if (mNotification != null) {
            mNotification.setOngoing(false);
            if (mNotificationContext instanceof android.app.Service) {
                ((Service) mNotificationContext).stopForeground(true);
                MyLogger.logD(CLASS_TAG, "mNotificationContext instanceof Service");
            }

            mNotificationManager.cancel(mNotificationType);
            
            MyLogger.logD(CLASS_TAG, "clearNotification+mNotificationType = " + mNotificationType);
            // Dropping the builder makes the next progress update start over with a new one.
            mNotification = null;
        }
    }

}
