/*
 * Stacks two full-size FrameLayouts, the menu layer below and the content layer above. It opens
 * the menu by translating the content layer right by the view's width. dispatchTouchEvent feeds
 * every event to a shared VelocityTracker. onInterceptTouchEvent and onTouchEvent share
 * startGesture and checkDragStart. A gesture gets mCanDrag on ACTION_DOWN, becomes mDragging once
 * it moves right past the slop, and then drags the content layer. On release, settle animates to
 * open or closed and records mOpen; the opened listener runs when an opening animation ends.
 */
package cn.com.nordedor.autoexpert.widget.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A left menu behind the content. Dragging the content to the right reveals the menu; released
 * past half the width (or flung right) the content slides out and OnOpenedListener is called,
 * otherwise it slides back.
 */
public class SlidingMenu extends FrameLayout {
    /** Only a drag that starts at the left edge opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;
    /**
     * A drag may start anywhere.
     */
    public static final int TOUCHMODE_FULLSCREEN = 1;
    /**
     * No drag is started; showMenu, showContent and toggle still work.
     */
    public static final int TOUCHMODE_NONE = 2;

    /**
     * Width of the left-edge zone in TOUCHMODE_MARGIN.
     */
    private static final int MARGIN_THRESHOLD_DP = 48;
    /**
     * A fling counts only after the content has already moved more than this.
     */
    private static final int FLING_DISTANCE_DP = 25;
    private static final int SETTLE_DURATION_MS = 200;

    public interface OnOpenedListener {
        void onOpened();
    }

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    /**
     * Matched on ACTION_DOWN by their on-screen visible rectangles.
     */
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final int mTouchSlop;
    /**
     * In pixels per second, matching the 1000 units given to computeCurrentVelocity.
     */
    private final int mMinimumVelocity;
    private final int mMarginThreshold;
    private final int mFlingDistance;

    private int mTouchMode = TOUCHMODE_MARGIN;
    private boolean mSlidingEnabled = true;
    private OnOpenedListener mOpenedListener;

    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    /**
     * Finger x when dragging began; translation is measured from here, so the content does not
     * jump by the slop distance.
     */
    private float mDragStartX;
    private boolean mCanDrag;
    private boolean mDragging;
    /**
     * Target state of the latest settle, set when the animation starts, not when it ends.
     */
    private boolean mOpen;

    public SlidingMenu(Context context) {
        super(context);
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        addView(mBehind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // mAbove is added last, so it is drawn over the menu and is offered touches first.
        addView(mAbove, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        float density = context.getResources().getDisplayMetrics().density;
        // Example: density 3 gives a 144px margin and a 75px fling distance.
        mMarginThreshold = (int) (MARGIN_THRESHOLD_DP * density);
        mFlingDistance = (int) (FLING_DISTANCE_DP * density);
    }

    public void setContent(View view) {
        // The old content is removed, so the content layer holds one view.
        mAbove.removeAllViews();
        mAbove.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setMenu(View view, ViewGroup.LayoutParams params) {
        mBehind.removeAllViews();
        mBehind.addView(view, params);
    }

    public void setTouchModeAbove(int mode) {
        mTouchMode = mode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    /** A drag that starts on this view is left to the view (e.g. a horizontal banner). */
    public void addIgnoredView(View view) {
        // Adding the same view twice keeps one entry.
        if (!mIgnoredViews.contains(view)) {
            mIgnoredViews.add(view);
        }
    }

    public void showMenu() {
        settle(true);
    }

    public void showContent() {
        settle(false);
    }

    public void toggle() {
        // Uses the target of the last settle, so a toggle during an animation reverses it.
        settle(!mOpen);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            // Created on the first touch and reused. Clearing on each ACTION_DOWN limits the
            // velocity to the current gesture. Events go through here even when a child consumes
            // them.
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mVelocityTracker.clear();
        }
        mVelocityTracker.addMovement(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With sliding off, children receive the whole gesture.
        if (!mSlidingEnabled || mTouchMode == TOUCHMODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                break;
            default:
                break;
        }
        // Once a drag starts, intercepting takes the rest of the gesture from the children and
        // sends it to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled || mTouchMode == TOUCHMODE_NONE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch.
                startGesture(ev);
                // Returning false gives up the rest of this gesture.
                return mCanDrag;
            case MotionEvent.ACTION_MOVE:
                checkDragStart(ev);
                if (mDragging) {
                    // Clamped at 0 so the content cannot pass its closed position, e.g.
                    // mDragStartX 40 and finger at 300 gives a 260px translation.
                    mAbove.setTranslationX(Math.max(0, ev.getX() - mDragStartX));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocity = mVelocityTracker.getXVelocity();
                    float offset = mAbove.getTranslationX();
                    // A fling follows its direction, e.g. offset 100 with velocity −1500 closes.
                    // Otherwise the half-width rule applies: width 1080 and offset 600 opens.
                    if (offset > mFlingDistance && Math.abs(velocity) > mMinimumVelocity) {
                        settle(velocity > 0);
                    } else {
                        settle(offset > getWidth() / 2);
                    }
                }
                mDragging = false;
                mCanDrag = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // A cancelled drag always slides back closed.
                    settle(false);
                }
                mDragging = false;
                mCanDrag = false;
                break;
            default:
                break;
        }
        // Claiming every event keeps this gesture coming to this view.
        return true;
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
        // A drag can start only while closed, inside the edge zone unless in fullscreen mode, and
        // outside ignored views. An open menu is not dragged shut by touch here.
        mCanDrag = !mOpen && (mTouchMode == TOUCHMODE_FULLSCREEN || mDownX <= mMarginThreshold)
                && !isInIgnoredView(ev);
    }

    /** A drag starts once the finger has moved right by more than the slop, mostly sideways. */
    private void checkDragStart(MotionEvent ev) {
        if (!mCanDrag || mDragging) {
            return;
        }
        float dx = ev.getX() - mDownX;
        float dy = Math.abs(ev.getY() - mDownY);
        // Example with slop 24: dx 30, dy 10 starts a drag; dx 10, dy 30 gives up the chance for
        // this gesture.
        if (dx > mTouchSlop && dx > dy) {
            mDragging = true;
            mDragStartX = ev.getX();
            // Stops a parent list or pager from intercepting the drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (dy > mTouchSlop || dx < -mTouchSlop) {
            mCanDrag = false;
        }
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : mIgnoredViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private void settle(final boolean open) {
        mOpen = open;
        // Open moves the content a full width to the right. The animation starts from the current
        // translation, so a released drag continues from where the finger left it.
        mAbove.animate().translationX(open ? getWidth() : 0).setDuration(SETTLE_DURATION_MS)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // mOpen is checked again: a later settle may have reversed this one.
                        if (open && mOpen && mOpenedListener != null) {
                            mOpenedListener.onOpened();
                        }
                    }
                });
    }
}
