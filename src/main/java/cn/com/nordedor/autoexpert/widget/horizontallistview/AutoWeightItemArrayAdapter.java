/*
 * Fills a horizontal list with buttons. Each button's width is its item's weight share of the
 * list's usable width, and each gets a rounded background with an optional border built from hex
 * color strings, a title and an icon fetched asynchronously. getView reuses rows through a Holder
 * kept in the view tag. Widths are read from the list view, whose usable width stays 0 until its
 * first onLayout, so until then every button gets width 0. Icon loads tag the ImageView with their
 * URL, so a recycled row drops results that arrive late.
 */
package cn.com.nordedor.autoexpert.widget.horizontallistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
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

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AutoWeightItemArrayAdapter extends ArrayAdapter<AutoWeightItemDataBean> {
    private Context mContext;
    private LayoutInflater mInflater;
    private AutoWeightItemHorizontalListView mAutoLinkBtnHorizontalListView;

    public AutoWeightItemArrayAdapter(Context context, List<AutoWeightItemDataBean> values, AutoWeightItemHorizontalListView autoLinkBtnHorizontalListView) {
        super(context, R.layout.auto_weight_btn_view, values);
        this.mContext = context;
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mAutoLinkBtnHorizontalListView = autoLinkBtnHorizontalListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern
        Holder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.auto_weight_btn_view, parent, false);
            holder = new Holder();

            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.btn_layout);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            // Records the icon's visibility as inflated from the layout, so a row with no icon can
            // restore it after an earlier load made the view VISIBLE.
            holder.iconVisibility = holder.icon.getVisibility();
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ViewGroup.LayoutParams linearParams = holder.btn_layout.getLayoutParams();
        // Example: usable width 600 and weight 25 with the default sum 100 gives 600 * 25 / 100 =
        // 150 px.
        linearParams.width = mAutoLinkBtnHorizontalListView.getWeightWidth(getItem(position).getWeight());
        holder.btn_layout.setLayoutParams(linearParams);
        holder.btn_layout.setBackgroundDrawable(buildBackgroundDrawable(getItem(position).getBackgroundColor(), getItem(position).getStrokeColor()));

        holder.text.setText(getItem(position).getText());
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
        // text color stops this getView call.
        holder.text.setTextColor(Color.parseColor(getItem(position).getTextColor()));

        // With a blank URL the icon view is reset to its inflated state.
        if (StringUtils.isNotBlank(getItem(position).getIconUrl())) {
            loadImage(getItem(position).getIconUrl(), getItem(position).getIconMd5(), holder.icon);
        } else {
            // Clearing the tag makes any load still pending for this view fail the URL check in
            // loadImage, so its drawable is dropped.
            holder.icon.setTag(null);
            holder.icon.setImageDrawable(null);
            holder.icon.setVisibility(holder.iconVisibility);
        }
        return convertView;
    }

    private static class Holder {
        public LinearLayout btn_layout;
        public TextView text;
        public ImageView icon;
        public int iconVisibility;
    }

    /**
     * Converts a 2 dp corner radius and a 1 dp stroke to pixels with the screen density. The
     * border is added only when strokeColor is non-blank, but the background color is always
     * parsed.
     */
    private GradientDrawable buildBackgroundDrawable(String backgroundColor, String strokeColor) {
        float density = getContext().getResources().getDisplayMetrics().density;
        int roundRadius = Util.dipTopx(2, density);
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.parseColor(backgroundColor));
        gd.setCornerRadius(roundRadius);
        if (StringUtils.isNotBlank(strokeColor)) {
            gd.setStroke(Util.dipTopx(1, density), Color.parseColor(strokeColor));
        }
        return gd;
    }

    private void loadImage(final String url, String md5, final ImageView imageView) {
        AsyncImageLoader asyncImageLoader = ((SosocarApplication) mContext.getApplicationContext()).getAsyncImageLoader();
        // The tag is set before the request so the callback can compare against it; if the row is
        // rebound to another URL or cleared first, the result is ignored.
        imageView.setTag(url);
        asyncImageLoader.loadDrawable(url, getClass().getName(), md5, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                if (!url.equals(imageView.getTag())) {
                    return;
                }
                // The icon becomes VISIBLE only once a drawable arrives, which is why the
                // blank-URL branch restores the inflated visibility.
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }
}
