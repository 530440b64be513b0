/*
 * Wraps the caller's adapter in MenuAdapter, so each row becomes a MenuLayout holding the
 * adapter's view plus a strip of buttons. A row is slid by changing its mOffset.
 * onInterceptTouchEvent, checkSwipe and onTouchEvent share the touch state. ACTION_DOWN records
 * the touched row and may close the open one, the first move past the slop chooses swipe or
 * scroll, and release snaps the row open or shut. mOpenView tracks the open row; MenuAdapter
 * clears it when that row is recycled, and a button click clears it when it closes the menu.
 */
package cn.com.nordedor.autoexpert.widget.swipemenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose adapter rows slide left under a horizontal swipe to reveal the menu built by
 * the SwipeMenuCreator. A row opens when swiped past half its menu width and closes otherwise;
 * touching another row, or the content of the open row, closes it. Header and footer rows have
 * no menu. A click on a menu button reports the row's adapter position and the button index.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /** Returning false closes the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    /**
     * No decision yet for this gesture.
     */
    private static final int TOUCH_NONE = 0;
    /**
     * The gesture slides mTouchView.
     */
    private static final int TOUCH_SWIPE = 1;
    /**
     * The gesture scrolls the list; no swipe can start until the next ACTION_DOWN.
     */
    private static final int TOUCH_SCROLL = 2;
    /** The gesture only closed an open menu; the rest of it is swallowed. */
    private static final int TOUCH_BLOCKED = 3;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;

    private final int mTouchSlop;
    private int mTouchState = TOUCH_NONE;
    private float mDownX;
    private float mDownY;
    /**
     * A ListView position counting header rows, given to the swipe listener; MenuLayout.mPosition
     * is the wrapped adapter's position.
     */
    private int mTouchPosition;
    /**
     * Row offset at ACTION_DOWN, so swiping an open row continues from its open position.
     */
    private int mStartOffset;
    /**
     * The row under ACTION_DOWN, or null for headers, footers and empty space, which cannot swipe.
     */
    private MenuLayout mTouchView;
    private MenuLayout mOpenView;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Null passes through unwrapped.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_NONE;
                mTouchPosition = pointToPosition((int) ev.getX(), (int) ev.getY());
                View row = getChildAt(mTouchPosition - getFirstVisiblePosition());
                mTouchView = row instanceof MenuLayout ? (MenuLayout) row : null;
                // Closes the open row when another row is touched, or when its visible content is
                // touched. Example: width 1080, offset 300 closes for x < 780, so taps on the
                // buttons still reach them. Intercepting keeps the tap from reaching the row.
                if (mOpenView != null && (mOpenView != mTouchView || ev.getX() < mOpenView.getWidth() - mOpenView.mOffset)) {
                    mOpenView.smoothTo(0);
                    mOpenView = null;
                    mTouchState = TOUCH_BLOCKED;
                    return true;
                }
                mStartOffset = mTouchView != null ? mTouchView.mOffset : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // After a swipe is chosen, intercepting takes the rest of the gesture from the
                // row's children.
                if (checkSwipe(ev)) {
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /** Decides on the first move past the slop whether the gesture swipes a row or scrolls the list. */
    private boolean checkSwipe(MotionEvent ev) {
        // Decided once per gesture, and only over a MenuLayout row.
        if (mTouchState == TOUCH_NONE && mTouchView != null) {
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // dx is absolute, so a swipe may begin in either direction, e.g. slop 24, dx 30, dy
            // 10.
            if (dx > mTouchSlop && dx > dy) {
                mTouchState = TOUCH_SWIPE;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mOnSwipeListener != null) {
                    mOnSwipeListener.onSwipeStart(mTouchPosition);
                }
            } else if (dy > mTouchSlop) {
                mTouchState = TOUCH_SCROLL;
            }
        }
        return mTouchState == TOUCH_SWIPE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Swallows the gesture that closed a row until it ends.
        if (mTouchState == TOUCH_BLOCKED) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState != TOUCH_SWIPE && checkSwipe(ev)) {
                    // The list may have a pressed row or a pending long press; drop them.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mTouchState == TOUCH_SWIPE) {
                    // Stops a running settle so it does not fight the finger.
                    if (mTouchView.mAnimator != null) {
                        mTouchView.mAnimator.cancel();
                    }
                    // Leftward travel widens the offset, e.g. start 0, down at 800, finger at 650
                    // gives 150, clamped by setOffset to [0, menuWidth].
                    mTouchView.setOffset(mStartOffset + (int) (mDownX - ev.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchState = TOUCH_NONE;
                    // Integer half, e.g. menu 300: offset 151 opens, 150 closes.
                    boolean open = mTouchView.mOffset > mTouchView.menuWidth() / 2;
                    mTouchView.smoothTo(open ? mTouchView.menuWidth() : 0);
                    // One open row at a time; any other open row was closed on ACTION_DOWN.
                    mOpenView = open ? mTouchView : null;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    return true;
                }
                break;
        }
        // Scrolls and row clicks stay with ListView.
        return super.onTouchEvent(ev);
    }

    /**
     * Lets a parent such as a ViewPager see that the touched row can still open (or close) and
     * leave the horizontal drag to this list.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mTouchView != null) {
            // Positive direction is true while the row can open further; negative is true while it
            // is not fully closed.
            return direction > 0 ? mTouchView.mOffset < mTouchView.menuWidth() : mTouchView.mOffset > 0;
        }
        return super.canScrollHorizontally(direction);
    }

    /** Wraps each adapter row in a MenuLayout; everything else is the wrapped adapter's. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Any recycled view comes from this adapter and so is a MenuLayout. Its inner content
            // is handed down so the wrapped adapter can reuse it.
            MenuLayout layout = (MenuLayout) convertView;
            View content = mAdapter.getView(position, layout == null ? null : layout.mContent, parent);
            if (layout == null) {
                // Buttons are built only for a new layout, and the creator gets no position, so
                // recycled rows keep the buttons made for them.
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new MenuLayout(getContext(), content, menu);
            } else {
                layout.setContent(content);
                // A reused row starts closed, and if it was the open row that record is dropped.
                if (layout == mOpenView) {
                    mOpenView = null;
                }
                layout.setOffset(0);
            }
            // Refreshed on every bind so clicks report the row now shown.
            layout.mPosition = position;
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Registered on the wrapped adapter, so its data-change notifications reach the list.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Passed through, so a recycled layout only receives content of the same view type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /** A row: the adapter's view on top, shifted left by mOffset, with the menu buttons to its right. */
    private class MenuLayout extends ViewGroup {
        private View mContent;
        private final LinearLayout mMenuView;
        private int mPosition;
        /**
         * Pixels the content is shifted left: 0 when closed, menuWidth when fully open.
         */
        private int mOffset;
        private ValueAnimator mAnimator;

        MenuLayout(Context context, View content, final SwipeMenu menu) {
            super(context);
            mMenuView = new LinearLayout(context);
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    // setTextSize(int) is taken as sp.
                    button.setTextSize(item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setBackground(item.getBackground());
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, or a listener returning false, the row closes; true
                        // leaves it open.
                        if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index)) {
                            smoothTo(0);
                            if (mOpenView == MenuLayout.this) {
                                mOpenView = null;
                            }
                        }
                    }
                });
                // Each button takes its item's width and fills the row's height.
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
            // The content is added after the menu, so it is drawn above it.
            setContent(content);
        }

        void setContent(View content) {
            // Binding the same view again skips the remove and re-add.
            if (content != mContent) {
                if (mContent != null) {
                    removeView(mContent);
                }
                mContent = content;
                addView(content);
            }
        }

        int menuWidth() {
            // Zero before the first measure, so setOffset clamps to 0 until then.
            return mMenuView.getMeasuredWidth();
        }

        void setOffset(int offset) {
            // Example with a 300px menu: 350 gives 300 and −20 gives 0. Children are repositioned
            // directly without a new layout pass, which keeps animation frames cheap.
            mOffset = Math.max(0, Math.min(offset, menuWidth()));
            placeChildren();
        }

        void smoothTo(int offset) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            // Runs over 200ms from the current offset; the earlier animation is cancelled, so one
            // animator drives the row.
            mAnimator = ValueAnimator.ofInt(mOffset, offset);
            mAnimator.setDuration(200);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setOffset((Integer) animation.getAnimatedValue());
                }
            });
            mAnimator.start();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // A fixed layout-params height is kept exactly. Otherwise the content picks its own
            // height unconstrained.
            int contentHeightSpec = lp != null && lp.height >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), contentHeightSpec);
            int height = mContent.getMeasuredHeight();
            // The menu is measured at the row's height, and its width is the sum of the button
            // widths.
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            placeChildren();
        }

        private void placeChildren() {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            // Example: width 1080, offset 300, menu 300 puts the content at −300..780 and the menu
            // at 780..1080.
            mContent.layout(-mOffset, 0, width - mOffset, height);
            mMenuView.layout(width - mOffset, 0, width - mOffset + menuWidth(), height);
        }
    }
}
