/*
 * Feeds a PinnedSectionListView with two kinds of rows: view_type 0 is a sub-brand header pinned
 * while scrolling, and view_type 1 is a series row with logo, name and price range. The list is
 * supplied through setData, and getCount reports 0 until then. Each getView call inflates the
 * layout that matches the item's type.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarSeriesTypeBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChooseCarSeriesListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private Context context = null;
	private List<CarSeriesTypeBean> data = null;
	private LayoutInflater mInflater = null;

	public ChooseCarSeriesListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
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

		// The layout is chosen by the item's own view_type, which must agree with getItemViewType.
		CarSeriesTypeBean item = (CarSeriesTypeBean) data.get(position);
		int view_type = item.getView_type();
		ImageView car_logo = null;
		TextView car_name = null;
		TextView car_price = null;
		TextView car_subbrand_name = null;
		switch (view_type) {
		case 1:
			convertView = mInflater.inflate(
					R.layout.choose_car_series_list_item, null);
			car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
			Glide.with(context).load(item.getLogo())
					.placeholder(R.drawable.default_car_logo_s).dontAnimate()
					.into(car_logo);
			car_name = (TextView) convertView.findViewById(R.id.car_name);
			car_price = (TextView) convertView.findViewById(R.id.car_price);
			car_name.setText(item.getName());
			// Min and max prices are parsed with Double.parseDouble and formatted by
			// Util.formatNumber(value, 2, 2); a non-numeric string throws NumberFormatException.
			car_price.setText("指导价："
					+ Util.formatNumber(Double.parseDouble(item.getMin_price()),
							2, 2)
					+ "-"
					+ Util.formatNumber(
							Double.parseDouble(item.getMax_price()), 2, 2)
					+ "万");

			break;
		case 0:
			convertView = mInflater.inflate(
					R.layout.choose_car_series_list_header, null);
			car_subbrand_name = (TextView) convertView
					.findViewById(R.id.car_subbrand_name);
			car_subbrand_name.setText(item.getName());
			break;
		default:
			break;

		}

		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 0) stick to the top while scrolling.
		return viewType == 0;
	}

	@Override
	public int getItemViewType(int position) {
		// Returned types must lie between 0 and getViewTypeCount() minus 1, so every item must be
		// typed 0 or 1.
		return ((CarSeriesTypeBean) data.get(position)).getView_type();
	}

	@Override
	public int getViewTypeCount() {

		return 2;
	}

	public List<CarSeriesTypeBean> getData() {
		return data;
	}

	public void setData(List<CarSeriesTypeBean> data) {
		// Stores the reference and does not call notifyDataSetChanged, so it should be called
		// before setAdapter, or the list should be notified afterwards.
		this.data = data;
	}
}
