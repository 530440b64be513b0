/*
 * Bitmap helpers that shrink an image to fit a box, encode it as JPEG bytes, or encode it as PNG
 * Base64 off the main thread. The first two are synchronous static calls. loadBitmapBase64 is an
 * instance method that returns its result through a callback on the main looper.
 */
package cn.com.nordedor.autoexpert.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    public interface ImageBase64Callback {
        /**
         * 失败时为空串
         */
        void imageBase64Loaded(String base64);
    }

    /**
     * 等比缩小到maxWidth×maxHeight以内
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        // The smaller ratio keeps the aspect. For example, 4000x3000 into 1000x1000 gives
        // min(0.25, 0.333) = 0.25, so the result is 1000x750.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // A bitmap that already fits gives a scale of 1 or more and is returned as the same
        // object, not a copy.
        if (scale >= 1) {
            return bitmap;
        }
        // Math.max(1, ...) keeps each side at least one pixel when the scale is tiny, for example
        // for a very thin strip.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * 图片的JPEG字节，bitmap为null时返回null
     */
    public static byte[] getBitmapData(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality is 90 of 100, and the size of the output depends on the image content.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * 后台线程转成PNG的Base64（不换行），在主线程回调
     */
    public void loadBitmapBase64(final Bitmap bitmap, final ImageBase64Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The result starts empty, so any failure, including a null bitmap, still reaches
                // the callback with "".
                String base64 = "";
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = base64;
                // The result is posted to the main looper, so the callback runs on the main thread
                // even when encoding failed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageBase64Loaded(result);
                    }
                });
            }
        }).start();
    }
}
