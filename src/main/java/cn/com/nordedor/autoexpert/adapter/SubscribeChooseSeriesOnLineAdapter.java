/*
 * Serves a pinned-section list of car series for subscription, where each OpenedSeriesTypeBean is
 * either a brand header (view type 0) or a series row (view type 1). getView, getItemViewType and
 * isItemViewTypePinned all read the item's own view_type. PinnedSectionListView keeps type-0 rows
 * pinned while scrolling. The data list starts null and is supplied through setData, and getCount
 * reports 0 until then.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * @description 车系信息
 */

public class SubscribeChooseSeriesOnLineAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	/**
	 * 上下文
	 */
	private Context context = null;
	/**
	 * 布局
	 */
	private LayoutInflater mInflater = null;
	/**
	 * 数据
	 */
	private List<OpenedSeriesTypeBean> base = null;

	public SubscribeChooseSeriesOnLineAdapter(Context context) {

		super();

		this.mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return base != null ? base.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return base.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new layout matching the item's type; a view_type other than 0 or 1
		// inflates nothing and returns convertView as passed.
		final OpenedSeriesTypeBean item = base.get(position);

		int view_type = item.getView_type();
		switch (view_type) {
		case 0:

			convertView = mInflater.inflate(
					R.layout.subscribe_choose_series_list_header_item, null);
			TextView car_subbrand_name = (TextView) convertView
					.findViewById(R.id.car_subbrand_name);
			convertView.findViewById(R.id.v_line);
			car_subbrand_name.setText(item.getBrandName());

			break;
		case 1:

			convertView = mInflater.inflate(
					R.layout.subscribe_choose_series_list_item, null);

			ImageView car_logo = (ImageView) convertView
					.findViewById(R.id.car_logo);

			String pic = item.getPic();
			Glide.with(context).load(pic)
					.placeholder(R.drawable.default_car_logo_s).dontAnimate()
					.into(car_logo);

			TextView car_name = (TextView) convertView
					.findViewById(R.id.car_name);
			TextView car_price = (TextView) convertView
					.findViewById(R.id.car_price);
			View v_line_car = convertView.findViewById(R.id.v_line);

			car_name.setText(item.getName());
			car_price.setText(item.getPrice());

			// A series row's bottom line is made INVISIBLE when the next item is a header, so it
			// does not sit against the next group's heading. The last row keeps the line visible
			// because the index check fails.
			if (((position + 1) < base.size())
					&& (base.get(position + 1).getView_type() == 0)) {

				v_line_car.setVisibility(View.INVISIBLE);

			} else {

				v_line_car.setVisibility(View.VISIBLE);

			}
			
			View new_energy_lable = convertView.findViewById(R.id.new_energy_lable);
			// The new-energy label shows only when is_ecar() is true.
			if(item.is_ecar()){
				new_energy_lable.setVisibility(View.VISIBLE);
			}else{
				new_energy_lable.setVisibility(View.GONE);
			}
			
			break;

		default:
			break;
		}

		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 0;
	}

	@Override
	public int getItemViewType(int position) {

		return base.get(position).getView_type();
	}

	@Override
	public int getViewTypeCount() {
		// Must match the type values in use: getItemViewType returns view_type unchanged, so every
		// item's view_type has to be 0 or 1 to fit ListView's two recycling slots.
		return 2;
	}

	public List<OpenedSeriesTypeBean> getData() {
		return base;
	}
	
	/**
	 * Only replaces the reference, which getData returns unchanged; the list redraws after
	 * notifyDataSetChanged.
	 */
	public void setData(List<OpenedSeriesTypeBean> base) {
		this.base = base;
	}
}
