/*
 * Sets the grid to exactly the height of all its rows, using an item height and spacings kept in
 * dp on the view rather than in resources. onMeasure converts these to pixels with the screen
 * density and computes ceil(items / columns) rows. It passes rows times item height plus the gaps
 * between rows as an exact height. The setters only store values, which are read on the next
 * measure.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.GridView;

public class RequirementTableGridView extends GridView {
	/**
	 * Defaults in dp: 40 for each row, and 9 for both spacings.
	 */
	private static final float DEFAULT_ITEM_HEIGHT = 40;
	private static final float DEFAULT_ITEM_SPACING = 9;

	private float itemHeight = DEFAULT_ITEM_HEIGHT;
	private float itemHorizontalSpacing = DEFAULT_ITEM_SPACING;
	private float itemVerticalSpacing = DEFAULT_ITEM_SPACING;

	public RequirementTableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
		if ((null != getAdapter()) && (0 < getAdapter().getCount())) {

			DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
			// Example at density 2.0: 40 dp becomes 80 px and 9 dp becomes 18 px; 5 items in 2
			// columns give 3 rows, so the height is 3*80 + 2*18 = 276 px.
			float itemHeightPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHeight, displayMetrics);
			float itemHorizontalSpacingPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemHorizontalSpacing, displayMetrics);
			float itemVerticalSpacingPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, itemVerticalSpacing, displayMetrics);
			// Before Jelly Bean the gap between rows uses the horizontal spacing field; from Jelly
			// Bean on it uses the vertical spacing field.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (itemHeightPixel * Math.ceil((float) getAdapter()
						.getCount() / getNumColumns()) + (int) (itemHorizontalSpacingPixel * (Math.ceil((float) getAdapter()
						.getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			} else {
				expandSpec = MeasureSpec.makeMeasureSpec((int) (itemHeightPixel * Math.ceil((float) getAdapter()
						.getCount() / getNumColumns()) + (int) (itemVerticalSpacingPixel * (Math.ceil((float) getAdapter()
						.getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
			}
		}
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public float getItemHeight() {
		return itemHeight;
	}

	/**
	 * Value in dp; call requestLayout afterwards if the grid is already shown, since this setter
	 * does not.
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
