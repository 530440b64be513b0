/*
 * Plays a short pop on a view: it scales up around its centre and then back to normal size.
 */
package cn.com.nordedor.autoexpert.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class AnimationTools {

    /**
     * 点赞按钮放大后弹回
     */
    public static void scale(View view) {
        // The view grows to 1.5x about its centre. One REVERSE repeat makes it 150 ms up and 150
        // ms back, ending at the original size.
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }
}
