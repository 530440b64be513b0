package cn.com.nordedor.autoexpert.widget.smoothprogressbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    /**
     * Generate drawable in order to show SmoothProgressBar
     *
     * @param colors        colors to draw
     * @param strokeWidth   stroke width.
     */
    public static Drawable generateDrawableWithColors(final int[]
                                                                 colors, final float strokeWidth) {
        // A null or empty color array returns null instead of a drawable, so callers must handle
        // null.
        return (colors != null && colors.length != 0) ? new ShapeDrawable(new ColorsShape(strokeWidth,
                colors)) : null;
    }
}
