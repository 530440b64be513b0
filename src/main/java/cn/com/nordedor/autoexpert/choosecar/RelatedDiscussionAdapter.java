/*
 * Renders discussion beans as list rows showing the author's avatar and name, the participant
 * count and the content. It keeps a reference to the caller's list rather than a copy, so the
 * activity can append to that list and then call notifyDataSetChanged. Each getView call inflates
 * a fresh row.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.RelatedDiscussionBaseBean.RelatedDiscussionBean;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class RelatedDiscussionAdapter extends BaseAdapter{
	private Context context = null;
	private ArrayList<RelatedDiscussionBean> dataList = null;
	private LayoutInflater mInflater = null;
	public RelatedDiscussionAdapter(Context context){
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setData(ArrayList<RelatedDiscussionBean> dataList){
		this.dataList = dataList;
	}
	
	public ArrayList<RelatedDiscussionBean> getData(){
		return this.dataList;
	}
	
	@Override
	public int getCount(){
		// A null or empty list gives zero rows, so getView is never asked to index into it.
		if(dataList == null || dataList.isEmpty()){
			return 0;
		}
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		if (dataList == null || dataList.isEmpty()) {
			return null;
		}
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; the activity treats any id other than -1 as a data row.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (dataList == null || dataList.isEmpty()) {
			// Returned unchanged when there is no data, and may be null.
			return convertView;
		}
		RelatedDiscussionBean bean = dataList.get(position);
		// convertView is not reused; a new row is inflated on every call.
		convertView = mInflater.inflate(R.layout.related_dicussion_item, null);
		RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.avatarIv);
		TextView name = (TextView) convertView.findViewById(R.id.nameTv);
		TextView count = (TextView) convertView.findViewById(R.id.countTv);
		TextView content = (TextView) convertView.findViewById(R.id.contentTv);
		// Glide loads the avatar asynchronously as a bitmap, shows the placeholder in the
		// meantime, and skips the fade-in because of dontAnimate.
		Glide.with(context).load(bean.getUser().getAvatar()).asBitmap().placeholder(R.drawable.default_sale_logo_n).dontAnimate().into(avatar);
		name.setText(bean.getUser().getName());
		// The count renders as, for example, "5人参与".
		count.setText(bean.getIn_user_cnt() + "人参与");
		content.setText(bean.getContent());
		return convertView;
	}
}
