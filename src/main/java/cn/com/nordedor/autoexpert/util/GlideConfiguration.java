/*
 * Glide module that decodes images as ARGB_8888 and sizes the memory cache and bitmap pool from
 * MemorySizeCalculator. It also puts the disk cache in the application's image cache directory,
 * capped at GLIDE_DISK_CACHE_SIZE.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;

import cn.com.nordedor.autoexpert.SosocarApplication;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;

/*
 * 配置glide的硬盘缓存的默认路径。
 */
public class GlideConfiguration implements GlideModule {
    /**
     * 100 × 1024 × 1024 = 104857600 bytes.
     */
    public static final int GLIDE_DISK_CACHE_SIZE = 100 * 1024 * 1024;  // 100M

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // One calculator supplies both sizes, so the memory cache and bitmap pool are split from
        // the same budget.
        MemorySizeCalculator calculator = new MemorySizeCalculator(context);
        //bitmap encoding format
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888)
               //LruResourceCache
               .setMemoryCache(new LruResourceCache(calculator.getMemoryCacheSize()))
               //LruBitmapPool
               .setBitmapPool(new LruBitmapPool(calculator.getBitmapPoolSize()))
                //app image cache directory, 100M disk cache
                .setDiskCache(new DiskLruCacheFactory(
                        ((SosocarApplication)(context.getApplicationContext())).getAppDefaultCacheImagePath()
                        , GLIDE_DISK_CACHE_SIZE));
    }

    /**
     * Registers nothing, so Glide keeps its default components.
     */
    @Override
    public void registerComponents(Context context, Glide glide) {
    }
}
