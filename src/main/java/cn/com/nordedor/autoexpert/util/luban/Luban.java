/*
 * Shrinks an image file on a background thread and saves it as a JPEG under the app cache
 * directory, replacing any earlier file of the same name. load and setCompressListener must be
 * called before launch, which uses both unchecked. launch runs compress on a new thread and posts
 * its result or exception to the main looper.
 */
package cn.com.nordedor.autoexpert.util.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片压缩：长边缩到1280以内、JPEG质量60，输出到缓存目录 luban/名字.jpg
 * 用法：Luban.with(ctx).load(file, name).setCompressListener(l).launch();
 */
public class Luban {

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private final Context mContext;
    private File mFile;
    private String mTargetName;
    private OnCompressListener mListener;

    private Luban(Context context) {
        // Keeping the application context means the background thread holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(File file, String targetName) {
        mFile = file;
        mTargetName = targetName;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * 后台压缩
     */
    public void launch() {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the caller's thread before the work starts; only onSuccess and onError are
        // posted.
        mListener.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File result = compress();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress() throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        if (longSide <= 0) {
            throw new IllegalArgumentException("not an image: " + mFile);
        }
        options.inSampleSize = 1;
        // Doubles the sample size while the halved long side stays at least 1280. For 5000 px:
        // 5000/2 = 2500 passes, 5000/4 = 1250 stops, so inSampleSize is 2 and decoding gives about
        // 2500 px.
        while (longSide / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
        // Continuing the example, 1280/2500 = 0.512 scales the long side to exactly 1280; images
        // already within 1280 skip scaling.
        float scale = (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        File dir = new File(mContext.getCacheDir(), "luban");
        dir.mkdirs();
        File target = new File(dir, mTargetName + ".jpg");
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return target;
    }
}
