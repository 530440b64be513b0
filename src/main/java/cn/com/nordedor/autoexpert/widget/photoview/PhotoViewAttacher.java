/*
 * Makes an ImageView zoomable and pannable by driving its image matrix. Two matrices combine into
 * the one that is drawn: mBaseMatrix fits the drawable into the padded view and is rebuilt by
 * update, while mSuppMatrix holds the user's zoom and pan on top of it, so a supp scale of 1 means
 * the fitted size. Touch events feed ScaleDragGestureDetector, which calls back onScale, onDrag
 * and onFling, and a platform GestureDetector for taps. Every change to mSuppMatrix is followed by
 * checkAndDisplayMatrix, which clamps the image to the view and hands the combined matrix to the
 * view. Zoom animations and flings advance frame by frame through postOnAnimation.
 */
package cn.com.nordedor.autoexpert.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.OverScroller;

import cn.com.nordedor.autoexpert.widget.photoview.gestures.GestureDetector;
import cn.com.nordedor.autoexpert.widget.photoview.gestures.OnGestureListener;
import cn.com.nordedor.autoexpert.widget.photoview.gestures.ScaleDragGestureDetector;

/**
 * Makes an ImageView zoomable: the image is fitted to the view, then pinch zooms (1x to 3x),
 * double tap zooms in to 1.75x at the tapped point or back out to 1x, and a zoomed image can be
 * dragged and flung within its bounds. While the image's edge is reached in the drag direction,
 * the parent (e.g. a ViewPager) may take over the gesture. A single tap on the image reports its
 * position as a fraction of the image; a tap anywhere reports view coordinates.
 */
public class PhotoViewAttacher implements View.OnTouchListener, OnGestureListener {

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    public interface OnViewTapListener {
        void onViewTap(View view, float x, float y);
    }

    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 1.75f;
    private static final float MAX_SCALE = 3f;
    private static final int ZOOM_DURATION = 200;

    private static final int EDGE_NONE = -1;
    private static final int EDGE_LEFT = 0;
    private static final int EDGE_RIGHT = 1;
    private static final int EDGE_BOTH = 2;

    private final ImageView mImageView;
    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    /**
     * Reused by getDisplayRect, and every call overwrites it, so a caller must read the values
     * before the next call.
     */
    private final RectF mDisplayRect = new RectF();
    /**
     * Scratch array for getScale, so reading the scale allocates nothing.
     */
    private final float[] mMatrixValues = new float[9];
    /**
     * Records which horizontal image edges line up with the view's edges. Each checkMatrixBounds
     * recomputes it, and onDrag reads it to decide whether the parent may take the gesture.
     */
    private int mScrollEdge = EDGE_BOTH;

    private final GestureDetector mScaleDragDetector;
    private final android.view.GestureDetector mTapDetector;
    private OnPhotoTapListener mPhotoTapListener;
    private OnViewTapListener mViewTapListener;
    private FlingRunnable mCurrentFlingRunnable;

    public PhotoViewAttacher(ImageView imageView) {
        mImageView = imageView;
        imageView.setOnTouchListener(this);
        // ImageView draws with the matrix passed to setImageMatrix only when the scale type is
        // MATRIX.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragGestureDetector(imageView.getContext());
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(imageView.getContext(),
                new android.view.GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        RectF rect = getDisplayRect();
                        // A photo tap reports fractions of the image: a tap at x 250 on a rect
                        // with left 50 and width 400 gives 0.5. If the tap misses the image, or
                        // there is no photo listener, the view listener gets raw view coordinates
                        // instead.
                        if (mPhotoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                            mPhotoTapListener.onPhotoTap(mImageView, (e.getX() - rect.left) / rect.width(),
                                    (e.getY() - rect.top) / rect.height());
                            return true;
                        }
                        if (mViewTapListener != null) {
                            mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // At scale 1, a double tap zooms to 1.75 around the tap point. At 1.75 or
                        // above (say 2.5 after a pinch), it zooms back to 1.
                        zoomTo(getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE, e.getX(), e.getY());
                        return true;
                    }
                });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        mPhotoTapListener = listener;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        mViewTapListener = listener;
    }

    /** Fits the current drawable to the view again and drops any zoom. */
    public void update() {
        Drawable d = mImageView.getDrawable();
        int viewWidth = getImageViewWidth();
        int viewHeight = getImageViewHeight();
        // The base matrix stays identity when there is no drawable or the view has no size yet;
        // PhotoView calls update again from onSizeChanged.
        mBaseMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0) {
            // CENTER keeps the aspect ratio. A 2000x1000 drawable in a 1000x1000 view is scaled by
            // 0.5 to 1000x500 and centred, leaving 250 above and below.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        // Resetting supp drops any zoom and pan; checkAndDisplayMatrix then centres the fitted
        // image.
        mSuppMatrix.reset();
        checkAndDisplayMatrix();
    }

    private int getImageViewWidth() {
        return mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
    }

    private int getImageViewHeight() {
        return mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
    }

    private float getScale() {
        mSuppMatrix.getValues(mMatrixValues);
        // Reads only the x scale of the supp matrix. The code scales uniformly and never rotates,
        // so this is the zoom relative to the fitted size.
        return mMatrixValues[Matrix.MSCALE_X];
    }

    private Matrix getDrawMatrix() {
        mDrawMatrix.set(mBaseMatrix);
        // postConcat applies supp after base, so supp's translations and focus points are in view
        // pixels.
        mDrawMatrix.postConcat(mSuppMatrix);
        return mDrawMatrix;
    }

    private RectF getDisplayRect() {
        Drawable d = mImageView.getDrawable();
        if (d == null) {
            return null;
        }
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the combined matrix, giving where the image
        // currently lies in the view.
        getDrawMatrix().mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private void checkAndDisplayMatrix() {
        checkMatrixBounds();
        mImageView.setImageMatrix(getDrawMatrix());
    }

    /** Centres the image on an axis where it is smaller than the view, and otherwise closes gaps at the edges. */
    private void checkMatrixBounds() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewHeight = getImageViewHeight();
        int viewWidth = getImageViewWidth();
        float deltaX = 0;
        float deltaY = 0;
        // An image no taller than the view is centred: height 600 in a 1000 view at top 100 gets
        // deltaY (1000-600)/2-100 = 100. A taller image only has a gap at its top or bottom
        // closed.
        if (rect.height() <= viewHeight) {
            deltaY = (viewHeight - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < viewHeight) {
            deltaY = viewHeight - rect.bottom;
        }
        if (rect.width() <= viewWidth) {
            deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            // EDGE_BOTH means the image fits the width and cannot scroll either way. EDGE_LEFT or
            // EDGE_RIGHT means that edge lines up with the view after the shift, and EDGE_NONE
            // means both sides overflow.
            mScrollEdge = EDGE_BOTH;
        } else if (rect.left >= 0) {
            deltaX = -rect.left;
            mScrollEdge = EDGE_LEFT;
        } else if (rect.right <= viewWidth) {
            deltaX = viewWidth - rect.right;
            mScrollEdge = EDGE_RIGHT;
        } else {
            mScrollEdge = EDGE_NONE;
        }
        // Runs after the gesture's own change, so every displayed frame is clamped.
        mSuppMatrix.postTranslate(deltaX, deltaY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so the view and its parent handle it
        // normally.
        if (mImageView.getDrawable() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ViewParent parent = v.getParent();
                if (parent != null) {
                    // The parent is kept from intercepting from the start; onDrag releases it once
                    // an edge is reached.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                // A new touch stops a running fling. cancel finishes the scroller, so its next
                // posted run returns without reposting.
                if (mCurrentFlingRunnable != null) {
                    mCurrentFlingRunnable.cancel();
                    mCurrentFlingRunnable = null;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A pinch may shrink the image below 1; on release it animates back to 1 around
                // its centre. The drawable was checked above, so the rect is non-null.
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
                }
                break;
        }
        // Both detectors see every event. Returning true keeps the rest of the gesture coming to
        // this view.
        mScaleDragDetector.onTouchEvent(ev);
        mTapDetector.onTouchEvent(ev);
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        // During a pinch, focus movement comes through onScale, so drag deltas are ignored rather
        // than applied twice.
        if (mScaleDragDetector.isScaling()) {
            return;
        }
        mSuppMatrix.postTranslate(dx, dy);
        // Bounds are checked before mScrollEdge is read, so it reflects the clamped position.
        checkAndDisplayMatrix();
        ViewParent parent = mImageView.getParent();
        // With the left edge pinned (EDGE_LEFT), a finger moving right by at least 1 px asks for
        // image that isn't there, so the parent (e.g. a ViewPager) may intercept. Moving left
        // keeps the drag inside the image.
        if (parent != null && (mScrollEdge == EDGE_BOTH || (mScrollEdge == EDGE_LEFT && dx >= 1f)
                || (mScrollEdge == EDGE_RIGHT && dx <= -1f))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mCurrentFlingRunnable = new FlingRunnable();
        // The velocities arrive already in scroll direction from ScaleDragGestureDetector,
        // matching FlingRunnable's coordinates.
        mCurrentFlingRunnable.fling((int) velocityX, (int) velocityY);
        mImageView.postOnAnimation(mCurrentFlingRunnable);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        // Zooming in stops once the scale reaches MAX_SCALE, but a step that starts below it is
        // applied in full, so the scale can end a little above 3. Zooming out is always applied,
        // and a scale below 1 is restored on release.
        if (getScale() < MAX_SCALE || scaleFactor < 1f) {
            mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
            checkAndDisplayMatrix();
        }
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // The animation starts from the current supp scale.
        mImageView.postOnAnimation(new AnimatedZoomRunnable(getScale(), scale, focusX, focusY));
    }

    private class AnimatedZoomRunnable implements Runnable {
        private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();
        private final long mStartTime = System.currentTimeMillis();
        private final float mZoomStart;
        private final float mZoomEnd;
        private final float mFocusX;
        private final float mFocusY;

        AnimatedZoomRunnable(float currentZoom, float targetZoom, float focusX, float focusY) {
            mZoomStart = currentZoom;
            mZoomEnd = targetZoom;
            mFocusX = focusX;
            mFocusY = focusY;
        }

        @Override
        public void run() {
            // t runs from 0 to 1 over ZOOM_DURATION ms, counted from when the runnable was
            // constructed.
            float t = Math.min(1f, (System.currentTimeMillis() - mStartTime) / (float) ZOOM_DURATION);
            float scale = mZoomStart + mInterpolator.getInterpolation(t) * (mZoomEnd - mZoomStart);
            // postScale is relative, so this frame's absolute target is divided by the current
            // scale. Going from 1 to 1.75, the interpolator gives 0.5 at t 0.5, so the target is
            // 1.375; if the scale is now 1.2, the factor is about 1.146.
            float deltaScale = scale / getScale();
            mSuppMatrix.postScale(deltaScale, deltaScale, mFocusX, mFocusY);
            checkAndDisplayMatrix();
            // The last frame has t equal to 1 and lands exactly on mZoomEnd.
            if (t < 1f) {
                mImageView.postOnAnimation(this);
            }
        }
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(mImageView.getContext());
        private int mCurrentX;
        private int mCurrentY;

        /** Scroll coordinates are the negated image offsets, so the velocity is in scroll direction. */
        void fling(int velocityX, int velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = getImageViewWidth();
            int viewHeight = getImageViewHeight();
            int startX = Math.round(-rect.left);
            int startY = Math.round(-rect.top);
            // Example: an image 1600 wide at left -300 in a view 1000 wide gives start 300 and
            // range 0..600. If the image is not wider than the view, min and max equal start, so
            // there is no horizontal motion.
            int maxX = viewWidth < rect.width() ? Math.round(rect.width() - viewWidth) : startX;
            int minX = viewWidth < rect.width() ? 0 : startX;
            int maxY = viewHeight < rect.height() ? Math.round(rect.height() - viewHeight) : startY;
            int minY = viewHeight < rect.height() ? 0 : startY;
            mCurrentX = startX;
            mCurrentY = startY;
            // The two trailing zeros allow no overscroll past the range.
            mScroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            // computeScrollOffset advances the scroller; once the scroller is finished, the
            // runnable stops reposting.
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int newX = mScroller.getCurrX();
            int newY = mScroller.getCurrY();
            // Scroll offsets are negated image offsets, so a scroll increase of 10 moves the image
            // 10 px left.
            mSuppMatrix.postTranslate(mCurrentX - newX, mCurrentY - newY);
            checkAndDisplayMatrix();
            mCurrentX = newX;
            mCurrentY = newY;
            mImageView.postOnAnimation(this);
        }
    }
}
