/*
 * Sizes itself to hold all rows: rows times a caller-set item height in pixels, plus spacing
 * between rows. The item height starts at 0, so it must be set before measuring, or only the gaps
 * count. With no adapter or no items, the incoming height size is reused exactly.
 */
package cn.com.nordedor.autoexpert.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.GridView;

import cn.com.nordedor.autoexpert.R;

public class SpecialCarTableGridView extends GridView {
    /**
     * 因为每次都需要重新测量自身的高度，所以定义一个固定的高度在这里
     */
    private int special_car_table_item_height;

    public SpecialCarTableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSpecial_car_table_item_height() {
        return special_car_table_item_height;
    }

    /**
     * Pixels, not dp; no relayout is requested, so the new height applies from the next measure.
     */
    public void setSpecial_car_table_item_height(int special_car_table_item_height) {
        this.special_car_table_item_height = special_car_table_item_height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int expandSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        if (getAdapter() != null && getAdapter().getCount() > 0) {
            // GridView.getVerticalSpacing only exists from API 16, so older versions read the
            // spacing from a dimension resource.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                expandSpec = MeasureSpec.makeMeasureSpec((int) (special_car_table_item_height * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                                + (int) (getResources().getDimensionPixelSize(R.dimen.special_car_table_item_spacing) * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))),
                        MeasureSpec.EXACTLY);
            } else {
                // Rows are ceil(count / columns); 5 items in 2 columns at height 100 with spacing
                // 10 give 3*100 + 2*10 = 320 px.
                expandSpec = MeasureSpec
                        .makeMeasureSpec((int) (special_car_table_item_height * Math.ceil(getAdapter().getCount() / (float) getNumColumns())
                                + (int) (getVerticalSpacing() * (Math.ceil(getAdapter().getCount() / (float) getNumColumns()) - 1))), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
