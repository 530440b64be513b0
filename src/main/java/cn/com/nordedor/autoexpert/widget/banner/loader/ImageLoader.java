package cn.com.nordedor.autoexpert.widget.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Loads one banner image (path is an element of Banner.setImages) into the page's ImageView. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
