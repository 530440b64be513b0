/*
 * Implements a horizontally scrolling AdapterView that keeps only on-screen items as children.
 * Touches feed a GestureDetector that scrolls by drag or starts an OverScroller fling;
 * scrollContentTo clamps mCurrentX to 0..mMaxX and requests layout. onLayout does the work: it
 * moves children that left the visible band on either side into per-view-type scrap lists, adds
 * items from the adapter on the right and then the left until the band is covered, records mMaxX
 * once the last item is placed, and positions the children. An adapter change or new size restarts
 * the list at its beginning.
 */
package cn.com.nordedor.autoexpert.widget.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * A list laid out left to right that scrolls horizontally. Only the visible items exist as child
 * views; items that scroll out are offered back to the adapter as convertView. Items are separated
 * by the android:divider drawable, whose intrinsic width is the divider width. A tap on an item
 * goes to the OnItemClickListener. Children are created during layout, so a subclass can prepare
 * values the adapter reads in getView in onLayout before calling super.onLayout.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter mAdapter;
    private Drawable mDivider;
    /**
     * Divider's intrinsic width, or 0 when there is no divider or it reports none (-1).
     */
    private int mDividerWidth;

    /** Scroll offset of the content; mMaxX is unknown (MAX_VALUE) until the last item is laid out. */
    private int mCurrentX;
    /**
     * While unknown it does not limit drag or fling.
     */
    private int mMaxX = Integer.MAX_VALUE;
    /** Adapter position and content x of the leftmost child. */
    private int mFirstPosition;
    /**
     * Content x, before mCurrentX is subtracted; each following child starts at the previous one's
     * x plus its width plus mDividerWidth.
     */
    private int mFirstItemX;
    /**
     * Set by setAdapter and the data observer; the next onLayout discards every child and starts
     * again at position 0.
     */
    private boolean mDataChanged;

    /**
     * Scrap views keyed by getItemViewType, handed back to getView as convertView.
     */
    private final SparseArray<ArrayList<View>> mRecycled = new SparseArray<ArrayList<View>>();
    private final OverScroller mScroller;
    private final GestureDetector mGestureDetector;
    private final int mTouchSlop;
    /**
     * X of the last down, used to tell a horizontal drag from a tap.
     */
    private float mDownX;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.divider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mDividerWidth = mDivider != null ? Math.max(0, mDivider.getIntrinsicWidth()) : 0;
        mScroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running fling.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Once scrolling starts, the parent may no longer take the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
                // distanceX is the finger step reversed: dragging left gives a positive value and
                // raises mCurrentX, showing items further right.
                scrollContentTo(mCurrentX + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated since a leftward fling must raise mCurrentX; the range stops
                // at mMaxX, which is Integer.MAX_VALUE until the last item is laid out, after
                // which onLayout clamps.
                mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only x is compared; child i is adapter position mFirstPosition + i.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        int position = mFirstPosition + i;
                        performItemClick(child, position, mAdapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public int getDividerWidth() {
        return mDividerWidth;
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        mRecycled.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataObserver);
        }
        mDataChanged = true;
        requestLayout();
    }

    /** Items have no selected state in this list. */
    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void scrollContentTo(int x) {
        // With mMaxX 500, x -20 becomes 0 and x 600 becomes 500.
        mCurrentX = Math.max(0, Math.min(x, mMaxX));
        // Children are moved by layout rather than scrollTo, because items are added and removed
        // as they enter or leave the band.
        requestLayout();
    }

    @Override
    public void computeScroll() {
        // Steps the fling every frame until the scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollContentTo(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only a height that is not exact is derived; an exact height is kept.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            // Without a fixed height the list is as tall as its first item.
            View child = obtainView(0);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The measured view goes to the scrap, so the first layout can reuse it for position
            // 0.
            recycle(0, child);
            // resolveSize keeps the result within an AT_MOST limit.
            int height = resolveSize(child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private View obtainView(int position) {
        ArrayList<View> scrap = mRecycled.get(mAdapter.getItemViewType(position));
        // Takes the last scrapped view of the same type, or null so the adapter creates one.
        View convertView = scrap != null && !scrap.isEmpty() ? scrap.remove(scrap.size() - 1) : null;
        return mAdapter.getView(position, convertView, this);
    }

    private void recycle(int position, View child) {
        int type = mAdapter.getItemViewType(position);
        // Views of type ITEM_VIEW_TYPE_IGNORE are never reused.
        if (type == ITEM_VIEW_TYPE_IGNORE) {
            return;
        }
        ArrayList<View> scrap = mRecycled.get(type);
        if (scrap == null) {
            scrap = new ArrayList<View>();
            mRecycled.put(type, scrap);
        }
        scrap.add(child);
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Attaches without requesting another layout pass.
        addViewInLayout(child, index, lp, true);
        // Children get the list's inner height, so this needs the list's own size.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Explicit sizes are exact; any other width is unspecified so the item takes its own
        // width; a match_parent height fills the inner height, other heights are at most that.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(height, lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged || changed) {
            // Items are bound again from the start, so they pick up new data or a new size. After a
            // data change a child's position may no longer give its view type, so it is not reused.
            for (int i = 0; !mDataChanged && i < getChildCount(); i++) {
                recycle(mFirstPosition + i, getChildAt(i));
            }
            // Scrolling returns to the start and mMaxX becomes unknown until the last item is
            // placed again.
            removeAllViewsInLayout();
            mDataChanged = false;
            mCurrentX = 0;
            mMaxX = Integer.MAX_VALUE;
            mFirstPosition = 0;
            mFirstItemX = 0;
        }
        // Width of the visible band: content x from mCurrentX to mCurrentX + viewWidth is on
        // screen.
        int viewWidth = right - left - getPaddingLeft() - getPaddingRight();
        int count = mAdapter.getCount();

        // Drop the children that left the screen on either side.
        while (getChildCount() > 0 && mFirstItemX + getChildAt(0).getMeasuredWidth() <= mCurrentX) {
            // A child whose right edge is at or left of mCurrentX is gone: with mFirstItemX 0,
            // width 100 and mCurrentX 100 it is dropped and mFirstItemX becomes 100 plus the
            // divider.
            View child = getChildAt(0);
            mFirstItemX += child.getMeasuredWidth() + mDividerWidth;
            recycle(mFirstPosition, child);
            removeViewInLayout(child);
            mFirstPosition++;
        }
        // Content x just past the last child's divider, where the next item would start.
        int rightEdge = mFirstItemX;
        for (int i = 0; i < getChildCount(); i++) {
            rightEdge += getChildAt(i).getMeasuredWidth() + mDividerWidth;
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // Left edge of the last child; it is dropped once it starts at or beyond the band's
            // right edge.
            int lastLeft = rightEdge - mDividerWidth - last.getMeasuredWidth();
            if (lastLeft < mCurrentX + viewWidth) {
                break;
            }
            recycle(mFirstPosition + getChildCount() - 1, last);
            removeViewInLayout(last);
            rightEdge = lastLeft;
        }

        // Add children on the right, then on the left, until the screen is covered.
        if (getChildCount() == 0 && mFirstPosition >= count) {
            // With no child left and mFirstPosition at or past the item count, filling restarts at
            // item 0 and content x 0.
            mFirstPosition = 0;
            mFirstItemX = 0;
            rightEdge = 0;
        }
        // Appends until the band is covered or the data ends; each item adds its width plus one
        // divider.
        while (rightEdge < mCurrentX + viewWidth && mFirstPosition + getChildCount() < count) {
            int position = mFirstPosition + getChildCount();
            View child = addItem(position, -1);
            rightEdge += child.getMeasuredWidth() + mDividerWidth;
            if (position == count - 1) {
                // The last item fixes the limit, leaving out the trailing divider: 5 items of 100
                // with divider 10 and viewWidth 300 give rightEdge 550, so mMaxX = 550 - 10 - 300
                // = 240.
                mMaxX = Math.max(0, rightEdge - mDividerWidth - viewWidth);
            }
        }
        // Prepends after a scroll back left, moving mFirstItemX left by each new child's width and
        // divider.
        while (mFirstItemX > mCurrentX && mFirstPosition > 0) {
            mFirstPosition--;
            View child = addItem(mFirstPosition, 0);
            mFirstItemX -= child.getMeasuredWidth() + mDividerWidth;
        }
        // Clamps once mMaxX is known, when a scroll or fling passed the end before the last item
        // was measured.
        if (mCurrentX > mMaxX) {
            mCurrentX = mMaxX;
        }

        // Screen x of the first child: left padding plus its content x minus the scroll offset.
        int x = getPaddingLeft() + mFirstItemX - mCurrentX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mDividerWidth;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDivider != null && mDividerWidth > 0) {
            // Dividers go only between children, starting at each child's right edge; none follows
            // the last visible child.
            for (int i = 0; i < getChildCount() - 1; i++) {
                View child = getChildAt(i);
                mDivider.setBounds(child.getRight(), getPaddingTop(), child.getRight() + mDividerWidth, getHeight() - getPaddingBottom());
                mDivider.draw(canvas);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // The down reaches the detector here, since onTouchEvent never gets it when a
                // child takes the touch.
                mGestureDetector.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // The list takes the gesture only after a horizontal move beyond the touch slop;
                // smaller and vertical moves stay with the children.
                return Math.abs(ev.getX() - mDownX) > mTouchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The down event already reached the detector in onInterceptTouchEvent.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mGestureDetector.onTouchEvent(ev);
        }
        // True keeps the rest of the gesture coming to this list.
        return true;
    }
}
