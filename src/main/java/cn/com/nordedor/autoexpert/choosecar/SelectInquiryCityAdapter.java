/*
 * Backs an expandable list of provinces, each opening to its cities, for choosing an inquiry city.
 * setData supplies the province list and initParams supplies the currently chosen city name. The
 * list widget then asks for counts and for each row view. Child rows check their name against the
 * chosen city to show a check mark. Group and child rows share one rule for divider lines: the
 * bottom line is drawn once, under whichever row is last on screen.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.InquiryCityBean;
import cn.com.nordedor.autoexpert.beans.InquiryProvinceBean;

import java.util.List;

public class SelectInquiryCityAdapter extends BaseExpandableListAdapter {

	/**
	 * Set once in the constructor but unused by the row builders, which call
	 * LayoutInflater.from(context) again.
	 */
	private LayoutInflater inflater = null;
	private List<InquiryProvinceBean> dataList;
	private String selected_city;
	private Context context;

	public SelectInquiryCityAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the caller's list as-is and does not call notifyDataSetChanged, so a caller replacing
	 * data on a live list must notify itself.
	 */
	public void setData(List<InquiryProvinceBean> leaguesList) {
		this.dataList = leaguesList;

	}

	/**
	 * Must run before any child row is drawn, because getChildView calls contentEquals on this
	 * value and a null would throw.
	 */
	public void initParams(String selected_city) {
		this.selected_city = selected_city;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null only when the list is null or empty; otherwise the positions must be in
		// range, or List.get throws.
		return dataList != null && dataList.size() > 0 ? dataList
				.get(groupPosition).getCities().get(childPosition) : null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions. hasStableIds still returns true, so ids only stay stable while the
		// data is not reordered.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return dataList != null && dataList.size() > 0 ? dataList
				.get(groupPosition).getCities().size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return dataList != null && dataList.size() > 0 ? dataList
				.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		// Gives 0 groups before setData or after a null list, which keeps the widget from calling
		// the per-group methods.
		return dataList != null ? dataList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Unlike getChild, this has no null guard: it relies on the widget asking only for
		// positions it got from the counts.
		final InquiryCityBean childData = dataList.get(groupPosition)
				.getCities().get(childPosition);
		final String cityName = childData.getName();
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_inquiry_city_child, null);
			holder = new ChildHolder();
			holder.selectedIv = (ImageView) convertView
					.findViewById(R.id.selectedIv);
			holder.cityTv = (TextView) convertView.findViewById(R.id.cityTv);
			holder.salesTv = (TextView) convertView.findViewById(R.id.salesTv);
			convertView.setTag(holder);
		} else {

			holder = (ChildHolder) convertView.getTag();
		}

		// The check mark shows on every city whose name exactly matches the stored name, including
		// same-named cities in different provinces.
		if (selected_city.contentEquals(cityName)) {
			holder.selectedIv.setVisibility(View.VISIBLE);

		} else {
			holder.selectedIv.setVisibility(View.GONE);
		}

		holder.cityTv.setText(cityName);

		View divider0 = convertView.findViewById(R.id.childItemDividerLine);
		View divider1 = convertView.findViewById(R.id.groupDividerLine);
		View divider2 = convertView.findViewById(R.id.lastItemDividerLine);

		// The first city in a group shows the group divider; later cities show the between-items
		// divider, so exactly one of the two is visible.
		if (childPosition == 0) {

			divider0.setVisibility(View.GONE);
			divider1.setVisibility(View.VISIBLE);

		} else {
			divider0.setVisibility(View.VISIBLE);
			divider1.setVisibility(View.GONE);
		}

		// Only the last city of the last province draws the closing bottom line. For example, with
		// 3 provinces, that is group 2 when isLastChild is true.
		if ((groupPosition == dataList.size() - 1 && isLastChild)) {
			divider2.setVisibility(View.VISIBLE);

		} else {
			divider2.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.select_inquiry_city_group, null);
			holder = new GroupHolder();
			holder.provinceTv = (TextView) convertView
					.findViewById(R.id.provinceTv);
			holder.arrowIv = (ImageView) convertView
					.findViewById(R.id.arrowIv);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.provinceTv.setText(dataList.get(groupPosition).getName());
		// The arrow points up while the group is open and down while it is closed.
		if (isExpanded) {
			holder.arrowIv.setBackgroundResource(R.drawable.arrow_up);
		} else {
			holder.arrowIv.setBackgroundResource(R.drawable.arrow_down);
		}

		View divider = convertView.findViewById(R.id.lastItemDividerLine);
		// The last province draws the bottom line only while collapsed; when it is expanded, its
		// last child draws that line instead, so it never appears twice.
		if ((groupPosition == dataList.size() - 1 && !isExpanded)) {
			divider.setVisibility(View.VISIBLE);

		} else {
			divider.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the looked-up views in the row's tag so recycled rows skip findViewById.
	 */
	class GroupHolder {
		public TextView provinceTv;
		public ImageView arrowIv;
	}

	class ChildHolder {
		public ImageView selectedIv;
		public TextView cityTv;
		public TextView salesTv;
	}

}
