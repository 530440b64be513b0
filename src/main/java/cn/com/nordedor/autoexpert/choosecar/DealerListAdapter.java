/*
 * Renders the activity's flattened list of maps as three row layouts picked by each map's
 * "view_type": 0 a dealer header, 1 an adviser under a dealer, 2 an adviser in the flat sales
 * list. setData stores the caller's list itself, and getItemViewType reads the same key so the
 * ListView and PinnedSectionListView know which rows are headers. Each getView inflates a fresh
 * layout and fills it from the map, hiding widgets whose values are empty.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DealerListAdapter extends BaseAdapter implements
		PinnedSectionListView.PinnedSectionListAdapter {

	private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater inflater = null;
	private Activity mActivity = null;
	private boolean is_hidden_city = false;

	public DealerListAdapter(Activity activity, boolean is_hidden_city) {
		inflater = LayoutInflater.from(activity);
		mActivity = activity;
		this.is_hidden_city = is_hidden_city;
	}

	@Override
	public int getCount() {
		// Returns 0 on null because setData accepts whatever the caller passes.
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

	/**
	 * A new layout is inflated on every call rather than reusing convertView, so each branch sets
	 * every widget's state from the map. Map values are cast to fixed types (Boolean, String,
	 * Integer, Float), and a value of another type throws ClassCastException.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HashMap<String, Object> item = data.get(position);
		switch ((Integer) item.get("view_type")) {
		case 0: {
			convertView = inflater.inflate(R.layout.dealer_list_header, null);
			View bottom_line = convertView.findViewById(R.id.bottom_line);
			// The separator under a header shows only when it is the last row of the whole list,
			// e.g. a dealer with no advisers at the end.
			if (position == data.size() - 1) {
				bottom_line.setVisibility(View.VISIBLE);
			} else {
				bottom_line.setVisibility(View.GONE);
			}
			ImageView trust_icon = (ImageView) convertView
					.findViewById(R.id.trust_icon);
			// "trust" must be a non-null Boolean, since unboxing null throws.
			if ((Boolean) item.get("trust")) {
				trust_icon.setVisibility(View.VISIBLE);
			} else {
				trust_icon.setVisibility(View.GONE);
			}
			final TextView dealer_name = (TextView) convertView
					.findViewById(R.id.dealer_name);
			// An empty name or address leaves the layout's default text in place.
			if (StringUtils.isNotEmpty((String) item.get("name"))) {
				dealer_name.setText((String) item.get("name"));
			}
			TextView dealer_address = (TextView) convertView
					.findViewById(R.id.dealer_address);
			if (StringUtils.isNotEmpty((String) item.get("address"))) {
				dealer_address.setText("地址：" + (String) item.get("address"));
			}
			break;
		}
		case 1: {
			String current_dealer_id = "";
			String preview_dealer_id = "";
			convertView = inflater.inflate(R.layout.dealer_list_item, null);
			current_dealer_id = String.valueOf(item.get("id"));
			if (position - 1 >= 0) {
				preview_dealer_id = String
						.valueOf(data.get(position - 1).get("id"));
			} else {
				preview_dealer_id = " ";
			}
			View child_top_line = convertView.findViewById(R.id.child_top_line);
			View child_bottom_line = convertView
					.findViewById(R.id.child_bottom_line);
			// Type-1 maps built by the activity hold no "id", so current_dealer_id is "null". A
			// header before it has a real id, e.g. "5", which differs and shows the top line on
			// the first adviser under each dealer. A previous adviser row also gives "null", which
			// hides it.
			if (!preview_dealer_id.equalsIgnoreCase(current_dealer_id)) {
				child_top_line.setVisibility(View.VISIBLE);
			} else {
				child_top_line.setVisibility(View.GONE);
			}
			// The bottom line appears only under the last row of the whole list.
			if (position == data.size() - 1) {
				child_bottom_line.setVisibility(View.VISIBLE);
			} else {
				child_bottom_line.setVisibility(View.GONE);
			}
			final RoundImageView s_avatar = (RoundImageView) convertView
					.findViewById(R.id.saler_avatar);
			// The avatar loads only for a non-empty URL; otherwise the layout's default image
			// stays.
			if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
				Glide.with(mActivity).load((String) item.get("avatar"))
				.asBitmap().placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(s_avatar);
			}
			ImageView vip = (ImageView) convertView
					.findViewById(R.id.vip_icon);
			if ((Boolean)item.get("is_star")) {
				vip.setVisibility(View.VISIBLE);
			}else {
				vip.setVisibility(View.GONE);
			}
			final TextView s_name = (TextView) convertView
					.findViewById(R.id.saler_name);
			if (StringUtils.isNotEmpty((String) item.get("name"))) {
				s_name.setText((String) item.get("name"));
			}
			final TextView s_distance = (TextView) convertView
					.findViewById(R.id.saler_distance);
			// Distance shows only when it is non-empty and not exactly "0.0", e.g. "2.3" becomes
			// 距离2.3km.
			if (StringUtils.isNotEmpty((String) item.get("distance"))&&!"0.0".equals((String) item.get("distance"))) {
				s_distance.setVisibility(View.VISIBLE);
				s_distance.setText("距离"+(String) item.get("distance")+"km");
			}else {
				s_distance.setVisibility(View.GONE);
			}
			final RatingBar satisfaction = (RatingBar) convertView
					.findViewById(R.id.saler_satisfaction);
			// Adviser rows in dealer mode must store satisfaction as an Integer, while the flat
			// sales rows below cast it to Float.
			satisfaction.setRating((Integer) item.get("satisfaction"));
			satisfaction.setIsIndicator(true);
			LinearLayout s_call_btn = (LinearLayout) convertView
					.findViewById(R.id.saler_call_btn);
			// The call button appears only when there is a phone number. On click it passes the
			// number, a map tagging the call as a sales contact for this adviser's user_id, and
			// the activity's intent to Util.callFun.
			if (StringUtils.isNotEmpty((String) item.get("phone"))) {
				s_call_btn.setVisibility(View.VISIBLE);
				s_call_btn.setOnClickListener((new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> tempMap = new HashMap<String, String>();
						tempMap.put("source", "car_contact");
						tempMap.put("term", "sales");
						tempMap.put("object_type", "user");
						tempMap.put("object_id", (String) item.get("user_id"));
						Util.callFun(mActivity, (String) item.get("phone"), tempMap,
								mActivity.getIntent());
					}
				}));
			}else {
				s_call_btn.setVisibility(View.GONE);
			}
			break;
		}
		case 2:
			convertView = inflater
					.inflate(R.layout.dealer_list_sales_item, null);
			RoundImageView saler_avatar = (RoundImageView) convertView
					.findViewById(R.id.saler_avatar);
			if (StringUtils.isNotEmpty((String) item.get("avatar"))) {
				Glide.with(mActivity).load((String) item.get("avatar")).asBitmap()
						.placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(saler_avatar);
			}
			ImageView vip_icon = (ImageView) convertView
					.findViewById(R.id.vip_icon);
			vip_icon.setVisibility(View.VISIBLE);
			
			 // is_service takes precedence over is_star for the badge, and the badge is hidden
			 // when neither is set. Both must be non-null Booleans.
			 if((Boolean)item.get("is_service")){
				 vip_icon.setBackgroundResource(R.drawable.is_service_icon);
			 } else  if((Boolean)item.get("is_star")){
				 vip_icon.setBackgroundResource(R.drawable.vip_icon);
			 } else {
				 vip_icon.setVisibility(View.GONE);
			 }
			final TextView saler_name = (TextView) convertView
					.findViewById(R.id.saler_name);
			if (StringUtils.isNotEmpty((String) item.get("name"))) {
				saler_name.setText((String) item.get("name"));
			}
			final TextView saler_distance = (TextView) convertView
					.findViewById(R.id.saler_distance);
			if (StringUtils.isNotEmpty((String) item.get("distance"))&&!"0.0".equals((String) item.get("distance"))) {
				saler_distance.setVisibility(View.VISIBLE);
				saler_distance.setText("距离"+(String) item.get("distance")+"km");
			}else {
				saler_distance.setVisibility(View.GONE);
			}
			final RatingBar saler_satisfaction = (RatingBar) convertView
					.findViewById(R.id.saler_satisfaction);
			saler_satisfaction.setRating((Float) item.get("satisfaction"));
			saler_satisfaction.setIsIndicator(true);
			TextView type_tv = (TextView) convertView
					.findViewById(R.id.type);
			type_tv.setVisibility(View.VISIBLE);
			// dealer_category 1 and 2 choose one of two type badges; any other value hides the
			// label.
			if(1 == (Integer) item.get("dealer_category")){
				type_tv.setBackgroundResource(R.drawable.icon_dealer_type_ssss);
			} else if(2 == (Integer) item.get("dealer_category")){
				type_tv.setBackgroundResource(R.drawable.icon_dealer_type_synthetic);
			} else {
				type_tv.setVisibility(View.GONE);
			}
			final TextView dealer_name_tv = (TextView) convertView
					.findViewById(R.id.dealer_name);
			dealer_name_tv.setText((String) item.get("dealer_name"));
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Only dealer headers are reported to PinnedSectionListView as pinned sections.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		return (viewType == 0);
	}

	@Override
	public int getItemViewType(int position) {
		// Values must be 0, 1 or 2, because ListView requires each type to be below
		// getViewTypeCount.
		final int view_type = (Integer) data.get(position).get("view_type");
		return view_type;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public List<HashMap<String, Object>> getData() {
		return data;
	}

	/**
	 * Keeps the passed list itself, not a copy, so later changes to it appear once the list view
	 * redraws or the adapter is set again.
	 */
	public void setData(List<HashMap<String, Object>> data) {
		this.data = data;
	}

}
