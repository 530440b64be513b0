package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count bubble drawn over a target view. The target is moved into a FrameLayout that
 * takes its place (and layout params) in its parent; the badge sits in a corner of that frame.
 * The target must already have a parent. The badge starts hidden.
 */
public class BadgeView extends TextView {

    /** Positions 1..5: top-left, top-right, bottom-left, bottom-right, center. */
    private static final int[] GRAVITIES = { Gravity.TOP | Gravity.LEFT, Gravity.TOP | Gravity.RIGHT,
            Gravity.BOTTOM | Gravity.LEFT, Gravity.BOTTOM | Gravity.RIGHT, Gravity.CENTER };

    private final GradientDrawable background = new GradientDrawable();
    private int badgePosition = 2;
    private int marginHorizontal;
    private int marginVertical;

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        background.setCornerRadius(8 * density);
        background.setColor(Color.RED);
        setBackground(background);
        marginHorizontal = marginVertical = (int) (5 * density);
        setVisibility(GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        applyLayout();
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayout();
    }

    /** Margins in pixels from the frame's edges at the badge's corner. */
    public void setBadgeMargin(int horizontal, int vertical) {
        marginHorizontal = horizontal;
        marginVertical = vertical;
        applyLayout();
    }

    public void setBadgeBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    private void applyLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        lp.gravity = GRAVITIES[badgePosition - 1];
        lp.setMargins(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
        setLayoutParams(lp);
    }
}
