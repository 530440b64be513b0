/*
 * Paints a horizontal line across the middle of the shape's bounds, split into equal segments
 * coloured in array order. Example: three colours over width 300 give segments 0–100, 100–200 and
 * 200–300.
 */
package cn.com.nordedor.autoexpert.widget.smoothprogressbar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.shapes.Shape;

/**
 * A horizontal line of equal segments, one per colour, drawn across the vertical centre.
 */
public class ColorsShape extends Shape {

    private float mStrokeWidth;
    private int[] mColors;

    public ColorsShape(float strokeWidth, int[] colors) {
        mStrokeWidth = strokeWidth;
        mColors = colors;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        float ratio = 1f / mColors.length;
        float y = getHeight() / 2;
        // The passed Paint keeps this stroke width and the last segment's colour after drawing.
        paint.setStrokeWidth(mStrokeWidth);
        // An empty colour array draws nothing: the ratio becomes Infinity and the loop body never
        // runs.
        for (int i = 0; i < mColors.length; i++) {
            paint.setColor(mColors[i]);
            canvas.drawLine(i * ratio * getWidth(), y, (i + 1) * ratio * getWidth(), y, paint);
        }
    }
}
