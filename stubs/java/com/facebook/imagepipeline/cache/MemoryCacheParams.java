// Stand-in for Fresco's memory-cache limits (Fresco came with the React Native host, which can't
// run here); the stand-in pipeline caches nothing, so the limits go unused.
package com.facebook.imagepipeline.cache;

public class MemoryCacheParams {
    public MemoryCacheParams(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize,
                             int maxEvictionQueueEntries, int maxCacheEntrySize) {
    }
}
