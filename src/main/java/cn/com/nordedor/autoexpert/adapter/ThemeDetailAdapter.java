/*
 * Renders a mixed feed of followed items, choosing a layout from each item's style. Style 0
 * becomes an article row with a picture, badges and a possibly highlighted title. Style 3 becomes
 * an advertising row that reports its exposure. For those two styles getView inflates a new view
 * on each call and fills it from the MyFollowItem at that position. A null item or any other style
 * leaves convertView as it was passed in.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.SpannableBuilder;
import cn.com.nordedor.autoexpert.util.Util;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ThemeDetailAdapter extends BaseAdapter {

	private Context mContext;
	private List<MyFollowBean.MyFollowItem> mData;
	private int type;
	
	public ThemeDetailAdapter(Context mContext,
			List<MyFollowBean.MyFollowItem> mData) {
		super();
		this.mContext = mContext;
		this.mData = mData;
	}
	
	public void setType(int type) {
		this.type = type;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyFollowBean.MyFollowItem bean = mData.get(position);
		if(bean!=null){
			if(bean.getStyle() == 0){
			
				convertView = LayoutInflater.from(mContext).inflate(R.layout.theme_detail_item, null);
				ImageView carLogo = (ImageView)convertView.findViewById(R.id.carLogo);
				// Style 0 rows dereference getDetail() and its picture for the image, the GIF
				// badge and the title, so both must be present.
				Glide.with(mContext).load(bean.getDetail().getPic().getSrc()).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(carLogo);
				
				View v_is_video = convertView.findViewById(R.id.v_is_video);
				// The video and GIF badges are shown or hidden independently, each driven by its
				// own flag.
				if(bean.is_video()){
					v_is_video.setVisibility(View.VISIBLE);
				}else{
					v_is_video.setVisibility(View.GONE);
				}
				
				
				if(bean.getDetail().getPic().isGif()){
					convertView.findViewById(R.id.is_gif_tv).setVisibility(View.VISIBLE);
				}else{
					convertView.findViewById(R.id.is_gif_tv).setVisibility(View.GONE);
				}
				
				TextView title = (TextView)convertView.findViewById(R.id.title);
				// Video titles get a leading space, and that one character is then covered by an
				// ImageSpan holding the video label. The label is sized 40 by 18 dp and aligned to
				// the text bottom, so it appears inline before the title.
				if(bean.is_video()){
					if (bean.getDetail().getKeys() != null && (!bean.getDetail().getKeys().isEmpty())) {
						// With search keys, matcherSearchText colours the matching text in the
						// yellow highlight colour. The span over index 0 to 1 lands on the space
						// because the space was prepended before highlighting.
						SpannableString ss = Util.matcherSearchText(mContext.getResources().getColor(R.color.yellow_color_main3), " "+bean.getDetail().getTitle(),bean.getDetail().getKeys());
						Drawable d = mContext.getResources().getDrawable(R.drawable.ic_is_video_label);
						d.setBounds(0, 0, ScreenExtUtils.dpToPxInt(mContext,40),ScreenExtUtils.dpToPxInt(mContext,18));
						ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
						ss.setSpan(is, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						title.setText(ss);
					} else {
						// Without keys, SpannableBuilder assembles the same result: the space
						// segment carries the image span and the title segment has no style.
						List<Object> prefixStyleList = new ArrayList<Object>();
						Drawable d = mContext.getResources().getDrawable(R.drawable.ic_is_video_label);
						d.setBounds(0, 0, ScreenExtUtils.dpToPxInt(mContext,40),ScreenExtUtils.dpToPxInt(mContext,18));
						prefixStyleList.add(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM));
						SpannableBuilder spannableBuilder = new SpannableBuilder();
						spannableBuilder.addSpanStyle(" ", prefixStyleList);
						spannableBuilder.addSpanStyle(bean.getDetail().getTitle(), null);
						title.setText(spannableBuilder.build());
					}
		 
				}else{
					// Non-video titles are highlighted only when keys are present and non-empty;
					// otherwise the plain title is set.
					if (bean.getDetail().getKeys() != null && (!bean.getDetail().getKeys().isEmpty())) {
						title.setText(Util.matcherSearchText(mContext.getResources().getColor(R.color.yellow_color_main3), bean.getDetail().getTitle(),bean.getDetail().getKeys()));
					} else {
						title.setText(bean.getDetail().getTitle());
					}
				}
				TextView source = (TextView)convertView.findViewById(R.id.source);
				source.setText(bean.getDetail().getLeft_sub_title());
				TextView date = (TextView)convertView.findViewById(R.id.date);
				date.setText(bean.getDetail().getRight_sub_title());
			}else if(bean.getStyle() == 3){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.adv_list_item, null);
				ImageView carImage= (ImageView) convertView.findViewById(R.id.carLogo);
				TextView title = (TextView) convertView.findViewById(R.id.title);
				Glide.with(mContext).load(bean.getImg_url()).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(carImage);
				title.setText(bean.getTitle());
				// The exposure report runs inside getView, so it fires each time this row is
				// bound, including when it scrolls back into view.
				Util.httpAdExposureFun(bean.getExposure_url(), mContext);
			}
		}
		return convertView;
	}

}
