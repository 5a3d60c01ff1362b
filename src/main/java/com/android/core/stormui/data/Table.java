/*
 * Defines table and column names for a database schema as constants, with one nested class per
 * table. Each nested class implements BaseColumns, so it also inherits the _ID and _COUNT column
 * names alongside its own.
 */
package com.android.core.stormui.data;

import android.provider.BaseColumns;

public final class Table {
    /**
     * The private constructor stops this holder from being instantiated; only its nested constants
     * are used.
     */
    private Table() {
    }

    /* Inner class that defines the table contents */
    public static class TableEntry implements BaseColumns {
        public static final String TABLE_NAME = "usages";
        public static final String DATE_TIME = "date";
        public static final String LAUNCH_COUNT = "launchCount";
        public static final String APP_NAME = "appName";
        public static final String PACKAGE_NAME = "pkgName";
        public static final String APP_VERSION = "appVersion";
    }

    /* Inner class that defines the table contents */
    public static class ActivityEntry implements BaseColumns {
        public static final String TABLE_NAME = "activity";
        /**
         * Column names for the same idea differ by table: the time column is date in usages but
         * time here and in status, so queries cannot share one constant.
         */
        public static final String DATE_TIME = "time";
        public static final String ACTIVITY_NAME = "activityName";
        public static final String PACKAGE_NAME = "pkgName";
        public static final String LAUNCH_COUNT = "launchCount";
    }

    /* Inner class that defines the table contents */
    public static class PermissionEntry implements BaseColumns {
        /**
         * PermissionEntry names only its table, so it has no column constants beyond those from
         * BaseColumns.
         */
        public static final String TABLE_NAME = "permission";
    }

    /* Inner class that defines the table contents */
    public static class StatusEntry implements BaseColumns {
        public static final String TABLE_NAME = "status";
        public static final String SLOT_ID = "slotId";
        public static final String PUSH_ID = "pushId";
        public static final String PACKAGE_NAME = "pkgName";
        public static final String ACTIVITY_NAME = "activityName";
        public static final String STATUS_CODE = "statusCode";
        public static final String EVENT_TYPE = "eventType";
        public static final String DATE_TIME = "time";
    }
}
