/*
 * Shrinks ViewPager pages linearly as they move away from the center: scale is 1.0 at position 0
 * and 0.9 at one page away or more.
 */
package cn.com.nordedor.autoexpert.widget.loopingviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {

    public static final float MAX_SCALE = 1.0f;
    public static final float MIN_SCALE = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        // Example: position -0.5 gives tempScale 0.5 and scale 0.9 + 0.5 * 0.1 = 0.95.
        float tempScale = position < 0 ? 1 + position : 1 - position;
        float slope = (MAX_SCALE - MIN_SCALE);
        float scaleValue = MIN_SCALE + tempScale * slope;
        
        view.setScaleX(scaleValue);
        view.setScaleY(scaleValue);
    }

}
