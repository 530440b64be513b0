package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView whose rows or header hold horizontal pagers: a drag that is more horizontal than
 * vertical is left to the child instead of scrolling the list.
 */
public class ViewpagerListView extends ListView {

    private float downX;
    private float downY;

    public ViewpagerListView(Context context) {
        super(context);
    }

    public ViewpagerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
