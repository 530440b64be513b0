/*
 * Lays out a grid sized by a TableAdapter with its header row and column pinned. reset turns every
 * width and height into offset arrays; fill then clamps the scroll, finds the visible rows and
 * columns, moves cells that left into per-type scrap lists and asks the adapter, reusing scrap,
 * for cells that entered. Drags and OverScroller flings both go through scrollTable, which runs
 * fill again. Drawing orders children by layer and clips each so scrolled cells stay off the
 * headers.
 */
package cn.com.nordedor.autoexpert.widget.tablefixheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A table that scrolls both ways. Row -1 (the column headers) stays at the top, column -1 (the row
 * headers) stays at the left, and cell (-1, -1) is the fixed corner. Only the visible cells exist as
 * child views; cells that scroll out are handed back to the adapter as convertView.
 */
public class TableFixHeaders extends ViewGroup {

    private TableAdapter mAdapter;
    /** Column x offsets inside the body: mColX[c] is where column c starts, mColX[count] the total. */
    private int[] mColX = new int[1];
    private int[] mRowY = new int[1];
    /**
     * Sizes of column -1 and row -1; the body starts after them.
     */
    private int mHeaderWidth;
    private int mHeaderHeight;
    /**
     * Scroll into the body in pixels; it may be set out of range, and fill clamps it.
     */
    private int mScrollX;
    private int mScrollY;

    private final HashMap<Long, View> mCells = new HashMap<Long, View>();
    private final SparseArray<ArrayList<View>> mRecycled = new SparseArray<ArrayList<View>>();
    /**
     * Cached order for getChildDrawingOrder; null forces a rebuild.
     */
    private int[] mDrawOrder;

    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinimumVelocity;
    private final int mMaximumVelocity;
    /**
     * Down point for the slop test; mLastX and mLastY hold the last point already applied,
     * fractions kept.
     */
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private float mLastY;

    /**
     * Any change or invalidation from the adapter rebuilds sizes and cells via reset.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            reset();
        }

        @Override
        public void onInvalidated() {
            reset();
        }
    };

    public TableFixHeaders(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setChildrenDrawingOrderEnabled(true);
    }

    public void setAdapter(TableAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        adapter.registerDataSetObserver(mObserver);
        // Only a new adapter returns to the top-left; reset alone keeps the offsets.
        mScrollX = 0;
        mScrollY = 0;
        reset();
    }

    /** Drops every cell and re-reads the sizes; the scroll position is kept and clamped on layout. */
    private void reset() {
        // Cells and scrap go, since widths, heights and view types may all have changed.
        removeAllViews();
        mCells.clear();
        mRecycled.clear();
        int columns = mAdapter.getColumnCount();
        mColX = new int[columns + 1];
        for (int c = 0; c < columns; c++) {
            // Widths 80, 120 and 60 give {0, 80, 200, 260}: column 1 spans 80..200 and the body is
            // 260 wide.
            mColX[c + 1] = mColX[c] + mAdapter.getWidth(c);
        }
        int rows = mAdapter.getRowCount();
        mRowY = new int[rows + 1];
        for (int r = 0; r < rows; r++) {
            mRowY[r + 1] = mRowY[r] + mAdapter.getHeight(r);
        }
        mHeaderWidth = mAdapter.getWidth(-1);
        mHeaderHeight = mAdapter.getHeight(-1);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(mHeaderWidth + mColX[mColX.length - 1], widthMeasureSpec),
                resolveSize(mHeaderHeight + mRowY[mRowY.length - 1], heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        fill();
    }

    private int maxScrollX() {
        // A 500-wide body in a 400-wide view with a 100-wide header gives 500 - 300 = 200; never
        // below 0.
        return Math.max(0, mColX[mColX.length - 1] - (getWidth() - mHeaderWidth));
    }

    private int maxScrollY() {
        return Math.max(0, mRowY[mRowY.length - 1] - (getHeight() - mHeaderHeight));
    }

    /** Index of the first and last entries of starts[] whose span meets [from, from + size). */
    private static int[] visibleRange(int[] starts, int from, int size) {
        int count = starts.length - 1;
        int first = 0;
        // Skips spans ending at or before from: starts {0, 100, 250, 300}, from 120 and size 100
        // stop first at 1.
        while (first < count && starts[first + 1] <= from) {
            first++;
        }
        int last = first;
        // starts[1] = 100 < 220 moves last to 2, starts[2] = 250 stops it, giving {1, 1}; no spans
        // or a size of 0 or less give an empty range.
        while (last < count && starts[last] < from + size) {
            last++;
        }
        return new int[]{first, last - 1};
    }

    private static long key(int row, int column) {
        // Shifts both by one so -1 becomes 0 and the low half stays non-negative: row 2, column 0
        // gives (3 << 32) | 1.
        return ((long) (row + 1) << 32) | (column + 1);
    }

    /** Recycles the cells that left the screen, creates the ones that entered and positions all. */
    private void fill() {
        if (mAdapter == null) {
            return;
        }
        mScrollX = Math.max(0, Math.min(mScrollX, maxScrollX()));
        mScrollY = Math.max(0, Math.min(mScrollY, maxScrollY()));
        int[] cols = visibleRange(mColX, mScrollX, getWidth() - mHeaderWidth);
        int[] rows = visibleRange(mRowY, mScrollY, getHeight() - mHeaderHeight);

        Iterator<Map.Entry<Long, View>> it = mCells.entrySet().iterator();
        while (it.hasNext()) {
            View cell = it.next().getValue();
            CellParams lp = (CellParams) cell.getLayoutParams();
            // Header cells need only their other index in range: a row -1 cell goes once its
            // column leaves.
            boolean rowShown = lp.row == -1 || (lp.row >= rows[0] && lp.row <= rows[1]);
            boolean columnShown = lp.column == -1 || (lp.column >= cols[0] && lp.column <= cols[1]);
            if (!rowShown || !columnShown) {
                it.remove();
                removeViewInLayout(cell);
                if (lp.type != TableAdapter.IGNORE_ITEM_VIEW_TYPE) {
                    ArrayList<View> scrap = mRecycled.get(lp.type);
                    if (scrap == null) {
                        scrap = new ArrayList<View>();
                        mRecycled.put(lp.type, scrap);
                    }
                    scrap.add(cell);
                }
            }
        }

        // Visits -1, then rows[0]..rows[1], so headers and corner come first; an empty range
        // visits only -1.
        for (int row = -1; row <= rows[1]; row = row == -1 ? rows[0] : row + 1) {
            for (int column = -1; column <= cols[1]; column = column == -1 ? cols[0] : column + 1) {
                View cell = mCells.get(key(row, column));
                if (cell == null) {
                    cell = makeCell(row, column);
                }
                // Header 100, mColX[1] = 80 and mScrollX 50 place column 1 at x = 130; headers
                // stay at 0.
                int x = column == -1 ? 0 : mHeaderWidth + mColX[column] - mScrollX;
                int y = row == -1 ? 0 : mHeaderHeight + mRowY[row] - mScrollY;
                cell.layout(x, y, x + cell.getMeasuredWidth(), y + cell.getMeasuredHeight());
            }
        }
    }

    private View makeCell(int row, int column) {
        int type = mAdapter.getItemViewType(row, column);
        View convertView = null;
        // Takes the last recycled view of this type, or null so the adapter creates one.
        ArrayList<View> scrap = type == TableAdapter.IGNORE_ITEM_VIEW_TYPE ? null : mRecycled.get(type);
        if (scrap != null && !scrap.isEmpty()) {
            convertView = scrap.remove(scrap.size() - 1);
        }
        View cell = mAdapter.getView(row, column, convertView, this);
        int width = column == -1 ? mHeaderWidth : mColX[column + 1] - mColX[column];
        int height = row == -1 ? mHeaderHeight : mRowY[row + 1] - mRowY[row];
        CellParams lp = new CellParams(width, height);
        lp.row = row;
        lp.column = column;
        lp.type = type;
        // The offset arrays, not the view, decide the size, forced with EXACTLY.
        cell.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        // Adds without requesting layout, since fill runs inside onLayout or a scroll; -1 appends.
        addViewInLayout(cell, -1, lp, true);
        mCells.put(key(row, column), cell);
        return cell;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Child indexes shift on any add or remove, so the cached order is dropped.
        mDrawOrder = null;
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mDrawOrder = null;
    }

    /** Body cells first, then the header cells, then the corner, so headers cover the body. */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (mDrawOrder == null || mDrawOrder.length != childCount) {
            mDrawOrder = new int[childCount];
            int n = 0;
            for (int layer = 0; layer <= 2; layer++) {
                for (int index = 0; index < childCount; index++) {
                    CellParams lp = (CellParams) getChildAt(index).getLayoutParams();
                    // Layer counts the -1 indexes: 0 body, 1 header, 2 corner; each pass appends
                    // one layer.
                    if ((lp.row == -1 ? 1 : 0) + (lp.column == -1 ? 1 : 0) == layer) {
                        mDrawOrder[n++] = index;
                    }
                }
            }
        }
        return mDrawOrder[i];
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        CellParams lp = (CellParams) child.getLayoutParams();
        canvas.save();
        // Each cell is clipped to start after the header on every axis it scrolls on, so the
        // header row stays right of the corner and body cells below and right of the headers.
        canvas.clipRect(lp.column == -1 ? 0 : mHeaderWidth, lp.row == -1 ? 0 : mHeaderHeight, getWidth(), getHeight());
        boolean result = super.drawChild(canvas, child, drawingTime);
        canvas.restore();
        return result;
    }

    private void scrollTable(int x, int y) {
        mScrollX = x;
        mScrollY = y;
        fill();
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                // A touch during a fling stops it and takes the gesture, so the tap does not reach
                // a cell.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop || Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    // Past the slop on either axis the parent may no longer intercept, and this
                    // view takes the rest.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // DOWN is skipped because onInterceptTouchEvent has already added it.
        if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            mVelocityTracker.addMovement(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = ev.getX();
                mLastY = ev.getY();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (mLastX - ev.getX());
                int dy = (int) (mLastY - ev.getY());
                scrollTable(mScrollX + dx, mScrollY + dy);
                // Only whole pixels are consumed: last 10.0 and x 8.6 give dx 1 and mLastX 9.0,
                // carrying 0.4.
                mLastX -= dx;
                mLastY -= dy;
                break;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int vx = (int) mVelocityTracker.getXVelocity();
                int vy = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(vx) > mMinimumVelocity || Math.abs(vy) > mMinimumVelocity) {
                    // Negated because a finger moving right scrolls toward smaller offsets;
                    // bounded to 0..max.
                    mScroller.fling(mScrollX, mScrollY, -vx, -vy, 0, maxScrollX(), 0, maxScrollY());
                    postInvalidateOnAnimation();
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
        }
        return true;
    }

    /** Tells a parent such as a ViewPager or a refresh layout that the table can still move. */
    @Override
    public boolean canScrollHorizontally(int direction) {
        // A negative direction asks about moving toward offset 0.
        return direction < 0 ? mScrollX > 0 : mScrollX < maxScrollX();
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return direction < 0 ? mScrollY > 0 : mScrollY < maxScrollY();
    }

    @Override
    public void computeScroll() {
        // Each frame of a fling moves the table and asks for the next frame.
        if (mScroller.computeScrollOffset()) {
            scrollTable(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Carries row, column and view type, read by fill, drawing order and clipping.
     */
    private static class CellParams extends LayoutParams {
        int row;
        int column;
        int type;

        CellParams(int width, int height) {
            super(width, height);
        }
    }
}
