/*
 * Backs a grid of selectable text items, drawing checked items with a highlighted background and
 * text colour. The constructor keeps the caller's list itself, not a copy, so setData, addData and
 * clearData change that same list. getView reuses a row's ViewHolder from its tag when one is
 * given.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarAdapter extends BaseAdapter {
	private Context context;

	private List<ChooseCarActivity.ItemBean> data = new ArrayList<ChooseCarActivity.ItemBean>();
	
	/**
	 * The list must not be null; it replaces the initial empty list, and every count and read goes
	 * through it.
	 */
	public ChooseCarAdapter(Context context, List<ChooseCarActivity.ItemBean> data){
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Clears and then copies. The adapter's own list, as from getData, is left as it is.
	 */
	public void setData(List<ChooseCarActivity.ItemBean> data){
		// Clearing first would empty the list that is about to be copied from.
		if(data == this.data){
			return;
		}
		clearData();
		addData(data);
	}
	
	public List<ChooseCarActivity.ItemBean> getData(){
		return data;
	}
	
	public void addData(List<ChooseCarActivity.ItemBean> data){
		// A null list adds nothing, so setData(null) leaves the adapter empty.
		if(data != null){
			this.data.addAll(data);
		}
	}
	
	public void clearData(){
		data.clear();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.choose_car_gridview_item, parent, false);
			holder = new ViewHolder();
			holder.itemLayout = convertView.findViewById(R.id.choose_item_layout);
			holder.itemText = (TextView)convertView.findViewById(R.id.choose_item_text);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		ChooseCarActivity.ItemBean itemBean = (ChooseCarActivity.ItemBean)getItem(position);
		if(itemBean != null){
			holder.itemText.setText(itemBean.getText());
			// The checked state alone chooses the background and text colour, and both are set
			// every time, so a recycled row keeps no look from its earlier item.
			if(itemBean.isChecked()){
				holder.itemLayout.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_p);
				holder.itemText.setTextColor(context.getResources().getColor(R.color.yellow_color_btn2_word));
			}else{
				holder.itemLayout.setBackgroundResource(R.drawable.table_btn2_storke_corners_bg_n);
				holder.itemText.setTextColor(context.getResources().getColor(R.color.black_color_word2));
			}
		}
		return convertView;
	}

	public class ViewHolder{
		 private View itemLayout;
		 private TextView itemText;
	}

}
