/*
 * Draws a count or dot badge on top of another view. bindTarget wraps the target in a FrameLayout
 * that it shares with this view, and both fill it, so this view's canvas covers the target. The
 * setters only store a style or value and call invalidate. onDraw sizes the badge from its text,
 * places it inside the view with Gravity.apply, and paints the supplied drawable or a rounded
 * rectangle, then the text.
 */
package cn.com.nordedor.autoexpert.widget.badgeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Badge drawn over a target view. bindTarget moves the target into a FrameLayout that takes its
 * place in the parent and lays this view over it. setBadgeNumber: a positive number shows the
 * count ("99+" above 99), a negative one shows a dot, 0 hides the badge.
 */
public class QBadgeView extends View {

    /**
     * Screen density, kept so the constructor, setShowShadow, setGravityOffset and onDraw can turn
     * dp sizes into pixels.
     */
    private final float density;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect badgeRect = new Rect();
    private Drawable badgeBackground;
    private int badgeGravity = Gravity.END | Gravity.TOP;
    private int gravityOffset;
    private int badgeNumber;

    public QBadgeView(Context context) {
        super(context);
        density = getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        backgroundPaint.setColor(Color.RED);
        gravityOffset = (int) (1 * density);
        // Runs after density is assigned, because the shadow radius and y offset are density
        // pixels; before that assignment the field still reads 0.
        setShowShadow(true);
    }

    public void setBadgeBackground(Drawable drawable) {
        badgeBackground = drawable;
        invalidate();
    }

    public void setShowShadow(boolean showShadow) {
        if (showShadow) {
            // Shadow of one dp radius, shifted one dp down, in translucent black.
            backgroundPaint.setShadowLayer(density, 0, density, 0x33000000);
        } else {
            backgroundPaint.clearShadowLayer();
        }
        invalidate();
    }

    public void setBadgeGravity(int gravity) {
        badgeGravity = gravity;
        invalidate();
    }

    /** Offset from the target's edges at the badge's gravity, in dp or pixels. */
    public void setGravityOffset(float offset, boolean isDpValue) {
        // Truncated to whole pixels: offset 1.5 in dp at density 2 gives 3 px, while 1.5 in pixels
        // gives 1 px.
        gravityOffset = (int) (isDpValue ? offset * density : offset);
        invalidate();
    }

    public void bindTarget(View target) {
        // The target must already be attached to a parent, and that parent is cast to ViewGroup.
        ViewGroup parent = (ViewGroup) target.getParent();
        // Index and layout params are read before removal so the container takes the target's
        // exact slot and size in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        // The target is added first, so this badge, added second, draws above it.
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setBadgeNumber(int number) {
        badgeNumber = number;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (badgeNumber == 0) {
            return;
        }
        // A null text selects the dot form for negative numbers; 5 gives "5" and 120 gives "99+".
        String text = badgeNumber < 0 ? null : badgeNumber > 99 ? "99+" : String.valueOf(badgeNumber);
        int height;
        int width;
        if (text == null) {
            // The dot is an 8 dp square, drawn round by the corner radius below.
            height = width = (int) (8 * density);
        } else {
            // Pill height is the font's line height plus 2 dp. Width adds 4 dp on each side but
            // never drops below the height, so a single digit gives a circle.
            height = (int) (textPaint.descent() - textPaint.ascent() + 2 * density);
            width = Math.max(height, (int) (textPaint.measureText(text) + 8 * density));
        }
        // Places the badge inside the whole view, inset by gravityOffset on both axes; with the
        // default END|TOP, a 100x50 view, a 20x16 badge and an offset of 2, the rect runs from
        // (78,2) to (98,18).
        Gravity.apply(badgeGravity, width, height, new Rect(0, 0, getWidth(), getHeight()),
                gravityOffset, gravityOffset, badgeRect);
        if (badgeBackground != null) {
            badgeBackground.setBounds(badgeRect);
            badgeBackground.draw(canvas);
        } else {
            // Half the height as corner radius makes both ends semicircles, which turns the square
            // dot into a circle.
            float radius = height / 2f;
            canvas.drawRoundRect(new RectF(badgeRect), radius, radius, backgroundPaint);
        }
        if (text != null) {
            // The baseline is moved down by half of ascent plus descent so the glyphs centre
            // vertically in the badge.
            float baseline = badgeRect.centerY() - (textPaint.ascent() + textPaint.descent()) / 2f;
            canvas.drawText(text, badgeRect.centerX(), baseline, textPaint);
        }
    }
}
