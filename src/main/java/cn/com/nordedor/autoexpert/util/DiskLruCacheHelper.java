package cn.com.nordedor.autoexpert.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;

/**
 * 磁盘LRU缓存（缓存目录下的dirName子目录），key经MD5后作为缓存键
 */
public class DiskLruCacheHelper {

    private static final long MAX_SIZE = 10L * 1024 * 1024;

    private final DiskLruCache mCache;

    public DiskLruCacheHelper(Context context, String dirName) throws IOException {
        mCache = DiskLruCache.open(new File(context.getCacheDir(), dirName), 1, 1, MAX_SIZE);
    }

    public boolean hasCache(String key) {
        return getFile(key) != null;
    }

    public Bitmap loadBitmap(String key) {
        File file = getFile(key);
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private File getFile(String key) {
        try {
            DiskLruCache.Value value = mCache.get(Util.MD5(key));
            return value == null ? null : value.getFile(0);
        } catch (IOException e) {
            return null;
        }
    }
}
