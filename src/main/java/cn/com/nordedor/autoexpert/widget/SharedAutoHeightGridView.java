/*
 * Sets its own height so every row is fully laid out instead of scrolling. Height is computed from
 * item height and spacing, both in dp and adjustable through the accessors. With no adapter or no
 * items, the incoming height size is reused as an exact height.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.GridView;

public class SharedAutoHeightGridView extends GridView {

    /**
     * Both are dp values, converted to pixels during measurement.
     */
    private static final float DEFAULT_ITEM_HEIGHT = 40;
    private static final float DEFAULT_ITEM_SPACING = 9;

    private float itemHeight = DEFAULT_ITEM_HEIGHT;
    private float itemHorizontalSpacing = DEFAULT_ITEM_SPACING;
    private float itemVerticalSpacing = DEFAULT_ITEM_SPACING;

    public SharedAutoHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // Default used when there is nothing to count: the parent's height size, forced to
        // EXACTLY.
        int expandSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            // Converts dp to pixels with the display density; at density 2, 40 dp becomes 80 px.
            float itemHeightPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, displayMetrics);
            float itemHorizontalSpacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHorizontalSpacing, displayMetrics);
            float itemVerticalSpacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemVerticalSpacing, displayMetrics);
            // Before Jelly Bean the gap between rows uses the horizontal spacing value; from Jelly
            // Bean on, the vertical one.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                expandSpec = MeasureSpec.makeMeasureSpec(
                        (int) (itemHeightPx * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                                + (int) (itemHorizontalSpacingPx * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            } else {
                // Rows are ceil(count / columns); 7 items in 3 columns give 3 rows, so at density
                // 2 this is 80*3 + (int)(18*2) = 276 px.
                expandSpec = MeasureSpec.makeMeasureSpec(
                        (int) (itemHeightPx * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                                + (int) (itemVerticalSpacingPx * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    public float getItemHeight() {
        return itemHeight;
    }

    /**
     * The setters only store values; nothing triggers a new layout, so they take effect at the
     * next measure pass.
     */
    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public float getItemHorizontalSpacing() {
        return itemHorizontalSpacing;
    }

    public void setItemHorizontalSpacing(float itemHorizontalSpacing) {
        this.itemHorizontalSpacing = itemHorizontalSpacing;
    }

    public float getItemVerticalSpacing() {
        return itemVerticalSpacing;
    }

    public void setItemVerticalSpacing(float itemVerticalSpacing) {
        this.itemVerticalSpacing = itemVerticalSpacing;
    }
}
