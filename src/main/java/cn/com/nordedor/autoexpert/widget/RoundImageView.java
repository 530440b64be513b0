/*
 * onDraw clips the canvas to a circle centred in the view, with a radius of half the shorter side,
 * and lets ImageView draw the image inside it. It then restores the canvas and strokes the border
 * ring over the edge. The setters store thickness and colour in borderPaint and invalidate.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn as a circle (the largest one that fits), with an optional ring border.
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A value of 0 skips the border entirely.
     */
    private int borderThickness = 0;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        // clipPath needs a software layer before API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    /** Border width in pixels; 0 draws no border. */
    public void setBorderThickness(int thickness) {
        borderThickness = thickness;
        borderPaint.setStrokeWidth(thickness);
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 200x120 view gives a radius of 60, centred at (100, 60).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
        if (borderThickness > 0) {
            // A stroke is centred on its path, so the radius shrinks by half the thickness to keep
            // the ring inside the circle. Example: thickness 4 and radius 60 draw at 58, covering
            // 56 to 60.
            canvas.drawCircle(cx, cy, radius - borderThickness / 2f, borderPaint);
        }
    }
}
