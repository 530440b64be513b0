/*
 * Draws a radar chart that the user can turn by dragging around its centre. Setters store state
 * and invalidate. onDraw works out the vertex count, radius and angles each time, draws the web of
 * layers and spokes, places the vertex labels just outside it, then fills and outlines one polygon
 * per RadarData. The rotation from onTouchEvent and the progress from animeValue both feed only
 * the angles and the value scale that onDraw uses.
 */
package cn.com.nordedor.autoexpert.widget.radarview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.com.nordedor.autoexpert.widget.radarview.util.RandomColor;

import java.util.ArrayList;
import java.util.List;

/**
 * Radar chart: a web of concentric layers with one spoke per vertex text, and one filled polygon
 * per RadarData. Values are scaled so the largest value across all data reaches the outer layer.
 */
public class RadarView extends View {

    private static final int WEB_MODE_POLYGON = 1;
    private static final int WEB_MODE_CIRCLE = 2;

    private int mWebMode = WEB_MODE_POLYGON;
    private int mLayer = 5;
    private boolean mRotationEnable = true;
    private float mRotation;
    private float mLastTouchAngle;
    /**
     * At 1 the data is drawn at full size, so it shows fully until animeValue runs.
     */
    private float mAnimProgress = 1f;
    private List<String> mVertexText = new ArrayList<String>();
    private final List<RadarData> mData = new ArrayList<RadarData>();
    private final RandomColor mRandomColor = new RandomColor();

    private final Paint mWebPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWebPaint.setStyle(Paint.Style.STROKE);
        mWebPaint.setColor(0xffd0d0d0);
        mWebPaint.setStrokeWidth(dp(1));
        mTextPaint.setColor(0xff666666);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mDataPaint.setStrokeWidth(dp(1.5f));
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    public void setWebMode(int webMode) {
        mWebMode = webMode;
        invalidate();
    }

    public void setLayer(int layer) {
        mLayer = layer;
        invalidate();
    }

    public void setRotationEnable(boolean enable) {
        mRotationEnable = enable;
    }

    public void setVertexText(List<String> vertexText) {
        mVertexText = vertexText;
        invalidate();
    }

    public void addData(RadarData data) {
        // A colour of 0 counts as unset and is replaced with one from mRandomColor, written into
        // the caller's RadarData.
        if (data.getColor() == 0) {
            data.setColor(mRandomColor.randomColor());
        }
        mData.add(data);
        invalidate();
    }

    /** Grows the data polygons from the centre to their values over the given time. */
    public void animeValue(int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each animation frame moves the progress between 0 and 1 and redraws.
                mAnimProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    private int vertexCount() {
        // The count is the larger of the label count and the longest value list, so a label
        // without a value, or a value without a label, still gets a spoke.
        int count = mVertexText.size();
        for (RadarData data : mData) {
            count = Math.max(count, data.getValues().size());
        }
        return count;
    }

    private double angle(int index, int count) {
        // Subtracting 90 puts index 0 straight up. With 4 vertices and no rotation, index 1 is at
        // 0 degrees (right) and index 2 at 90 (down, since y grows downward).
        return Math.toRadians(mRotation - 90 + 360.0 * index / count);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = vertexCount();
        if (count == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float textHeight = mTextPaint.getFontSpacing();
        // Leaves two text lines of margin for the labels; a view too small for that draws nothing.
        float radius = Math.min(cx, cy) - textHeight * 2;
        if (radius <= 0) {
            return;
        }

        for (int layer = 1; layer <= mLayer; layer++) {
            // Layer radii are evenly spaced: radius 200 with 5 layers gives 40, 80, 120, 160 and
            // 200. A layer count of 0 or less draws no web.
            float r = radius * layer / mLayer;
            if (mWebMode == WEB_MODE_CIRCLE) {
                canvas.drawCircle(cx, cy, r, mWebPaint);
            } else {
                drawPolygon(canvas, cx, cy, count, null, r, mWebPaint);
            }
        }
        for (int i = 0; i < count; i++) {
            double a = angle(i, count);
            canvas.drawLine(cx, cy, cx + (float) (radius * Math.cos(a)), cy + (float) (radius * Math.sin(a)), mWebPaint);
        }

        for (int i = 0; i < mVertexText.size(); i++) {
            double a = angle(i, count);
            String text = mVertexText.get(i);
            float tw = mTextPaint.measureText(text);
            float x = cx + (float) ((radius + textHeight / 2) * Math.cos(a));
            float y = cy + (float) ((radius + textHeight / 2) * Math.sin(a));
            // Text left of centre ends at the point, right of centre starts there, on the axis it is centred.
            float cos = (float) Math.cos(a);
            // When cos is within 0.1 of zero, the vertex is at the top or bottom, so the text is
            // centred on it.
            x -= Math.abs(cos) < 0.1f ? tw / 2 : (cos < 0 ? tw : 0);
            float sin = (float) Math.sin(a);
            // The baseline shift makes text below the centre hang under its point (0.8 of a line)
            // and text above sit on it. Text near the horizontal axis is roughly centred on it
            // (0.35).
            y += sin > 0.1f ? textHeight * 0.8f : (sin < -0.1f ? 0 : textHeight * 0.35f);
            canvas.drawText(text, x, y, mTextPaint);
        }

        float max = 0;
        for (RadarData data : mData) {
            for (Float value : data.getValues()) {
                max = Math.max(max, value);
            }
        }
        // With no positive value there is nothing to scale against, and dividing by max would be
        // by zero.
        if (max <= 0) {
            return;
        }
        for (RadarData data : mData) {
            mDataPaint.setColor(data.getColor());
            mDataPaint.setStyle(Paint.Style.FILL);
            // setColor also sets the alpha from the colour, so alpha is set after it: a
            // translucent fill first, then an opaque outline.
            mDataPaint.setAlpha(0x66);
            // The scale turns values into pixels. With radius 200, max 50 and full progress, one
            // unit is 4 px, so a value of 25 lands at 100, the middle.
            drawPolygon(canvas, cx, cy, count, data.getValues(), radius * mAnimProgress / max, mDataPaint);
            mDataPaint.setStyle(Paint.Style.STROKE);
            mDataPaint.setAlpha(0xff);
            drawPolygon(canvas, cx, cy, count, data.getValues(), radius * mAnimProgress / max, mDataPaint);
        }
    }

    /** With values null every vertex sits at scale; otherwise vertex i sits at values[i] * scale. */
    private void drawPolygon(Canvas canvas, float cx, float cy, int count, List<Float> values, float scale, Paint paint) {
        mPath.reset();
        for (int i = 0; i < count; i++) {
            // A polygon with fewer values than vertices draws the missing vertices at the centre.
            float r = values == null ? scale : (i < values.size() ? values.get(i) * scale : 0);
            double a = angle(i, count);
            float x = cx + (float) (r * Math.cos(a));
            float y = cy + (float) (r * Math.sin(a));
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        mPath.close();
        canvas.drawPath(mPath, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mRotationEnable) {
            // With rotation off, the view gets the default touch handling.
            return super.onTouchEvent(event);
        }
        // The touch's angle around the view centre, in degrees, on the same scale as mRotation.
        float touchAngle = (float) Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps the parent from intercepting, so the drag rotates the chart.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // The chart turns by how far the touch angle moved since the previous event.
                mRotation += touchAngle - mLastTouchAngle;
                invalidate();
                break;
        }
        // Updated on every event, the down event included, so the first move turns the chart by
        // its angle from the down point.
        mLastTouchAngle = touchAngle;
        return true;
    }
}
