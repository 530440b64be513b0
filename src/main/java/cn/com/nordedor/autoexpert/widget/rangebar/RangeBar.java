/*
 * Draws a track of TICK_COUNT evenly spaced ticks with two round thumbs and turns touches into
 * tick indexes. mLeftIndex, mRightIndex and mPressedThumb are shared by the touch code and onDraw.
 * ACTION_DOWN picks a thumb. Each move snaps the finger to a tick through nearestTick, and
 * moveThumb applies it while keeping left ≤ right. Pin text comes from the optional text listener,
 * with the numeric tick value as the fallback. The change listener hears index changes from touch
 * and every call to setRangePinsByIndex.
 */
package cn.com.nordedor.autoexpert.widget.rangebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar of ticks with two thumbs. Each thumb snaps to a tick and shows its pin text above it.
 * Dragging reports both thumbs to the change listener on every tick change, and releasing the
 * finger reports them to the action-up listener once.
 */
public class RangeBar extends View {

    public interface OnRangeBarTextListener {
        String getPinValue(RangeBar rangeBar, int tickIndex);
    }

    public interface OnRangeBarChangeListener {
        void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    public interface OnRangeBarActionUpListener {
        void onActionUp(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue);
    }

    // The app's bars are price bars in units of 万: ticks 0 to 100, plus tick 101 for "no upper bound".
    private static final float TICK_START = 0;
    private static final float TICK_END = 101;
    private static final float TICK_INTERVAL = 1;
    /**
     * (101 - 0) / 1 = 101, plus one, gives 102 ticks with indexes 0 to 101; Math.round absorbs
     * float error such as 100.99999.
     */
    private static final int TICK_COUNT = Math.round((TICK_END - TICK_START) / TICK_INTERVAL) + 1;

    private static final int THUMB_NONE = 0;
    private static final int THUMB_LEFT = 1;
    private static final int THUMB_RIGHT = 2;
    /** Both thumbs sit on the touched spot; the first move decides which one follows. */
    private static final int THUMB_EITHER = 3;

    private static final int COLOR_ACTIVE = 0xffff7e00;
    private static final int COLOR_BAR = 0xffdddddd;

    private int mLeftIndex = 0;
    /**
     * The bar starts fully open: left thumb on tick 0, right thumb on the last tick.
     */
    private int mRightIndex = TICK_COUNT - 1;
    /**
     * The thumb the current gesture moves; onDraw draws this thumb at full radius.
     */
    private int mPressedThumb = THUMB_NONE;
    /**
     * Finger x at ACTION_DOWN, used only to resolve THUMB_EITHER from the direction of the first
     * move.
     */
    private float mDownX;

    private OnRangeBarTextListener mPinTextListener;
    private OnRangeBarChangeListener mChangeListener;
    private OnRangeBarActionUpListener mActionUpListener;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Also insets both bar ends by this much, so a thumb on an end tick stays inside the padding.
     */
    private final float mThumbRadius;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mThumbRadius = dp(10);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mThumbPaint.setColor(COLOR_ACTIVE);
        mTextPaint.setColor(COLOR_ACTIVE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12sp converted to pixels, so the pin text follows the user's font scale.
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setPinTextListener(OnRangeBarTextListener listener) {
        mPinTextListener = listener;
        invalidate();
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener listener) {
        mChangeListener = listener;
    }

    public void setOnRangeBarActionUpListener(OnRangeBarActionUpListener listener) {
        mActionUpListener = listener;
    }

    /** Places the thumbs on the ticks nearest to the two values. */
    public void setRangePinsByValue(float leftPinValue, float rightPinValue) {
        // Values map to the nearest tick index, e.g. 35.4 → 35 and 120 → 120, which
        // setRangePinsByIndex then clamps to 101.
        setRangePinsByIndex(Math.round((leftPinValue - TICK_START) / TICK_INTERVAL),
                Math.round((rightPinValue - TICK_START) / TICK_INTERVAL));
    }

    /** Indexes outside the bar are clamped, and the right thumb never goes left of the left one. */
    public void setRangePinsByIndex(int leftPinIndex, int rightPinIndex) {
        // Example: (-3, 200) becomes (0, 101), and (50, 20) puts both thumbs on tick 50, because
        // the right index is raised to the left one.
        mLeftIndex = Math.max(0, Math.min(leftPinIndex, TICK_COUNT - 1));
        mRightIndex = Math.max(mLeftIndex, Math.min(rightPinIndex, TICK_COUNT - 1));
        invalidate();
        // Unlike moveThumb, this reports even when the indexes did not change.
        if (mChangeListener != null) {
            mChangeListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, getPinValue(mLeftIndex), getPinValue(mRightIndex));
        }
    }

    private String getPinValue(int tickIndex) {
        if (mPinTextListener != null) {
            return mPinTextListener.getPinValue(this, tickIndex);
        }
        float value = TICK_START + tickIndex * TICK_INTERVAL;
        // Whole values print without a decimal, e.g. tick 35 gives "35"; a fractional value such
        // as 1.5 would print as "1.5".
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private float barLeft() {
        return getPaddingLeft() + mThumbRadius;
    }

    private float barRight() {
        return getWidth() - getPaddingRight() - mThumbRadius;
    }

    private float tickX(int index) {
        // Linear map from index to x, e.g. barLeft 30 and barRight 1030: index 101 gives 1030 and
        // index 50 gives about 525.0.
        return barLeft() + (barRight() - barLeft()) * index / (TICK_COUNT - 1);
    }

    private int nearestTick(float x) {
        // Inverse of tickX: x 525 gives 495 / 1000 × 101 = 49.995, which rounds to 50. The clamp
        // covers fingers beyond either end.
        int index = Math.round((x - barLeft()) / (barRight() - barLeft()) * (TICK_COUNT - 1));
        return Math.max(0, Math.min(index, TICK_COUNT - 1));
    }

    private float barY() {
        // The bar's centre line sits one thumb radius plus 2dp above the bottom padding, so a
        // full-size thumb is not clipped.
        return getHeight() - getPaddingBottom() - mThumbRadius - dp(2);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Stacks top padding, one text line, an 8dp gap, the thumb diameter, 4dp and bottom
        // padding. resolveSize lets an EXACTLY or AT_MOST spec override this height.
        int height = (int) (getPaddingTop() + mTextPaint.getFontSpacing() + dp(8) + mThumbRadius * 2 + dp(4) + getPaddingBottom());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = barY();
        float leftX = tickX(mLeftIndex);
        float rightX = tickX(mRightIndex);

        mBarPaint.setStrokeWidth(dp(2));
        mBarPaint.setColor(COLOR_BAR);
        // The grey full-length track is drawn first so the thicker orange selected segment lies on
        // top of it.
        canvas.drawLine(barLeft(), y, barRight(), y, mBarPaint);
        mBarPaint.setStrokeWidth(dp(3));
        mBarPaint.setColor(COLOR_ACTIVE);
        canvas.drawLine(leftX, y, rightX, y, mBarPaint);

        // The pressed thumb is drawn at full radius and the other at 80%.
        float leftRadius = mPressedThumb == THUMB_LEFT ? mThumbRadius : mThumbRadius * 0.8f;
        float rightRadius = mPressedThumb == THUMB_RIGHT ? mThumbRadius : mThumbRadius * 0.8f;
        canvas.drawCircle(leftX, y, leftRadius, mThumbPaint);
        canvas.drawCircle(rightX, y, rightRadius, mThumbPaint);

        // The text baseline sits a radius plus 8dp above the bar, centred on each thumb by
        // Align.CENTER.
        float textY = y - mThumbRadius - dp(8);
        canvas.drawText(getPinValue(mLeftIndex), leftX, textY, mTextPaint);
        // When both thumbs share a tick, the text is drawn once instead of twice on the same spot.
        if (mRightIndex != mLeftIndex) {
            canvas.drawText(getPinValue(mRightIndex), rightX, textY, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                mDownX = x;
                float leftDistance = Math.abs(x - tickX(mLeftIndex));
                float rightDistance = Math.abs(x - tickX(mRightIndex));
                if (mLeftIndex == mRightIndex) {
                    mPressedThumb = THUMB_EITHER;
                } else {
                    // A tie in distance goes to the left thumb.
                    mPressedThumb = leftDistance <= rightDistance ? THUMB_LEFT : THUMB_RIGHT;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mPressedThumb == THUMB_EITHER) {
                    // With no horizontal movement the direction is still unknown, so the choice
                    // waits for a later move.
                    if (x == mDownX) {
                        return true;
                    }
                    // Example: both thumbs on 50 and the finger moves left, so the left thumb
                    // follows and the right one stays on 50.
                    mPressedThumb = x < mDownX ? THUMB_LEFT : THUMB_RIGHT;
                }
                moveThumb(nearestTick(x));
                return true;
            case MotionEvent.ACTION_UP:
                // A gesture still at THUMB_EITHER never moved, so both indexes stay as they were.
                // The action-up listener is still called after it.
                if (mPressedThumb != THUMB_EITHER) {
                    moveThumb(nearestTick(x));
                }
                mPressedThumb = THUMB_NONE;
                invalidate();
                if (mActionUpListener != null) {
                    mActionUpListener.onActionUp(this, mLeftIndex, mRightIndex, getPinValue(mLeftIndex), getPinValue(mRightIndex));
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel only releases the thumb; indexes set by earlier moves remain, and the
                // action-up listener is not called.
                mPressedThumb = THUMB_NONE;
                invalidate();
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Only a real change is applied and reported, so moves within one tick call no listener.
     */
    private void moveThumb(int index) {
        int left = mLeftIndex;
        int right = mRightIndex;
        if (mPressedThumb == THUMB_LEFT) {
            // The left thumb stops at the right one, e.g. left 20, right 40, finger on tick 60
            // gives left 40. The right thumb likewise stops at the left one.
            left = Math.min(index, mRightIndex);
        } else if (mPressedThumb == THUMB_RIGHT) {
            right = Math.max(index, mLeftIndex);
        }
        if (left != mLeftIndex || right != mRightIndex) {
            mLeftIndex = left;
            mRightIndex = right;
            invalidate();
            if (mChangeListener != null) {
                mChangeListener.onRangeChangeListener(this, mLeftIndex, mRightIndex, getPinValue(mLeftIndex), getPinValue(mRightIndex));
            }
        }
    }
}
