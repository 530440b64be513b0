/*
 * dispatchTouchEvent moves the scroll view's first child with translationY instead of scrolling
 * when the view cannot scroll further at the top or bottom. It reads the current pull from that
 * translation. On up or cancel, a nonzero offset animates back to 0, may be reported to
 * onPullListener, and the scroll view receives a cancel in place of the real event.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView whose content can be pulled past the top or bottom edge and springs back on release.
 * A pull longer than a threshold is reported to the OnPullListener.
 */
public class ReboundScrollView extends ScrollView {

    public interface OnPullListener {
        void onPull(boolean isPullDown, boolean isPullUp);
    }

    /**
     * Content moves half as far as the finger.
     */
    private static final float RESISTANCE = 0.5f;
    private static final int PULL_THRESHOLD_DP = 50;

    /**
     * Both directions are enabled by default; setSupportPullUp sets them together.
     */
    private boolean canPullDown = true;
    private boolean canPullUp = true;
    private OnPullListener onPullListener;
    private float lastY;

    public ReboundScrollView(Context context) {
        super(context);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSupportPullUp(boolean pullDown, boolean pullUp) {
        canPullDown = pullDown;
        canPullUp = pullUp;
    }

    public void setOnPullListener(OnPullListener listener) {
        onPullListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View content = getChildAt(0);
        float offset = content.getTranslationY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                // A downward pull starts only at offset 0, with a downward move and no room to
                // scroll up. Once the offset is above 0, every move adjusts it. The clamp at 0
                // keeps one move from flipping it into an upward pull: offset 30 with dy -80 gives
                // 30 - 40, clamped to 0.
                if (offset > 0 || (offset == 0 && dy > 0 && canPullDown && !canScrollVertically(-1))) {
                    content.setTranslationY(Math.max(0, offset + dy * RESISTANCE));
                    return true;
                }
                // This mirrors the case above for pulling up at the bottom edge; the clamp keeps
                // the offset at 0 or below.
                if (offset < 0 || (offset == 0 && dy < 0 && canPullUp && !canScrollVertically(1))) {
                    content.setTranslationY(Math.min(0, offset + dy * RESISTANCE));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset != 0) {
                    content.animate().translationY(0).setDuration(200).start();
                    // 50 dp converted to pixels. Example: at density 2 the threshold is 100 px,
                    // which takes a 200 px finger move at the 0.5 resistance.
                    float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                    if (onPullListener != null && Math.abs(offset) >= threshold) {
                        // A positive offset reports a pull down, a negative one a pull up.
                        onPullListener.onPull(offset > 0, offset < 0);
                    }
                    // The scroll view saw no moves during the pull: end its gesture without a fling or click.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
