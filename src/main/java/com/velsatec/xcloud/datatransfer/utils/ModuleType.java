/*
 * Numeric ids of the transfer modules and, in sModuleTpyeFolderInfo, the backup folder name for
 * each. Composer.getModuleType returns these numbers, for example 8 for the calendar backup whose
 * file goes under "calendar".
 */
package com.velsatec.xcloud.datatransfer.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Module numbers of the transfer engine and the backup folder each module writes into.
 */
public class ModuleType {
    /**
     * Each id is a distinct power of two, so several can be OR-ed into one int without overlap;
     * for example TYPE_CONTACT | TYPE_SMS is 3.
     */
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_SMS = 2;
    public static final int TYPE_CALENDAR = 8;
    public static final int TYPE_PICTURE = 32;
    public static final int TYPE_MUSIC = 128;
    public static final int TYPE_NOTEBOOK = 256;
    public static final int TYPE_BOOKMARK = 512;
    public static final int TYPE_CALLLOG = 1024;
    public static final int TYPE_FM = 4096;
    public static final int TYPE_WLAN = 8192;

    public static final Map<Integer, String> sModuleTpyeFolderInfo = new HashMap<Integer, String>();

    static {
        sModuleTpyeFolderInfo.put(TYPE_CONTACT, "contact");
        sModuleTpyeFolderInfo.put(TYPE_SMS, "sms");
        sModuleTpyeFolderInfo.put(TYPE_CALENDAR, "calendar");
        sModuleTpyeFolderInfo.put(TYPE_PICTURE, "picture");
        sModuleTpyeFolderInfo.put(TYPE_MUSIC, "music");
        sModuleTpyeFolderInfo.put(TYPE_NOTEBOOK, "notebook");
        sModuleTpyeFolderInfo.put(TYPE_BOOKMARK, "bookmark");
        sModuleTpyeFolderInfo.put(TYPE_CALLLOG, "calllog");
        // The FM folder is "fmradio", not "fm".
        sModuleTpyeFolderInfo.put(TYPE_FM, "fmradio");
        sModuleTpyeFolderInfo.put(TYPE_WLAN, "wlan");
    }
}
