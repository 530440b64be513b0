package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that cannot be swiped; pages change only through setCurrentItem (the home tabs).
 * Touches still reach the pages.
 */
public class NoHorizontalMoveViewPager extends ViewPager {

    public NoHorizontalMoveViewPager(Context context) {
        super(context);
    }

    public NoHorizontalMoveViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
