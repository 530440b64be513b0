/*
 * Groups the PhotoView and ProgressBar for one picture with the loaded Drawable, so all three
 * travel together as one value.
 */
package cn.com.nordedor.autoexpert.beans;

import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import cn.com.nordedor.autoexpert.widget.photoview.PhotoView;

/**
 * 图片浏览页加载中的一张图片：随 Handler 消息传递的视图和结果
 */
public class GalleryBean {

    private String url;
    /**
     * The fields hold references to views, so an instance kept in a queued message keeps those
     * views alive until the message is handled.
     */
    private PhotoView photoView;
    private ProgressBar progressBar;
    private Drawable drawable;

    public void setUrl(String url) {
        this.url = url;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public void setPhotoView(PhotoView photoView) {
        this.photoView = photoView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
