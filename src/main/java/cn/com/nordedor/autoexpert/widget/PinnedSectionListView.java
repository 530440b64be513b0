/*
 * The constructor installs scrollListener as the list's real listener; it calls the listener given
 * to setOnScrollListener and then recomputes the pinned row. onLayout also recomputes it and
 * forces a rebuild. updatePinnedView finds the nearest section row at or above the first visible
 * position, builds a detached copy of it through the adapter's getView, and derives pinnedOffset
 * from the next visible section row. dispatchDraw paints that copy over the list.
 * dispatchTouchEvent keeps touches that start on the copy, turning a tap into an item click and a
 * drag into normal scrolling.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView whose section rows (the view types the adapter reports as pinned) stay at the top
 * while their section scrolls; the next section row pushes the pinned one up. A tap on the pinned
 * row counts as a click on that section row.
 */
public class PinnedSectionListView extends ListView {

    /**
     * Without this interface on the adapter (directly, or wrapped by a HeaderViewListAdapter when
     * headers are added), no row is pinned.
     */
    public interface PinnedSectionListAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    /**
     * This is the caller's listener; the list's actual listener is always scrollListener.
     */
    private OnScrollListener delegateScrollListener;
    private View pinnedView;
    /**
     * -1 means no row is pinned. pinnedType decides whether the old copy can be handed back to
     * getView. pinnedOffset is zero or negative.
     */
    private int pinnedPosition = -1;
    private int pinnedType;
    private int pinnedOffset;

    private final int touchSlop;
    /**
     * A non-null value marks a gesture owned by the pinned row; it is a copy of the down event and
     * is recycled in clearPinnedTouch.
     */
    private MotionEvent pinnedDownEvent;

    private final OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (delegateScrollListener != null) {
                delegateScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
            updatePinnedView(false);
        }
    };

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // This calls super so the listener is installed; the override below would only store it as
        // the delegate.
        super.setOnScrollListener(scrollListener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        delegateScrollListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Data or size may have changed: rebuild the pinned row.
        updatePinnedView(true);
    }

    /**
     * Adding list headers wraps the adapter in HeaderViewListAdapter, so it is unwrapped to reach
     * the interface. The method returns null when the adapter lacks the interface.
     */
    private PinnedSectionListAdapter getPinnedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedSectionListAdapter ? (PinnedSectionListAdapter) adapter : null;
    }

    /** position is a list position (list headers included). */
    private boolean isPinned(PinnedSectionListAdapter pinnedAdapter, int position) {
        // The type comes from getAdapter(), which may be the wrapper, so positions count header
        // rows. Header and footer rows report a negative type, which the >= 0 check excludes.
        int type = getAdapter().getItemViewType(position);
        return type >= 0 && pinnedAdapter.isItemViewTypePinned(type);
    }

    private void updatePinnedView(boolean rebuild) {
        PinnedSectionListAdapter pinnedAdapter = getPinnedAdapter();
        int first = getFirstVisiblePosition();
        int count = getChildCount();
        int section = -1;
        if (pinnedAdapter != null && count > 0) {
            // This walks up from the first visible position to the nearest section row. Example:
            // first visible row 12 in a section whose row is 8 pins row 8; a section row that is
            // itself first visible is pinned.
            for (int p = first; p >= 0; p--) {
                if (isPinned(pinnedAdapter, p)) {
                    section = p;
                    break;
                }
            }
        }
        // With no section, the copy is dropped and the list is redrawn once so the copy
        // disappears.
        if (section == -1) {
            if (pinnedView != null) {
                pinnedView = null;
                pinnedPosition = -1;
                invalidate();
            }
            return;
        }
        // The copy is rebuilt after layout, on a change of section, or when none exists; scrolling
        // within a section reuses it.
        if (rebuild || section != pinnedPosition || pinnedView == null) {
            createPinnedView(section);
        }
        // The next section row, if visible, pushes the pinned row up.
        int top = getListPaddingTop();
        pinnedOffset = 0;
        // The loop starts at 1 because child 0 is the first visible row. Example: pinned height
        // 60, next section row top 40 with top padding 0 gives offset -20, so the copy is drawn 20
        // px higher. Once that row's top reaches 60 or more, the offset is 0.
        for (int i = 1; i < count; i++) {
            if (isPinned(pinnedAdapter, first + i)) {
                int nextTop = getChildAt(i).getTop();
                pinnedOffset = Math.min(0, nextTop - (top + pinnedView.getMeasuredHeight()));
                break;
            }
        }
        invalidate();
    }

    private void createPinnedView(int position) {
        int type = getAdapter().getItemViewType(position);
        // The old copy is passed as convertView only when its view type matches, as the
        // ListAdapter contract requires.
        View view = getAdapter().getView(position, pinnedView != null && pinnedType == type ? pinnedView : null, this);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The width matches the list's content width. The height is exact when the layout params
        // fix one; otherwise the view measures its own height.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getListPaddingLeft() - getListPaddingRight(), MeasureSpec.EXACTLY);
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // The copy is laid out at the origin and is never added as a child; dispatchDraw
        // translates it into place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        pinnedView = view;
        pinnedPosition = position;
        pinnedType = type;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (pinnedView != null) {
            int save = canvas.save();
            // The clip keeps the copy within the content area's left and right padding and below
            // the top padding while it is pushed up.
            canvas.clipRect(getListPaddingLeft(), getListPaddingTop(), getWidth() - getListPaddingRight(), getHeight());
            canvas.translate(getListPaddingLeft(), getListPaddingTop() + pinnedOffset);
            drawChild(canvas, pinnedView, getDrawingTime());
            canvas.restoreToCount(save);
        }
    }

    /**
     * The hit area matches where dispatchDraw places the copy, pinnedOffset included.
     */
    private boolean isOnPinnedView(float x, float y) {
        int top = getListPaddingTop() + pinnedOffset;
        return pinnedView != null && y >= top && y < top + pinnedView.getMeasuredHeight()
                && x >= getListPaddingLeft() && x < getListPaddingLeft() + pinnedView.getMeasuredWidth();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN && isOnPinnedView(ev.getX(), ev.getY())) {
            // A down on the copy is consumed and kept, so the row drawn underneath never receives
            // it.
            pinnedDownEvent = MotionEvent.obtain(ev);
            return true;
        }
        if (pinnedDownEvent != null) {
            if (action == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - pinnedDownEvent.getY()) > touchSlop) {
                // A drag that starts on the pinned row scrolls the list.
                super.dispatchTouchEvent(pinnedDownEvent);
                clearPinnedTouch();
                return super.dispatchTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_UP && isOnPinnedView(ev.getX(), ev.getY())) {
                // A tap counts only if the finger lifts while still on the copy, and the click is
                // reported at the section row's list position.
                performItemClick(pinnedView, pinnedPosition, getAdapter().getItemId(pinnedPosition));
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                clearPinnedTouch();
            }
            // Moves within the slop and the end of a pinned touch are consumed here.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void clearPinnedTouch() {
        pinnedDownEvent.recycle();
        pinnedDownEvent = null;
    }
}
