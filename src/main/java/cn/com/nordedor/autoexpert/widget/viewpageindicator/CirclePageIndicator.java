/*
 * Draws one dot per page of a ViewPager's adapter, filling the dot of mCurrentPage. The indicator
 * registers itself as the pager's page-change listener, keeps mCurrentPage from onPageSelected or
 * setCurrentItem and redraws; each pager event is then forwarded to the listener set through
 * setOnPageChangeListener. Measuring and drawing share one spacing rule, dot centers 4 radii
 * apart.
 */
package cn.com.nordedor.autoexpert.widget.viewpageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;

/**
 * A row (or column) of dots, one per page, with the current page's dot filled. Pages of a
 * LoopViewPager are its real pages.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private int mOrientation = LinearLayout.HORIZONTAL;
    private final float mRadius;
    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius of 3 dp in pixels, which sets both the dot size and the spacing.
        mRadius = 3 * getResources().getDisplayMetrics().density;
        mPaintPage.setColor(0x80ffffff);
        mPaintFill.setColor(0xffffffff);
    }

    /** LinearLayout.HORIZONTAL or LinearLayout.VERTICAL. */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
        requestLayout();
    }

    private int getCount() {
        // Zero when no pager or adapter is attached, so the view then measures almost empty and
        // draws nothing.
        return mViewPager != null && mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Dots are one diameter apart.
        int along = (int) Math.ceil(count * 2 * mRadius + Math.max(0, count - 1) * 2 * mRadius) + 1;
        int across = (int) Math.ceil(2 * mRadius) + 1;
        if (mOrientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(resolveSize(along + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(across + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(across + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                    resolveSize(along + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        boolean horizontal = mOrientation == LinearLayout.HORIZONTAL;
        float length = horizontal ? getWidth() - getPaddingLeft() - getPaddingRight() : getHeight() - getPaddingTop() - getPaddingBottom();
        // Centers the run of (4 count - 2) radii in the padded length, then adds one radius to
        // reach the first center: length 100, 3 dots and radius 6 give (100 - 60) / 2 + 6 = 26, so
        // centers fall at 26, 50 and 74 plus padding.
        float start = (horizontal ? getPaddingLeft() : getPaddingTop()) + (length - (count * 4 - 2) * mRadius) / 2 + mRadius;
        float across = horizontal ? getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f
                : getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        for (int i = 0; i < count; i++) {
            float along = start + i * 4 * mRadius;
            Paint paint = i == mCurrentPage ? mPaintFill : mPaintPage;
            if (horizontal) {
                canvas.drawCircle(along, across, mRadius, paint);
            } else {
                canvas.drawCircle(across, along, mRadius, paint);
            }
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager != view) {
            mViewPager = view;
            // A LoopViewPager gets the indicator through setOnPageChangeListener; any other pager
            // adds it beside its existing listeners.
            if (view instanceof LoopViewPager) {
                view.setOnPageChangeListener(this);
            } else {
                view.addOnPageChangeListener(this);
            }
        }
        // Read even when the pager is unchanged, so calling again resyncs the filled dot.
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Needs a pager set first; the dot updates at once without waiting for onPageSelected.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Only forwarded; the dots do not move while a page is dragged.
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The selected position becomes the filled dot; a position at or past the count fills
        // none.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
