/*
 * Expands the grid to an exact height covering all its rows. The row count is ceil(item count /
 * columns). The height is rows times a resource item height plus a gap between each pair of rows.
 * Without an adapter or items, the parent's height is used as an exact size.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.nordedor.autoexpert.R;

public class QuotedPriceDetailTableGridView extends GridView {

    public QuotedPriceDetailTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        // Example: 10 items in 4 columns give 3 rows, so the height is 3 × item height + 2 × gap,
        // with the gap term truncated to whole pixels before it is added.
        if ((null != getAdapter()) && (0 < getAdapter().getCount())) {
            // Older releases lack getVerticalSpacing(), so there the gap is read from a dimension
            // resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height) * Math.ceil((float) getAdapter()
                        .getCount() / getNumColumns()) + (int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_spacing) * (Math.ceil((float) getAdapter()
                        .getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            } else {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.quoted_price_detail_table_item_height) * Math.ceil((float) getAdapter()
                        .getCount() / getNumColumns()) + (int) (getVerticalSpacing() * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
