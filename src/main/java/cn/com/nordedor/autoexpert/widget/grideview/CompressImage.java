/*
 * Decodes an image file at reduced size: a bounds-only decode reads its dimensions, then the file
 * is decoded again with a power-of-two sample size.
 */
package cn.com.nordedor.autoexpert.widget.grideview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按目标尺寸采样解码，用于缩略图
 */
public class CompressImage {

    public static Bitmap decodeSampledBitmapFromPath(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while the next halving still meets both targets: 1000x800 with 200x200 stops at
        // 4, giving 250x200.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
