/*
 * Screen helpers: dp to pixels rounded to nearest, and the current display width in pixels, which
 * follows the current orientation.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;

public class ScreenExtUtils {

    public static int dpToPxInt(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidthPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
