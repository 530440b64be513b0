/*
 * Shows a list of followed items, choosing one of three row layouts per item from its style value
 * and filling in title, description, source, price, date and an unread marker. getView inflates a
 * fresh layout for each call and binds every field from the item's detail object, while loadImage
 * fetches pictures through the application's shared asynchronous image loader. Keyword
 * highlighting and the video label are both done with spans on the title text. The list passed to
 * the constructor is held, not copied, so count and items follow later changes to it.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.SpannableBuilder;
import cn.com.nordedor.autoexpert.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyFollowAdapter extends BaseAdapter {

	private Context context = null;
	/**
	 * Backing list shared with the caller; getCount and getItem read it directly, so a null list
	 * fails on first use.
	 */
	private List<MyFollowBean.MyFollowItem> datas = null;
	private LayoutInflater inflater = null;
	

	public MyFollowAdapter(Context context,
			List<MyFollowBean.MyFollowItem> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MyFollowBean.MyFollowItem bean = datas.get(position);
		
		// Only styles 0, 1 and 2 inflate a layout; every branch replaces convertView with a new
		// inflation instead of reusing the passed view.
		switch(bean.getStyle())
		{
			
			case 0:  //style1
				// Style 0: single picture plus a video marker shown or removed from the layout
				// according to is_video.
				convertView = inflater.inflate(R.layout.myfollow_list_item, null);
				ImageView carLogo = (ImageView)convertView.findViewById(R.id.carLogo);
				loadImage(bean.getDetail().getPic(), carLogo);
				
				View v_is_video = convertView
						.findViewById(R.id.v_is_video);
				if(bean.is_video()){
					v_is_video.setVisibility(View.VISIBLE);
				}else{
					v_is_video.setVisibility(View.GONE);
				}
				break;
			case 1: //style2
				// Style 1 uses a different layout with its own picture and video-marker ids but
				// the same logic as style 0.
				convertView = inflater
						.inflate(R.layout.myfollow_list_item_style1, null);

				ImageView img_car = (ImageView) convertView
						.findViewById(R.id.iv_pic);
				View v_is_video_log = convertView
						.findViewById(R.id.v_is_video_log);

				if (bean.is_video()) {
					v_is_video_log.setVisibility(View.VISIBLE);
				} else {
					v_is_video_log.setVisibility(View.GONE);
				}
				loadImage(bean.getDetail().getPic(), img_car);
				break;
			case 2:  //style3
				convertView = inflater.inflate(R.layout.myfollow_list_item_style2, null);
				
				ImageView imgv_car_1 = (ImageView)convertView.findViewById(R.id.imgv_car_1);
				ImageView imgv_car_2 = (ImageView)convertView.findViewById(R.id.imgv_car_2);
				ImageView imgv_car_3 = (ImageView)convertView.findViewById(R.id.imgv_car_3);
				
				// Style 2 fills up to three thumbnails in order; a list of two leaves the third
				// view untouched, and pictures past the third are ignored.
				if(bean.getDetail().getPics() != null && bean.getDetail().getPics().size()>0  )
				{
					loadImage(bean.getDetail().getPics().get(0), imgv_car_1);
					if (bean.getDetail().getPics().size() > 1) {
						loadImage(bean.getDetail().getPics().get(1), imgv_car_2);
					}
					if (bean.getDetail().getPics().size() > 2) {
						loadImage(bean.getDetail().getPics().get(2), imgv_car_3);
					}
				}
				break;
		}

		// Styles 0 and 1 may prefix the title with a video label; style 2 only ever gets plain or
		// highlighted text.
		if (bean.getStyle() == 0 || bean.getStyle() == 1) {//style1\style2都显示title
			TextView title = (TextView) convertView.findViewById(R.id.title);
			if (bean.is_video()) {
				if(bean.getDetail().getKeys() != null && !bean.getDetail().getKeys().isEmpty()){
					// A space is prepended so the label image can replace character 0; the
					// highlight is computed on the padded text, so key matches stay in place.
					SpannableString ss = Util.matcherSearchText(
							context.getResources().getColor(
									R.color.yellow_color_main3),
							" " + bean.getDetail().getTitle(), bean
									.getDetail().getKeys());
					Drawable d = context.getResources().getDrawable(
							R.drawable.ic_is_video_label);
					// The label is drawn at 40 by 18 dp, converted to pixels for the current
					// screen.
					d.setBounds(0, 0, ScreenExtUtils.dpToPxInt(context, 40),
							ScreenExtUtils.dpToPxInt(context, 18));
					ImageSpan is = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
					// The span covers exactly index 0 to 1, which is the added space, leaving the
					// title text visible after the image.
					ss.setSpan(is, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					title.setText(ss);
				}else{
					// Without keys, the same label is built through SpannableBuilder: a styled
					// space followed by the unstyled title.
					List<Object> prefixStyleList = new ArrayList<Object>();
					Drawable d = context.getResources().getDrawable(
							R.drawable.ic_is_video_label);
					d.setBounds(0, 0, ScreenExtUtils.dpToPxInt(context, 40),
							ScreenExtUtils.dpToPxInt(context, 18));
					prefixStyleList.add(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM));
					SpannableBuilder spannableBuilder = new SpannableBuilder();
					spannableBuilder.addSpanStyle( " ", prefixStyleList);
					spannableBuilder.addSpanStyle(bean.getDetail().getTitle(), null);
					title.setText(spannableBuilder.build());
				}
			} else {
				if(bean.getDetail().getKeys() != null && !bean.getDetail().getKeys().isEmpty()){
					title.setText(Util.matcherSearchText(context.getResources().getColor(R.color.yellow_color_main3), bean.getDetail().getTitle(), bean.getDetail().getKeys()));
				} else {
					title.setText(bean.getDetail().getTitle());
				}
			}
		} else {
			TextView title = (TextView) convertView.findViewById(R.id.title);
			if (bean.getDetail().getKeys() != null
					&& !bean.getDetail().getKeys().isEmpty()) {
				title.setText(Util.matcherSearchText(context.getResources()
						.getColor(R.color.yellow_color_main3), bean.getDetail()
						.getTitle(), bean.getDetail().getKeys()));
			} else {

				title.setText(bean.getDetail().getTitle());
			}
		}

		TextView desc = (TextView) convertView.findViewById(R.id.desc);
		// The description is shown only for types 6 and 7 and hidden for all others.
		if (bean.getType() == 6 || bean.getType() == 7) {
			desc.setText(bean.getDetail().getDesc());
			desc.setVisibility(View.VISIBLE);
		}else
		{
			desc.setVisibility(View.GONE);
		}
		TextView source = (TextView) convertView.findViewById(R.id.source);
		source.setText(bean.getDetail().getLeft_sub_title());
		//期刊价格
		String priceTemp = bean.getDetail().getLeft_colored_sub_title();
		// Blank or null values leave the price view at whatever visibility the layout declares; it
		// is only ever switched to visible here.
		if(StringUtils.isNotBlank(priceTemp)){
			TextView price = (TextView) convertView.findViewById(R.id.price);
			price.setText(priceTemp);
			price.setVisibility(View.VISIBLE);
		}
		TextView date = (TextView) convertView.findViewById(R.id.date);
		date.setText(bean.getDetail().getRight_sub_title());
		
		TextView isRead = (TextView) convertView.findViewById(R.id.is_read);
		// An is_read value of 0 shows the unread marker; any other value hides it.
		if(bean.getIs_read() == 0) {    //未读
			isRead.setVisibility(View.VISIBLE);
		} else {  //已读
			isRead.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Requests the drawable from the application-wide loader, tagging the request with this
	 * adapter's class name; the view is made visible and given the image as background only when
	 * the callback fires.
	 */
	private void loadImage(String url, final ImageView imageView){

		((GlobalVariable)context.getApplicationContext()).getAsyncImageLoader()
				.loadDrawable(url, getClass().getName(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						imageView.setBackgroundDrawable(imageDrawable);
					}
		});
		
	}
}
