/*
 * Backs a spinner with the select_list of one demand-type bean: the count and the items come
 * straight from that list. Each row is a new TextView showing the value of the DemandChildList at
 * that position. Its height and left padding are 35 and 8 scaled by the screen density, so rows
 * keep the same physical size across devices.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarAskBean;

public class AskPriceSpinnerAdapter extends BaseAdapter {

	private CarAskBean.DemandByTypeSpinner mSpinnerData = null ;
    private Context mContext = null;
        
    public AskPriceSpinnerAdapter(Context context,CarAskBean.DemandByTypeSpinner spinnerData) {
    	mSpinnerData = spinnerData ;
    	mContext = context ;
    }

	@Override
	public int getCount() {
		return mSpinnerData.getSelect_list().size();
	}

	@Override
	public Object getItem(int position) {
		return mSpinnerData.getSelect_list().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        // convertView is ignored, so a new TextView is built for every row.
        TextView textView = new TextView(mContext);  
        // The cast applies to the whole product: 1.5 gives a 52px row, and 3.0 gives
        // 105px.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(mContext.getResources().getDisplayMetrics().density*35));  
        textView.setLayoutParams(param);  
        textView.setTextSize(14);  
        textView.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
        textView.setPadding((int)(mContext.getResources().getDisplayMetrics().density*8), 0, 0, 0);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        // Each entry in select_list must be a DemandChildList, or the cast throws a
        // ClassCastException.
        textView.setText(((CarAskBean.DemandChildList) mSpinnerData.getSelect_list().get(position)).getValue());
		return textView;
	}
}
