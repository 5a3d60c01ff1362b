package com.transsion.http.cache;

import java.io.File;

public class DiskCacheBuilder {
    private final File dir;

    /**
     * @param cacheConfig the folder of the cache (Request2.getCacheConfig())
     */
    public DiskCacheBuilder(File cacheConfig) {
        this.dir = cacheConfig;
    }

    public DiskCache build() {
        return new DiskCache(dir);
    }
}
