/*
 * Sizes a grid to exactly the height its rows need, so every item is laid out at once. onMeasure
 * counts rows from the adapter's item count and the column count. It multiplies the rows by an
 * item height from resources, adds a gap between each pair of rows, and passes the total to
 * GridView as an exact height. With no adapter or no items, the height passed in by the parent is
 * used as an exact size.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.nordedor.autoexpert.R;

public class IndexBtnTableGridView extends GridView {

    public IndexBtnTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int expandSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        // Example: 7 items in 3 columns give ceil(7/3) = 3 rows; with a 40 px item height and 10
        // px spacing the height is 3*40 + 2*10 = 140 px.
        if ((null != getAdapter()) && (0 < getAdapter().getCount())) {
            if (getNumColumns() <= 0) {
                // The column count is only known after a measure pass.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
            // 此处的getNumColumns() 为每行的列数。
            // 此处的getAdapter().getCount()为getAdapter中的item数目。
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                // getVerticalSpacing() is only available from Jelly Bean on, so older releases
                // read the row gap from a dimension resource instead; the gap term is truncated to
                // whole pixels before it is added.
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_height) * Math.ceil((float) getAdapter()
                        .getCount() / getNumColumns()) + (int) (getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_spacing) * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))),
                        MeasureSpec.EXACTLY);
            } else {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (getResources().getDimensionPixelSize(R.dimen.index_btn_table_item_height) * Math.ceil((float) getAdapter()
                        .getCount() / getNumColumns()) + (int) (getVerticalSpacing() * (Math.ceil((float) getAdapter().getCount() / getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }


}
