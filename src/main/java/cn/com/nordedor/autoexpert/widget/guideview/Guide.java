/*
 * Draws a coach-mark overlay over an activity. show() finds the builder's target view, widens it
 * by the dp paddings into a highlight rectangle, builds a MaskView holding every component view
 * and adds it over android.R.id.content. MaskView paints the mask, clears a rounded hole at the
 * rectangle unless overlay is set, places each component beside the hole by anchor and fit
 * position, and handles touches. dismiss() removes the mask; both show and dismiss notify the
 * optional listener.
 */
package cn.com.nordedor.autoexpert.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A coach mark: a translucent black mask over the activity's content with a rounded hole around
 * the target view, and the component views placed around the hole. Built by GuideBuilder.
 */
public class Guide {

    private final GuideBuilder mConfig;
    /**
     * False by default, so window coordinates are used as they are.
     */
    private boolean mShouldCheckLocInWindow;
    /**
     * Non-null only while shown; dismiss checks it to know whether there is anything to remove.
     */
    private MaskView mMaskView;

    Guide(GuideBuilder config) {
        mConfig = config;
    }

    /**
     * True measures the target relative to the activity's content area (leaving out the status
     * bar and anything else above it); false takes its window position as is.
     */
    public void setShouldCheckLocInWindow(boolean set) {
        mShouldCheckLocInWindow = set;
    }

    public void show(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        float density = activity.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        // Window position of the target; its width and height read below are only meaningful once
        // it has been laid out.
        mConfig.mTargetView.getLocationInWindow(location);
        int left = location[0];
        int top = location[1];
        // Subtracting the content view's window position gives content coordinates, where MaskView
        // draws: a target at (40, 300) with content at (0, 75) becomes (40, 225).
        if (mShouldCheckLocInWindow) {
            content.getLocationInWindow(location);
            left -= location[0];
            top -= location[1];
        }
        // Paddings are dp scaled by density: at density 2 with padding 4, a 100x50 target at (40,
        // 225) gives the rectangle 32,217 to 148,283.
        RectF target = new RectF(left - mConfig.mPaddingLeft * density, top - mConfig.mPaddingTop * density,
                left + mConfig.mTargetView.getWidth() + mConfig.mPaddingRight * density,
                top + mConfig.mTargetView.getHeight() + mConfig.mPaddingBottom * density);

        mMaskView = new MaskView(activity, target, density);
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Added in list order, so child i in onLayout matches mComponents.get(i).
        for (Component component : mConfig.mComponents) {
            mMaskView.addView(component.getView(inflater), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Added as the last child, so it draws over the existing content and gets touches first.
        content.addView(mMaskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mConfig.mListener != null) {
            mConfig.mListener.onShown();
        }
    }

    public void dismiss() {
        // Calling dismiss before show or twice does nothing.
        if (mMaskView == null) {
            return;
        }
        ((ViewGroup) mMaskView.getParent()).removeView(mMaskView);
        mMaskView = null;
        if (mConfig.mListener != null) {
            mConfig.mListener.onDismiss();
        }
    }

    private class MaskView extends ViewGroup {
        private final RectF mTarget;
        private final float mDensity;
        private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        MaskView(Context context, RectF target, float density) {
            super(context);
            mTarget = target;
            mDensity = density;
            // The alpha goes into the top byte with RGB zero: 255 gives opaque black, 128
            // half-transparent black.
            mMaskPaint.setColor(mConfig.mAlpha << 24);
            // CLEAR erases the pixels it covers, cutting the hole out of the mask.
            mHolePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // A ViewGroup skips onDraw unless this is turned on.
            setWillNotDraw(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // Components may be up to the mask's size; with wrap_content params they choose their
            // own size within it.
            measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            setMeasuredDimension(width, height);
        }

        /**
         * The anchor puts a component beside the target (left, above, right, below) or over it; the
         * fit position then aligns it with the target's start, centre or end along that side.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Component component = mConfig.mComponents.get(i);
                int w = child.getMeasuredWidth();
                int h = child.getMeasuredHeight();
                float x;
                float y;
                switch (component.getAnchor()) {
                    case Component.ANCHOR_LEFT:
                        x = mTarget.left - w;
                        y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_RIGHT:
                        x = mTarget.right;
                        y = fit(component.getFitPosition(), mTarget.top, mTarget.bottom, h);
                        break;
                    case Component.ANCHOR_TOP:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = mTarget.top - h;
                        break;
                    case Component.ANCHOR_BOTTOM:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = mTarget.bottom;
                        break;
                    // Any other anchor puts the component's top on the target's top, over the
                    // target.
                    default:
                        x = fit(component.getFitPosition(), mTarget.left, mTarget.right, w);
                        y = mTarget.top;
                        break;
                }
                // Offsets are dp: at density 2 an x offset of 10 shifts the component 20 pixels.
                int left = Math.round(x + component.getXOffset() * mDensity);
                int top = Math.round(y + component.getYOffset() * mDensity);
                child.layout(left, top, left + w, top + h);
            }
        }

        private float fit(int fitPosition, float start, float end, int size) {
            switch (fitPosition) {
                case Component.FIT_CENTER:
                    // Centers the component in the span: start 100, end 300 and size 80 give 160.
                    return (start + end - size) / 2;
                case Component.FIT_END:
                    return end - size;
                default:
                    return start;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Drawing into an offscreen layer makes CLEAR erase only the mask, not the activity
            // content beneath; restoring the layer composites the result.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawRect(0, 0, getWidth(), getHeight(), mMaskPaint);
            if (!mConfig.mOverlayTarget) {
                float corner = mConfig.mCorner * mDensity;
                canvas.drawRoundRect(mTarget, corner, corner, mHolePaint);
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Dismisses when the finger lifts, so the whole tap lands on the mask.
            if (event.getActionMasked() == MotionEvent.ACTION_UP && mConfig.mAutoDismiss) {
                dismiss();
            }
            // Consuming the touch keeps it from the views below; false lets it pass through.
            return !mConfig.mOutsideTouchable;
        }
    }
}
