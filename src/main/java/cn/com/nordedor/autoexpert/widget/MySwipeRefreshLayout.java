/*
 * Records where each gesture goes down. When a move travels past the touch slop horizontally, and
 * farther horizontally than vertically, the gesture is marked horizontal and interception is
 * refused for the rest of it, so the child keeps the drag. Every other event goes through
 * SwipeRefreshLayout's own interception.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that does not take a horizontal drag (a banner inside the list) as a pull.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean horizontalDrag;

    public MySwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Each new gesture starts unmarked, so a vertical pull after a horizontal one
                // still refreshes.
                horizontalDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (horizontalDrag) {
                    return false;
                }
                float dx = Math.abs(ev.getX() - downX);
                // Example: slop 16, dx 20, dy 10 gives a horizontal drag. dx 20, dy 25 is left to
                // the refresh logic.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    horizontalDrag = true;
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
