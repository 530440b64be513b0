/*
 * overScrollBy turns a downward over-scroll at the top of the list into growth of the parallax
 * view's layout height. onTouchEvent animates that height back to defaultHeight when the finger
 * lifts or the gesture is cancelled. Both act only after setParallaxView has been called, and
 * setParallaxHeight applies each height through the view's layout params.
 */
package cn.com.nordedor.autoexpert.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * PinnedSectionListView with a zooming header: pulling down at the top of the list stretches the
 * parallax view up to zoomRatio times its default height; on release it springs back.
 */
public class PinnedSectionHeaderZoomListView extends PinnedSectionListView {

    public interface PinnedSectionHeaderZoomListAdapter extends PinnedSectionListAdapter {
    }

    private View parallaxView;
    private int defaultHeight;
    /**
     * Ratio 1 makes the maximum height equal defaultHeight, so the header cannot stretch until
     * setZoomRatio raises it.
     */
    private double zoomRatio = 1;

    public PinnedSectionHeaderZoomListView(Context context) {
        super(context);
    }

    public PinnedSectionHeaderZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setZoomRatio(double zoomRatio) {
        this.zoomRatio = zoomRatio;
    }

    public void setParallaxView(View view, int defaultHeightPx) {
        parallaxView = view;
        defaultHeight = defaultHeightPx;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
            int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only a touch drag pulling down past the top (negative deltaY) stretches the header.
        if (parallaxView != null && isTouchEvent && deltaY < 0) {
            int height = parallaxView.getHeight();
            int maxHeight = (int) (defaultHeight * zoomRatio);
            if (height < maxHeight) {
                // Half of the pull is applied. Example: default 300, ratio 1.5 gives a maximum of
                // 450; at height 300 with deltaY -40 the header becomes 320. While the header can
                // still grow, the superclass over-scroll is skipped.
                setParallaxHeight(Math.min(maxHeight, height - deltaY / 2));
                return true;
            }
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (parallaxView != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && parallaxView.getHeight() > defaultHeight) {
            // The animation runs from the current height to defaultHeight over 200 ms, setting the
            // height on each frame. The event still goes on to super.onTouchEvent.
            ValueAnimator animator = ValueAnimator.ofInt(parallaxView.getHeight(), defaultHeight);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setParallaxHeight((Integer) animation.getAnimatedValue());
                }
            });
            animator.setDuration(200);
            animator.start();
        }
        return super.onTouchEvent(ev);
    }

    private void setParallaxHeight(int height) {
        ViewGroup.LayoutParams lp = parallaxView.getLayoutParams();
        lp.height = height;
        parallaxView.setLayoutParams(lp);
    }
}
