/*
 * Feeds a pinned-section list that mixes String section titles with model rows holding a follow
 * checkbox. Each entry's runtime type decides its layout and its view type, and type 1, the
 * titles, is the pinned one. A tap on a model row is passed to the hosting SeriesFollowActivity by
 * position. The list object is shared with that activity, which edits the follow flags in place
 * and then asks for a redraw.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesFollowAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {
	private List<Object> data;
	private Context context;

	public SeriesFollowAdapter(Context context, List<Object> list) {
		this.context = context;
		// Keeps the caller's list reference, so changes the owner makes to it show up after
		// notifyDataSetChanged.
		data = list;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new view and ignores convertView, so no state carries over from a
		// recycled row.
		Object item = data.get(position);
		if (item instanceof String) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.series_list_item_title, null);
			TextView tv = (TextView) convertView.findViewById(R.id.tv);
			// The first title hides its top divider, so the list does not open with a line.
			if (position == 0) {
				convertView.findViewById(R.id.divider).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.divider).setVisibility(
						View.VISIBLE);
			}
			tv.setText((String) item);
		} else {
			GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean bean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) item;
			convertView = LayoutInflater.from(context).inflate(
					R.layout.series_follow_list_item, null);
			CheckBox checkBox = (CheckBox) convertView
					.findViewById(R.id.checked);
			checkBox.setChecked(bean.isIs_follow());
			TextView name_view = (TextView) convertView.findViewById(R.id.name);
			name_view.setText(bean.getName());
			TextView drive_way = (TextView) convertView
					.findViewById(R.id.drive_way);
			// A blank drive way or transmission hides that field; a blank price shows a no-quote
			// text instead of the guide price in units of ten thousand.
			if (StringUtils.isNotBlank(bean.getDrive_way())) {
				drive_way.setText(bean.getDrive_way());
			} else {
				drive_way.setVisibility(View.GONE);
			}
			TextView transmission = (TextView) convertView
					.findViewById(R.id.transmission);
			if (StringUtils.isNotBlank(bean.getTransmission())) {
				transmission.setText(bean.getTransmission());
			} else {
				transmission.setVisibility(View.GONE);
			}
			TextView price = (TextView) convertView.findViewById(R.id.price);
			if (StringUtils.isNotBlank(bean.getPrice())) {
				price.setText("指导价：" + bean.getPrice() + "万");
			} else {
				price.setText("暂无报价");
			}

			View divider_line = convertView.findViewById(R.id.divider_line);
			// A model row's bottom line is hidden when the next entry is a title, which draws its
			// own divider. It stays visible before another model and on the last row.
			if (position + 1 < data.size()) {
				Object nextItem = data.get(position + 1);
				if (nextItem instanceof String) {
					divider_line.setVisibility(View.GONE);
				}
			} else {
				divider_line.setVisibility(View.VISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((SeriesFollowActivity) context)
							.changeFollowCar(position);
				}
			});
		}
		return convertView;
	}

	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return viewType == 1;
	}

	@Override
	public int getItemViewType(int position) {
		Object item = data.get(position);
		// Must agree with getViewTypeCount, which returns 2: titles are type 1 and everything else
		// is type 0.
		return item instanceof String ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Replaces the list reference without notifying; the caller must call notifyDataSetChanged.
	 * The activity's own list reference is not updated by this.
	 */
	public void updateDataList(List<Object> mdata) {
		data = mdata;
	}
}
