/*
 * Supplies the memory limits for Fresco's decoded-bitmap cache, sizing the cache from the app's
 * memory class and keeping fixed entry and eviction-queue limits.
 */
package cn.com.nordedor.autoexpert.util;

import android.app.ActivityManager;

import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Fresco解码图内存缓存：按应用可用内存取1/8（4M起），减少RN页面OOM
 */
public class FrescoBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private static final int MB = 1024 * 1024;
    private static final int MAX_CACHE_ENTRIES = 56;
    private static final int MAX_EVICTION_QUEUE_SIZE = 5 * MB;
    private static final int MAX_EVICTION_QUEUE_ENTRIES = 5;

    private final ActivityManager mActivityManager;

    public FrescoBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        mActivityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // getMemoryClass is in MB, so memoryClass * (MB / 8) is one eighth of it in bytes. A 64 MB
        // class gives 8 MB, while a 16 MB class gives 2 MB and is raised to the 4 MB floor.
        int maxCacheSize = Math.max(4 * MB, mActivityManager.getMemoryClass() * (MB / 8));
        // The arguments are the total size, entry count, eviction-queue size, eviction-queue count
        // and largest single entry. The last one is left unbounded.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, MAX_EVICTION_QUEUE_SIZE,
                MAX_EVICTION_QUEUE_ENTRIES, Integer.MAX_VALUE);
    }
}
