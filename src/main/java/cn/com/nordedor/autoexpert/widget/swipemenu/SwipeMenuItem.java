/*
 * Holds the look of one swipe-menu button, which SwipeMenuListView reads once when it builds a
 * row's buttons. Unset fields keep Java defaults. A zero title size leaves the TextView's own
 * size. A zero colour is fully transparent text.
 */
package cn.com.nordedor.autoexpert.widget.swipemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a title on a background, with a fixed width in pixels.
 */
public class SwipeMenuItem {

    private String title;
    private Drawable background;
    /**
     * Used as the button's LinearLayout width, so the row's menu width is the sum of these.
     */
    private int width;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** In sp. */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
