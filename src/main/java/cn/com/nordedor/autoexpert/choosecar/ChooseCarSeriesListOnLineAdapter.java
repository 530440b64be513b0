/*
 * Renders the flat row list built by ChooseCarSeriesListOnLineActivity, with each row's view_type
 * selecting its layout. Type 0 is a brand header that PinnedSectionListView keeps pinned, and type
 * 1 is a series row with logo, name, price, divider and an optional button strip. The list is
 * handed in through setData and shared with the activity, which appends to it and calls
 * notifyDataSetChanged. fromHomeFLg is fixed in the constructor and turns on the hot, promotion
 * and new-energy markers.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;

import com.bumptech.glide.Glide;

import java.util.List;

public class ChooseCarSeriesListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

	private Context context = null;
	private List<OpenedSeriesTypeBean> data = null;
	private LayoutInflater mInflater = null;
	private boolean fromHomeFLg = false;

	public ChooseCarSeriesListOnLineAdapter(Context context, boolean fromHomeFLg) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.fromHomeFLg = fromHomeFLg;
	}

	@Override
	public int getCount() {
		// Before setData is called, the list reports zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh layout is inflated on every call, and convertView is not reused.
		final OpenedSeriesTypeBean item = (OpenedSeriesTypeBean) data.get(position);
		int view_type = item.getView_type();
		switch (view_type) {
		case 0:

			convertView = mInflater.inflate(R.layout.choose_car_series_list_header, null);
			TextView car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);
			View car_subbrand_v_line = convertView.findViewById(R.id.v_line);
			car_subbrand_name.setText(item.getBrandName());

			break;
		case 1:
			convertView = mInflater.inflate(R.layout.choose_car_series_list_item, null);
			ImageView hot_iv = (ImageView) convertView.findViewById(R.id.hot_iv);
			ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
			Glide.with(context).load(item.getPic()).placeholder(R.drawable.default_car_logo_s).dontAnimate().into(car_logo);
			TextView car_name = (TextView) convertView.findViewById(R.id.car_name);
			TextView car_price = (TextView) convertView.findViewById(R.id.car_price);
			View v_line_car = convertView.findViewById(R.id.v_line);

			car_name.setText(item.getName());
			car_price.setText(item.getPrice());

			// This padding is appended to the name before the promotion icon is attached through
			// Util.addRightImageBySpannable2.
			String spanString = "    ";
			// The icon is 15 dp converted with the screen density. For example, density 2.0 gives
			// about 30 px per side.
			int pic_size = Util.dipTopx(15.0F, context.getResources().getDisplayMetrics().density);
			if (fromHomeFLg) {// 从首页进入
				// 设置是否热销
				if (item.isIs_hot()) {
					hot_iv.setVisibility(View.VISIBLE);
				} else {
					hot_iv.setVisibility(View.GONE);
				}
				// 设置优惠提示
				if (item.isIs_promotion()) {
					car_name.setText(item.getName() + spanString);
					Util.addRightImageBySpannable2(car_name, context.getResources().getDrawable(R.drawable.series_prompt_icon), pic_size, pic_size);
				}
				// 设置，是否显示新能源标签
				View new_energy_lable = convertView.findViewById(R.id.new_energy_lable);
				// The new-energy label takes precedence: it hides the hot icon even when is_hot is
				// true.
				if (item.is_ecar()) {
					new_energy_lable.setVisibility(View.VISIBLE);
					hot_iv.setVisibility(View.GONE);
				} else {
					new_energy_lable.setVisibility(View.GONE);
				}
			}
			// The divider under a series row turns invisible when the next row is a header, so a
			// group never ends with a line. The last row of the whole list keeps its divider.
			if (position + 1 < data.size() && data.get(position + 1).getView_type() == 0) {
				v_line_car.setVisibility(View.INVISIBLE);
			} else {
				v_line_car.setVisibility(View.VISIBLE);
			}

			final AutoWeightItemHorizontalListView mAutoWeightItemHorizontalListView = (AutoWeightItemHorizontalListView) convertView.findViewById(R.id.horizontallistview);
			// The button strip is shown only when btn_list is non-empty. Otherwise it is set to
			// GONE.
			if (item != null && item.getBtn_list() != null && !item.getBtn_list().isEmpty()) {
				final SeriesAutoWeightItemArrayAdapter adapter = new SeriesAutoWeightItemArrayAdapter(context, item.getBtn_list(), mAutoWeightItemHorizontalListView);
				mAutoWeightItemHorizontalListView.setAdapter(adapter);

				mAutoWeightItemHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Here position is the tapped button's index in the strip, not the list
						// row. The button's link opens through SchemeCenterActivity with its login
						// flag, and its source id is then reported.
						SchemeCenterActivity.startScheme(context, ((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), ((AutoWeightItemDataBean) adapter.getItem(position)).isLogin());
						Util.httpStatistic(((AutoWeightItemDataBean) adapter.getItem(position)).getSourceId(), "", "", false, context);
					}

				});
				mAutoWeightItemHorizontalListView.setVisibility(View.VISIBLE);
			} else {
				mAutoWeightItemHorizontalListView.setVisibility(View.GONE);
			}
			break;
		}
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		// view_type is used as the type index directly, so it must be 0 or 1 to fit the count of
		// 2.
		return data.get(position).getView_type();
	}

	@Override
	public int getViewTypeCount() {
		return 2; // view types start from 0
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		// Only header rows (type 0) are pinned at the top while scrolling.
		return viewType == 0;
	}

	public List<OpenedSeriesTypeBean> getData() {
		return data;
	}

	/**
	 * Stores the caller's list reference, and later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public void setData(List<OpenedSeriesTypeBean> data) {
		this.data = data;
	}

}
