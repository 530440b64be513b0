/*
 * Shows one row of up to three car photos per list item, each scaled so three fit the screen
 * width. getView reuses a recycled row through a HoldView tag, sizes the three ImageViews from the
 * application's screen width and density, then fills and shows only as many views as the item has
 * paths. Each shown image gets its url, category and index as view tags and the hosting
 * CarPicActivity as its click listener, so that activity can read which picture was tapped.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarPicListItemBean;

import com.bumptech.glide.Glide;

import java.util.List;

public class CarPicListAdapter extends BaseAdapter {
	private List<CarPicListItemBean> data;
	private Context mContext;
    /**
     * Holder of the row last bound; set again on every getView call, so it only holds meaning
     * within one call.
     */
    HoldView holdv = null;
	public CarPicListAdapter(Context context, List<CarPicListItemBean> list) {
		data = list;
		mContext = context;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView img1 = null;
		ImageView img2 = null;
		ImageView img3 = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_layout, null);
			img1 = (ImageView) convertView.findViewById(R.id.img1);
			img2 = (ImageView) convertView.findViewById(R.id.img2);
			img3 = (ImageView) convertView.findViewById(R.id.img3);
            holdv = new HoldView();
            holdv.img1 = img1;
            holdv.img2 = img2;
            holdv.img3 = img3;
            convertView.setTag(holdv);
		} else {
            holdv = (HoldView) convertView.getTag();
            img1 = holdv.img1;
            img2 = holdv.img2;
            img3 = holdv.img3;
            // A recycled row may have shown three pictures before, so all are hidden first and the
            // loop below shows only those this item fills.
            img1.setVisibility(View.INVISIBLE);
            img2.setVisibility(View.INVISIBLE);
            img3.setVisibility(View.INVISIBLE);
		}

		// The context must be an Activity whose application is SosocarApplication, or these casts
		// throw.
		int screenW = ((SosocarApplication) ((Activity) mContext).getApplication()).getScreenWidth();
		float density = ((SosocarApplication) ((Activity) mContext).getApplication()).getDensity();
		// Width splits the screen into three after two gaps of 2dp each; e.g. screenW 1080,
		// density 3 gives (1080 - 12) / 3 = 356 px, and h = 356 / 4 * 3 = 267 (integer division
		// before the multiply).
		int w = (int) ((screenW - 2 * (2 * density)) / 3);
		int h = w / 4 * 3;
		LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(w, h);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(w, h);
		layoutParams2.setMargins((int)(2*density), 0, 0, 0);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(w, h);
		layoutParams3.setMargins((int)(2*density), 0, 0, 0);

		img1.setLayoutParams(layoutParams1);
		img2.setLayoutParams(layoutParams2);
		img3.setLayoutParams(layoutParams3);

		CarPicListItemBean info = data.get(position);

		ImageView[] imageViews = { img1, img2, img3 };
		String[] urlPaths = info.getPaths();

		// An item needs no more than three paths, one per ImageView, and at least as many indexes
		// as paths, or the array reads throw.
		for (int i = 0; i < urlPaths.length; i++) {
			String url = urlPaths[i];
			ImageView iv = imageViews[i];
			iv.setVisibility(View.VISIBLE);
			iv.setTag(R.id.id_url, url);
			iv.setTag(R.id.id_category, info.getCategory_index());
			iv.setTag(R.id.id_index, info.getIndexs()[i]);
			iv.setOnClickListener((CarPicActivity) mContext);

			Glide.with(mContext)
					.load(url)
					.placeholder(R.drawable.loading_pic)
					.dontAnimate()
					.into(iv);
		}

		return convertView;
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void updateDataList(List<CarPicListItemBean> mdata) {
		data = mdata;
	}
	
	static class HoldView{

        public TextView tv;

        public ImageView img1;

        public ImageView img2;

        public ImageView img3;

    }
}
