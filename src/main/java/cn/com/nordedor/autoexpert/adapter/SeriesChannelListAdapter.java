/*
 * Binds discussion entries into rows showing the content text, a flow of series-name chips, the
 * author's avatar and name, and a participant count. getView builds each row from scratch out of
 * mData and reads the bean at that position. The position also decides whether the row gets the
 * regular divider or the closing one. The list passed to the constructor is kept by reference, so
 * later edits to it appear once the adapter is refreshed.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyDiscussListBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.List;

public class SeriesChannelListAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyDiscussListBean.DiscussListDataBean> mData;
	
	public SeriesChannelListAdapter(Context mContext,
			List<MyDiscussListBean.DiscussListDataBean> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}
	
	

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call instead of reusing convertView, so chips added to
		// the FlowLayout below never pile up from an earlier binding.
		View v = LayoutInflater.from(mContext).inflate(R.layout.interest_channel_list_item, null);
		MyDiscussListBean.DiscussListDataBean bean = mData.get(position);
		
		TextView contentView = (TextView)v.findViewById(R.id.content);
		contentView.setText(bean.getContent());
		
		FlowLayout layout = (FlowLayout)v.findViewById(R.id.flowLayout);
		List<MyDiscussListBean.DiscussListDataBean.SeriesBean> series = bean.getSeries();
		// One chip TextView is built per series entry; a null or empty series list removes the
		// whole flow area from layout with GONE.
		if(series != null && series.size()>0){
			for(int i=0;i<series.size();i++){
				TextView seriesName= new TextView(mContext);
				seriesName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				seriesName.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
				seriesName.setSingleLine(true);
				seriesName.setEllipsize(TextUtils.TruncateAt.END);
				seriesName.setText(series.get(i).getName());
				// Padding of 8 dp horizontally and 4 dp vertically is converted to pixels using
				// the display density.
				seriesName.setPadding(Util.dipTopx(8, mContext.getResources().getDisplayMetrics().density), Util.dipTopx(4, mContext.getResources().getDisplayMetrics().density), Util.dipTopx(8, mContext.getResources().getDisplayMetrics().density), Util.dipTopx(4, mContext.getResources().getDisplayMetrics().density));
				seriesName.setBackground(mContext.getResources().getDrawable(R.drawable.gray_lable_corners_bg));
				layout.addView(seriesName);
			}
		}else{
			layout.setVisibility(View.GONE);
		}

		RoundImageView avator = (RoundImageView)v.findViewById(R.id.avator);
		String path = bean.getUser().getAvatar();
		Glide.with(mContext).load(path).asBitmap().placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(avator);
		TextView nameView = (TextView)v.findViewById(R.id.name);
		nameView.setText(bean.getUser().getName());

		TextView time_desc = (TextView)v.findViewById(R.id.time_desc);
		// The time text is still set, but the view is INVISIBLE, so it keeps its space in the row
		// while showing nothing.
		time_desc.setVisibility(View.INVISIBLE);
		time_desc.setText(bean.getTime_desc());
		
		TextView countView = (TextView)v.findViewById(R.id.count);
		// The participant count is followed by a fixed suffix meaning people taking part.
		countView.setText(bean.getIn_user_cnt()+"人参与");
		
		// Only the last row swaps the ordinary divider for the end divider: with 5 items, position
		// 4 shows end_divider and positions 0 to 3 show divider.
		if(position==mData.size()-1){
			v.findViewById(R.id.divider).setVisibility(View.GONE);
			v.findViewById(R.id.end_divider).setVisibility(View.VISIBLE);
		}else{
			v.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			v.findViewById(R.id.end_divider).setVisibility(View.GONE);
		}
		
		return v;
	}

}
