/*
 * Binds car-series search rows from a list it holds by reference. Each row shows name, brand, a
 * "min-max万" price range and a logo loaded through Glide. setIsHistory and setKeyStr only change
 * how later rows are drawn and do not refresh the list, so the caller must notify the adapter
 * after them. In result mode the first case-insensitive match of the key in the name is coloured.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.QueryCarSeriesBean;

import com.bumptech.glide.Glide;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Rows of the series search: the search history, or the series found for the typed key. In
 * search results the first occurrence of the key in the series name is highlighted, ignoring case.
 */
public class QueryCarSeriesAdapter extends BaseAdapter {

    private Context mContext;
    private List<QueryCarSeriesBean> mData;
    /**
     * When true, names are never highlighted, even if they contain the key.
     */
    private boolean mIsHistory;
    /**
     * A null or blank key turns highlighting off for every row.
     */
    private String mKeyStr;

    public QueryCarSeriesAdapter(Context context, List<QueryCarSeriesBean> data) {
        mContext = context;
        mData = data;
    }

    public void setIsHistory(boolean isHistory) {
        mIsHistory = isHistory;
    }

    public void setKeyStr(String keyStr) {
        mKeyStr = keyStr;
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
        // convertView is ignored and a new row is inflated on each call, so no state from an
        // earlier binding can carry over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.query_car_series_item, null);
        QueryCarSeriesBean bean = mData.get(position);

        TextView name = (TextView) view.findViewById(R.id.name);
        String nameStr = bean.getName();
        // Both strings are uppercased before the search; key "ab" in name "XAB3" gives start 1,
        // and the span below covers positions 1 to 3.
        int start = StringUtils.isNotBlank(mKeyStr) ? nameStr.toUpperCase().indexOf(mKeyStr.toUpperCase()) : -1;
        // A history row, or a name without the key (start -1), shows plain text.
        if (!mIsHistory && start >= 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow_color_main3)),
                    start, start + mKeyStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            name.setText(builder);
        } else {
            name.setText(nameStr);
        }

        ((TextView) view.findViewById(R.id.brand_name)).setText(bean.getBrand_name());
        ((TextView) view.findViewById(R.id.price)).setText(bean.getMin_price() + "-" + bean.getMax_price() + "万");

        ImageView icon = (ImageView) view.findViewById(R.id.history_icon);
        // The placeholder shows until the logo arrives; dontAnimate keeps the image from fading
        // in.
        Glide.with(mContext).load(bean.getLogo()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(icon);

        // The last row shows end_divider instead of the normal divider.
        boolean last = position == mData.size() - 1;
        // With five rows, only position 4 hides the normal divider and shows end_divider.
        view.findViewById(R.id.divider).setVisibility(last ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.end_divider).setVisibility(last ? View.VISIBLE : View.GONE);
        return view;
    }
}
