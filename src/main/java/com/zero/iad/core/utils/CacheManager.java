package com.zero.iad.core.utils;

import com.transsion.core.utils.EncoderUtil;

/**
 * Lifetime of a cached ad answer. The server's ext.offline is the number of minutes a cached
 * answer may be served; it is kept under "expires_" and the time it was cached under
 * "lastModified_", both followed by the encoded placement id (AdServerRequest drops both keys
 * when it refetches).
 */
public class CacheManager {

    private static String key(String name, String placementId) {
        return name + "_" + EncoderUtil.EncoderByAlgorithm(placementId);
    }

    /**
     * True when nothing was cached for the placement or its offline time has passed.
     */
    public static boolean isCacheExpired(String placementId) {
        long lastModified = AdSpUtil.getPrefs().getLong(key("lastModified", placementId), 0);
        long expiresMinutes = AdSpUtil.getPrefs().getLong(key("expires", placementId), 0);
        return lastModified <= 0 || System.currentTimeMillis() - lastModified > expiresMinutes * 60 * 1000;
    }

    /**
     * Stamps the cached answer of the placement with the current time.
     */
    public static void markCached(String placementId) {
        AdSpUtil.getPrefs().putLong(key("lastModified", placementId), System.currentTimeMillis());
    }

    public static void setOfflineTime(String placementId, int offlineMinutes) {
        AdSpUtil.getPrefs().putLong(key("expires", placementId), offlineMinutes);
    }
}
