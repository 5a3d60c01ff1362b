/*
 * Bare holder of three public int limits; each starts at zero.
 */
package com.android.core.stormui.data;

public class CacheData {
    public int cacheValidTime;

    public int requestMaxTimes;

    public int successMaxTimes;
}
