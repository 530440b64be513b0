/*
 * Feeds a car comparison list with three kinds of row, chosen by each item's type: car element
 * rows, series section headers and a recommend section header with a refresh area. Items live in
 * one list that the setData, addData, insertItem and remove methods change in place. None of these
 * methods calls notifyDataSetChanged, so callers must do that after a change. getView sends each
 * position to one of three view builders. Element rows look different depending on whether the
 * owning activity currently has an action mode. Taps on the recommend refresh area come back
 * through onClick and are passed to the activity.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ContrastItemBean;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ContrastCarListAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Used as the inflater and Glide context, and read for its action mode and resources, so every
	 * bound row reflects the activity's current state.
	 */
	private ContrastCarListActivity activity;
	private List<ContrastItemBean> data = new ArrayList<ContrastItemBean>();
	
	public ContrastCarListAdapter(ContrastCarListActivity act, List<ContrastItemBean> list) {
		activity = act;
		setData(list);
	}
	
	/**
	 * Clears first, so a null list leaves the adapter empty rather than keeping old items.
	 */
	public void setData(List<ContrastItemBean> list) {
		clearData();
		addData(list);
	}
	
	/**
	 * Returns the live backing list, not a copy, so changes made through it show up in the
	 * adapter.
	 */
	public List<ContrastItemBean> getData() {
		return data;
	}
	
	public void addData(List<ContrastItemBean> extData) {
		if (extData != null) {
			data.addAll(extData);
		}
	}
	
	public void clearData() {
		data.clear();
	}
	
	public void insertItem(int index, ContrastItemBean item) {
		if (data != null) {
			data.add(index, item);
		}
	}
	
	/**
	 * Removal uses the item's equals, so only the first matching entry goes.
	 */
	public void removeItem(ContrastItemBean item) {
		data.remove(item);
	}
	
	public void removeItemList(List<ContrastItemBean> list) {
		data.removeAll(list);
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
		// getItem returns Object, so the cast relies on the list only ever holding
		// ContrastItemBean.
		ContrastItemBean item  = (ContrastItemBean) getItem(position);
		
		// types 0-3 are car elements, 4 is a series section, 5 is the recommend section
		if (item.get_type() == 0
				|| 1 == item.get_type()
				|| 2 == item.get_type()
				|| 3 == item.get_type()) {
			convertView = getElementView(position, convertView, parent, item);
		} else if (4 == item.get_type()){
			convertView = getSeriesSectionView(position, convertView, parent, item);
		} else if (5 == item.get_type()){
			convertView = getRecommendSectionView(position, convertView, parent, item);
		} 
		
		// Any type value outside 0 to 5 falls through, and the passed convertView is returned
		// unchanged.
		return convertView;
	}
	
	private View getElementView(int position, View convertView, ViewGroup parent, ContrastItemBean item) {
		ElementViewHolder holder = null;
		// The list recycles rows of all three kinds, so a row is reused only when its tag is this
		// holder class; any other row is inflated again rather than misread.
		if (convertView == null || !(convertView.getTag() instanceof ElementViewHolder)) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.contrast_list_item, 
					parent, false);
			holder = new ElementViewHolder();
			holder.carImage = (ImageView) convertView.findViewById(R.id.contrast_item_car_image);
			holder.seriesText = (TextView) convertView.findViewById(R.id.contrast_item_series_text);
			holder.modelText = (TextView) convertView.findViewById(R.id.contrast_item_model_text);
			holder.priceText = (TextView) convertView.findViewById(R.id.contrast_item_price_text);
			holder.checkView = convertView.findViewById(R.id.contrast_item_check_view);
			holder.dividerView = convertView.findViewById(R.id.contrast_item_divider_view);
			convertView.setTag(holder);
		} else {
			holder = (ElementViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			Glide.with(activity)
				.load(item.getPic()).placeholder(R.drawable.default_car_logo_s)
				.dontAnimate()
				.into(holder.carImage);
			holder.seriesText.setText(item.getSeries_name());
			holder.modelText.setText(item.getName());
			holder.priceText.setText("指导价：" + item.getPrice() + "万");
			// When an action mode is active, the check box is made INVISIBLE so it keeps its
			// space, and the row background shows is_checked. Otherwise the check box shows
			// is_selected and the background is set back to white, so a recycled gray row does not
			// stay gray.
			if (activity.getActionMode() != null) {
				holder.checkView.setVisibility(View.INVISIBLE);
				if (item.is_checked()) {
					convertView.setBackgroundColor(activity.getResources().getColor(R.color.gray_color4));
				} else {
					convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
				}
			} else {
				holder.checkView.setVisibility(View.VISIBLE);
				if (item.is_selected()) {
					holder.checkView.setBackgroundResource(R.drawable.multiple_ck_p);
				} else {
					holder.checkView.setBackgroundResource(R.drawable.multiple_ck);
				}
				convertView.setBackgroundColor(activity.getResources().getColor(R.color.white));
			}
			// INVISIBLE rather than GONE keeps every element row the same height whether or not it
			// shows a divider.
			if (item.isHasDivider()) {
				holder.dividerView.setVisibility(View.VISIBLE);
			} else {
				holder.dividerView.setVisibility(View.INVISIBLE);
			}
		}
		
		return convertView;
	}
	
	private View getSeriesSectionView(int position, View convertView, ViewGroup parent, ContrastItemBean item) {
		SeriesSectionViewHolder holder = null;
		if (convertView == null || !(convertView.getTag() instanceof SeriesSectionViewHolder)) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.contrast_list_series_item, 
					parent, false);
			holder = new SeriesSectionViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.contrast_item_title_text);
			convertView.setTag(holder);
		} else {
			holder = (SeriesSectionViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			holder.titleText.setText(item.get_title());
		}
		
		return convertView;
	}
	
	private View getRecommendSectionView(int position, View convertView, ViewGroup parent, ContrastItemBean item) {
		RecommendSectionViewHolder holder = null;
		if (convertView == null || !(convertView.getTag() instanceof RecommendSectionViewHolder)) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.contrast_list_recommend_item, 
					parent, false);
			holder = new RecommendSectionViewHolder();
			holder.titleText = (TextView) convertView.findViewById(R.id.contrast_item_title_text);
			holder.refreshLayout = convertView.findViewById(R.id.contrast_item_refresh_layout);
			convertView.setTag(holder);
		} else {
			holder = (RecommendSectionViewHolder) convertView.getTag();
		}
		
		if (item != null) {
			holder.titleText.setText(item.get_title());
			// The listener is attached again on each bind; the adapter itself is the listener, and
			// it tells views apart by id in onClick.
			holder.refreshLayout.setOnClickListener(this);
		}
		
		return convertView;
	}
	
	private void onRefreshClick() {
		activity.sendRecommendRefreshMessage();
	}

	@Override
	public void onClick(View v) {
		// Only the refresh area's id does anything; any other view id is ignored.
		switch (v.getId()) {
		case R.id.contrast_item_refresh_layout:
			onRefreshClick();
			break;
		default:
			break;
		}
	}
	
	private class ElementViewHolder {
		public ImageView carImage;
		public TextView seriesText;
		public TextView modelText;
		public TextView priceText;
		public View checkView;
		public View dividerView;
	}
	
	private class SeriesSectionViewHolder {
		public TextView titleText;
	}
	
	private class RecommendSectionViewHolder {
		public TextView titleText;
		public View refreshLayout;
	}
}
