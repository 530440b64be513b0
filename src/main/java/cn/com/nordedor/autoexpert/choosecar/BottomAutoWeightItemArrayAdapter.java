/*
 * Builds the views for a horizontal row of weighted buttons, one per AutoWeightItemDataBean. Each
 * row's width comes from the owning AutoWeightItemHorizontalListView, which turns the item's
 * weight into a width, so that view must be able to answer getWeightWidth before rows are bound.
 * The background, text and text color come from the bean. An optional icon is fetched through the
 * application's shared AsyncImageLoader.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class BottomAutoWeightItemArrayAdapter extends ArrayAdapter<AutoWeightItemDataBean> {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * The owning list view, asked on every getView call to turn an item's weight into a width.
	 */
	private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;
	public BottomAutoWeightItemArrayAdapter(Context context, List<AutoWeightItemDataBean> values, AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView) {	
		super(context, R.layout.bottom_auto_weight_btn_view, values);
		mContext = context; 
		// The inflater is fetched once here and reused for every new row.
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
	}

	/**
	 * Caches a row's child views in that row's tag, so a recycled row skips findViewById.
	 */
	static private class Holder {
		public LinearLayout btn_layout;
		public ImageView icon;
		public TextView text;
	};

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		// convertView is null only for a fresh row. Otherwise the recycled row's Holder is read
		// back from its tag.
		if (convertView == null) {
			convertView =  mInflater.inflate(R.layout.bottom_auto_weight_btn_view, parent, false);

			holder = new Holder();

			holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout); 
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// The width is set again on every bind because a recycled row may still carry another
		// item's width.
		ViewGroup.LayoutParams linearParams = holder.btn_layout.getLayoutParams(); 
		linearParams.width = mAutoLinkBtnHorizontalListView.getWeightWidth(getItem(position).getWeight());
		holder.btn_layout.setLayoutParams(linearParams);
		
		holder.btn_layout.setBackgroundDrawable(Util.buildBackgroundDrawable(getContext(), getItem(position).getBackgroundColor(), getItem(position).getStrokeColor()));
		
		holder.text.setText(getItem(position).getText());
		// Color.parseColor throws IllegalArgumentException for a color string it does not
		// recognise, such as one not in the #RRGGBB form, so every bean needs a valid text color.
		holder.text.setTextColor(Color.parseColor(getItem(position).getTextColor()));
		
		if(StringUtils.isNotBlank(getItem(position).getIconUrl())){
			loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
		} else {
			// Clearing the tag makes any load still pending for this recycled view fail the url
			// check in its callback, so an old icon cannot come back. The icon is then hidden.
			holder.icon.setTag(null);
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * The view's tag records which url it currently wants. The callback applies a drawable only if
	 * that url still matches, since the row may have been bound to another item while the load
	 * ran. The icon keeps its previous visibility until a matching load arrives.
	 */
	private void loadImage(final String url, String md5, final ImageView imageView) {
		SosocarApplication application = (SosocarApplication)mContext.getApplicationContext();
		AsyncImageLoader asyncImageLoader = application.getAsyncImageLoader();
		imageView.setTag(url);
		asyncImageLoader.loadDrawable(url, getClass().getName(),md5,
				new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				if (!url.equals(imageView.getTag())) {
					return;
				}
				imageView.setImageDrawable(imageDrawable);
				imageView.setVisibility(View.VISIBLE);
			}
		});
	}}
