/*
 * A horizontal list whose children are sized by weight. Each layout pass records the width left
 * after the dividers between items, and getWeightWidth splits that width in proportion to
 * weightSum.
 */
package cn.com.nordedor.autoexpert.widget.horizontallistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;

public class AutoWeightItemHorizontalListView extends HorizontalListView {
    public AutoWeightItemHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    private int WEIGHT_SUM_DEFAULT = 100;
    private int weightSum = WEIGHT_SUM_DEFAULT;
    private int usableWidth = 0;

    @SuppressLint("WrongCall")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no adapter the whole pass is skipped, including the superclass layout, and
        // usableWidth keeps its old value.
        if (mAdapter != null){
            // Example: 720 px wide, 3 items and 10 px dividers leave 720 - 10 * 2 = 700 px.
            usableWidth = right - left - getDividerWidth() * (mAdapter.getCount() - 1);
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    public int getWeightSum() {
        return weightSum;
    }

    public void setWeightSum(int weightSum) {
        this.weightSum = weightSum;
    }

    public int getUsableWidth() {
        return usableWidth;
    }

    public int getWeightWidth(int weight) {
        // Integer division truncates, and a weightSum of 0 throws ArithmeticException.
        return usableWidth * weight / weightSum;
    }
}
