/*
 * Image loader for the banner widget that passes any path object to Glide as a string.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;
import android.widget.ImageView;

import cn.com.nordedor.autoexpert.widget.banner.loader.ImageLoader;

import com.bumptech.glide.Glide;

/**
 * 轮播图用Glide加载图片地址
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // String.valueOf turns a null path into the text "null" rather than throwing, and other
        // objects into their toString().
        Glide.with(context).load(String.valueOf(path)).into(imageView);
    }
}
