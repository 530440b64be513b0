/*
 * Binds data items to button-like cells in a horizontal list, where each cell's width comes from
 * the item's weight. The owning horizontal list view is held so it can turn a weight into a pixel
 * width. Each bind sizes the cell, paints its filled and stroked background, and sets its text and
 * colour. It also starts an icon download if the item has an icon URL. Icons load through the
 * application's shared async image loader, and a URL tag on the ImageView stops a late download
 * from landing in a recycled row.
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

public class SeriesAutoWeightItemArrayAdapter extends
        ArrayAdapter<AutoWeightItemDataBean> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Used only to convert each item's weight into a width; it must be the list view that hosts
     * these cells.
     */
    private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;

    public SeriesAutoWeightItemArrayAdapter(Context context,
            List<AutoWeightItemDataBean> values,
            AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView) {
        super(context, R.layout.series_auto_weight_btn_view, values);
        this.mContext = context;
        // getContext() here returns the context passed to super, so this inflater comes from the
        // same context as mContext.
        this.mInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        View rowView = convertView;

        if (convertView == null) {
            rowView = mInflater.inflate(R.layout.series_auto_weight_btn_view,
                    parent, false);

            holder = new Holder();
            // config layout
            holder.btn_layout = (LinearLayout) rowView
                    .findViewById(R.id.btn_layout);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.text = (TextView) rowView.findViewById(R.id.text);

            holder.icon = (ImageView) rowView.findViewById(R.id.icon);

            rowView.setTag(holder);

        } else {
            holder = (Holder) rowView.getTag();
        }

        // The width is written into the existing layout params and then reapplied, because layout
        // params only take effect through setLayoutParams.
        ViewGroup.LayoutParams linearParams = holder.btn_layout
                .getLayoutParams();

        // set weight and width
        linearParams.width = mAutoLinkBtnHorizontalListView
                .getWeightWidth(getItem(position).getWeight());

        holder.btn_layout.setLayoutParams(linearParams);

        holder.btn_layout
                .setBackgroundDrawable(Util.buildBackgroundDrawable(getContext(), getItem(position).getBackgroundColor(), getItem(position).getStrokeColor()));

        holder.text.setText(getItem(position).getText());
        // A blank colour string leaves the TextView's current colour unchanged. A non-blank one
        // must be in a format Color.parseColor accepts, or it throws IllegalArgumentException.
        if (StringUtils.isNotBlank(getItem(position).getTextColor())) {
            holder.text.setTextColor(Color.parseColor(getItem(position)
                    .getTextColor()));
        }

        // The icon is cleared and hidden before any new load, so a recycled cell never shows the
        // previous item's icon while its own is loading or when it has none.
        holder.icon.setTag(null);
        holder.icon.setImageDrawable(null);
        holder.icon.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(getItem(position).getIconUrl())) {
            loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
        }

        return rowView;
    }

    /**
     * Tags the view with the URL before starting the request; the callback then draws only if the
     * tag still matches. For example, a cell rebound from URL A to URL B drops A's late result.
     */
    private void loadImage(final String url, String md5, final ImageView imageView) {
    	imageView.setTag(url);
    	((SosocarApplication)mContext.getApplicationContext()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), md5, new AsyncImageLoader.ImageCallback() {
    		@Override
			public void imageLoaded(Drawable imageDrawable) {
				if (!url.equals(imageView.getTag())) {
					return;
				}
				imageView.setImageDrawable(imageDrawable);
				imageView.setVisibility(View.VISIBLE);
			}
		});
    }

    private static class Holder {
        public LinearLayout btn_layout;
        public ImageView icon;
        public TextView text;
    }
}
