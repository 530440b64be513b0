/*
 * Turns raw touch events into scale, drag and fling callbacks for the listener from
 * setOnGestureListener. The callbacks don't check it for null, so it must be set before events
 * arrive. A platform ScaleGestureDetector sees every event first. The switch then tracks one
 * active pointer: it starts a drag once the pointer moves past the touch slop, and measures
 * velocity for a fling on release.
 */
package cn.com.nordedor.autoexpert.widget.photoview.gestures;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Pinch gestures become onScale calls; one-finger moves past the touch slop become onDrag calls
 * (following whichever finger stays down), and a fast release becomes onFling with the velocity
 * in scroll direction (opposite to the finger).
 */
public class ScaleDragGestureDetector implements GestureDetector {

    private OnGestureListener mListener;
    private final ScaleGestureDetector mScaleDetector;
    private VelocityTracker mVelocityTracker;
    private boolean mIsDragging;
    private int mActivePointerId;
    private float mLastTouchX;
    private float mLastTouchY;
    private final float mTouchSlop;
    private final float mMinimumVelocity;

    public ScaleDragGestureDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();
                // A NaN or infinite factor is skipped, so the matrix is never scaled by it.
                // Returning false leaves the scale detector to keep accumulating from the last
                // handled span.
                if (Float.isNaN(scaleFactor) || Float.isInfinite(scaleFactor)) {
                    return false;
                }
                mListener.onScale(scaleFactor, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                // Each gesture gets a fresh tracker, which is recycled on up or cancel.
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastTouchX = ev.getX();
                mLastTouchY = ev.getY();
                mIsDragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0 || mVelocityTracker == null) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                float dx = x - mLastTouchX;
                float dy = y - mLastTouchY;
                if (!mIsDragging) {
                    // Until a drag starts, dx and dy are measured from the down point, which is
                    // not updated. With a slop of 8, moves of 5 then 10 px give no callback first,
                    // then one onDrag with dx 10 that includes the slop distance.
                    mIsDragging = Math.sqrt(dx * dx + dy * dy) >= mTouchSlop;
                }
                if (mIsDragging) {
                    mListener.onDrag(dx, dy);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    // Only dragging moves feed the tracker, so the fling velocity ignores motion
                    // before the slop was passed.
                    mVelocityTracker.addMovement(ev);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = ev.getActionIndex();
                if (ev.getPointerId(index) == mActivePointerId) {
                    // The drag passes to the other finger (index 0 or 1), and the last point is
                    // reset to it, so the next delta does not jump by the distance between the
                    // fingers.
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = ev.getPointerId(newIndex);
                    mLastTouchX = ev.getX(newIndex);
                    mLastTouchY = ev.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsDragging && mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second. The larger of the two components must
                    // reach the minimum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        // Negated so the velocity is in scroll direction: a finger flung to the
                        // left reports a positive x.
                        mListener.onFling(mLastTouchX, mLastTouchY, -vx, -vy);
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }
        return true;
    }
}
