/*
 * Holds shared constants: content URIs under one provider authority, action strings, and the keys
 * and values used in Intent extras or content values. Nothing here has behavior. The values only
 * mean something where senders and receivers match them, so changing any string breaks that
 * pairing.
 */
package com.android.core.stormui.data;

import android.net.Uri;

public class IntentData {
    public static final String AUTHORITY = "com.android.operations.storm";
    /**
     * Each URI joins the content scheme, AUTHORITY and one path segment; for example, STATUS_URI
     * ends in the segment status, so any handler must match the same authority and path.
     */
    public static final Uri STATUS_URI = Uri.parse("content://" + AUTHORITY + "/status");
    public static final Uri SP_URI = Uri.parse("content://" + AUTHORITY + "/activity");
    public static final Uri PERMISSION_URI = Uri.parse("content://" + AUTHORITY + "/permission");
    public static final Uri AD_EVENT_URI = Uri.parse("content://" + AUTHORITY + "/adEvent");

    /**
     * These action strings are plain identifiers and must match exactly wherever they are used.
     */
    public static final String STORM_CLOSE_AD_SHOW = "com.android.action.STORM_AD_CLOSE";
    public static final String STORM_AD_REPORT_SUCCESS = "com.android.action.STORM_AD_REPORT_SUCCESS";
    public static final String STORM_DEBUG_LOG = "com.android.action.STORM_DEBUG_LOG";

    public static final int INTENT_FLAG = 119;

    public static final String STYLE_TYPE = "styleType";
    public static final String STYLE_DATA = "styleData";

    public static final String SLOT_ID = "slotId";
    public static final String PUSH_ID = "pushId";
    public static final String PKG_NAME = "pkgName";
    public static final String ACTIVITY_NAME = "activityName";
    public static final String PERMISSION_TYPE = "permissionType";
    public static final String PERMISSION_NAME = "permissionName";

    public static final String APP_PERMISSION = "appPermission";
    public static final String DRAW_OVERLAY_PERMISSION = "drawOverlayPermission";
    /**
     * FILE_PROVIDER_AUTHORITY is a different string from AUTHORITY, so the two must not be
     * swapped.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.android.core.stormx.fileprovider";

    /**
     * AD_COMMOND is the key for a command code, whose values are AD_LOAD through AD_AUTO_SHOW
     * below, the consecutive ints 0 to 3; any receiver comparing against them relies on this
     * numbering.
     */
    public static final String AD_COMMOND = "adCommond";
    public static final String AD_FLAG = "adFlag";
    public static final String AD_INTERVAL_TIME = "adIntervalTime";
    public static final String AD_SHOW_COUNT = "adShowCount";
    public static final int AD_LOAD = 0;
    public static final int AD_SHOW = 1;
    public static final int AD_STOP = 2;
    public static final int AD_AUTO_SHOW = 3;

    public static final String AD_SOURCE = "adSource";
    /**
     * The constant names and their key strings differ (MAX_TIMES versus Times), so use the
     * constant and not a guessed literal.
     */
    public static final String CACHE_REQUEST_MAX_TIMES = "cacheRequestTimes";
    public static final String CACHE_SUCCESS_MAX_TIMES = "cacheSuccessTimes";
    public static final String CACHE_VALID_TIME = "cacheValidTime";

    public static final String STORM_CONTENT_VALUES = "stormContentValues";

    /**
     * STORM_REPORT_TYPE is the key, and the three REPORT_TYPE_ values below are the strings that
     * may be stored under it.
     */
    public static final String STORM_REPORT_TYPE = "stormIntentType";
    public static final String REPORT_TYPE_AD_SUCCESS = "intentTypeAdSuccess";
    public static final String REPORT_TYPE_AD_EVENT = "intentTypeEvent";
    public static final String REPORT_TYPE_AD_ONCLICK = "intentTypeClick";
}
