/*
 * Places children in rows from left to right and starts a new row when a child's width, margins
 * included, would pass the content width. onMeasure walks the children to add up the tallest child
 * of each row for the height and to find the widest row for the width. onLayout repeats the same
 * wrapping walk to position each child. Both passes skip GONE children and honour maxLineCount:
 * measuring stops at the limit, and layout gives the remaining children an empty frame. The
 * layout-params overrides make every child carry MarginLayoutParams, which both passes cast to.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right and wraps to a new line when a child does not fit.
 * Child margins are honoured. With a max line count set, children past that line are not shown.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Integer.MAX_VALUE is the default and acts as no line limit.
     */
    private int maxLineCount = Integer.MAX_VALUE;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * requestLayout makes the new limit apply in the next measure and layout passes.
     */
    public void setMaxLineCount(int maxLineCount) {
        this.maxLineCount = maxLineCount;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width gives no width to wrap at, so all children go on one line and the
        // measured width is the width of that line.
        boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int maxWidth = widthSize - getPaddingLeft() - getPaddingRight();
        int lines = 0;
        int lineWidth = 0;
        int lineHeight = 0;
        int usedWidth = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // lines == 0 opens the first line for the first visible child. A child wraps only when
            // its line already holds something (lineWidth > 0), so a child wider than maxWidth
            // still gets a line of its own. Example: maxWidth 300, line at 200, next child 120
            // wide: 320 > 300, so the child starts a new line.
            if (lines == 0 || (!unbounded && lineWidth > 0 && lineWidth + w > maxWidth)) {
                // At the limit, measuring stops: the remaining children are not measured and add
                // no height.
                if (lines == maxLineCount) {
                    break;
                }
                // This adds the height of the line just finished; on the first child lineHeight is
                // still 0.
                height += lineHeight;
                lines++;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            usedWidth = Math.max(usedWidth, lineWidth);
        }
        // The last line is never closed inside the loop, so its height is added here.
        height += lineHeight;
        int width = unbounded ? usedWidth + getPaddingLeft() + getPaddingRight()
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions passed to child.layout are relative to this view, so the right edge is the
        // view's width minus padding.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lines = 1;
        int lineHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (!full && x > getPaddingLeft() && x + w > maxRight) {
                full = lines == maxLineCount;
                lines++;
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            if (full) {
                // Past the last allowed line: laid out empty so it is not drawn.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            // x moves on by the margin-inclusive width. The row's tallest margin-inclusive height
            // is added to y at the next wrap.
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params makes addView convert them through
        // generateLayoutParams(LayoutParams), so the MarginLayoutParams casts in onMeasure and
        // onLayout hold.
        return p instanceof MarginLayoutParams;
    }
}
