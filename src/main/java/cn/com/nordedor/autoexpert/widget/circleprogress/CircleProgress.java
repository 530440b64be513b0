/*
 * Draws a circular progress indicator. setValue clamps the value to 0..100 and invalidates the
 * view. onDraw fits a square ring inside the view, paints the full track, then a round-capped arc
 * for the fraction, then the truncated percentage at the centre.
 */
package cn.com.nordedor.autoexpert.widget.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring: a grey track, an arc for value / max value from 12 o'clock clockwise, and the
 * percentage in the middle.
 */
public class CircleProgress extends View {

    /**
     * Fixed maximum, also returned by getMaxValue; both the sweep angle and the percentage divide
     * by it.
     */
    private static final float MAX_VALUE = 100;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    private float value;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setColor(0xffe0e0e0);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(4 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xffff8800);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * density);
        textPaint.setColor(0xff333333);
    }

    public float getMaxValue() {
        return MAX_VALUE;
    }

    public void setValue(float value) {
        // Out-of-range values clamp, so 120 becomes 100 and -5 becomes 0.
        this.value = Math.max(0, Math.min(MAX_VALUE, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Inset by half the stroke width, because the stroke is centred on the oval's edge and
        // would otherwise be clipped at the view bounds.
        float inset = trackPaint.getStrokeWidth() / 2;
        // The shorter side is used so the ring stays circular and centred in a non-square view.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + inset;
        float top = (getHeight() - size) / 2 + inset;
        arcRect.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        canvas.drawOval(arcRect, trackPaint);
        // Starts at -90 degrees, which is 12 o'clock; a value of 25 sweeps 90 degrees clockwise.
        canvas.drawArc(arcRect, -90, 360 * value / MAX_VALUE, false, arcPaint);
        float baseline = arcRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2;
        // The int cast truncates, so 33.9 shows as 33%.
        canvas.drawText((int) (100 * value / MAX_VALUE) + "%", arcRect.centerX(), baseline, textPaint);
    }
}
