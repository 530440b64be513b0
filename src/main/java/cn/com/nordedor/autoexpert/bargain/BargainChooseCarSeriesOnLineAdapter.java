/*
 * Renders the flat series list of the choose-series screen using two row types, brand headers
 * (type 0) and series rows (type 1), and marks the headers as pinned for PinnedSectionListView.
 * The list comes from setData and is shared with the activity, so the row count and contents
 * follow whatever the activity appends. Each getView call inflates a fresh row for the item's
 * type.
 */
package cn.com.nordedor.autoexpert.bargain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Used in BargainChooseCarSeriesOnLineActivity
 */
public class BargainChooseCarSeriesOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context = null;
    private List<OpenedSeriesTypeBean> data = null;
    private LayoutInflater mInflater = null;

    public BargainChooseCarSeriesOnLineAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // Returns 0 before setData is called, so the adapter can be attached before any data
        // exists.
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

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns: 0 for headers and 1 for series rows.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getView_type();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenedSeriesTypeBean item = (OpenedSeriesTypeBean) data.get(position);
        int type = item.getView_type();
        switch (type) {
            case 0: { // 品牌头
                // A new header row is inflated on every call; convertView is not reused.
                convertView = mInflater.inflate(R.layout.choose_car_series_list_header, null);
                TextView car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);
                View v_line_brand = convertView.findViewById(R.id.v_line);
                car_subbrand_name.setText(item.getBrandName());

                break;
            }

            case 1: { // 车系
                convertView = mInflater.inflate(R.layout.choose_car_series_list_item, null);
                ImageView car_logo = (ImageView) convertView.findViewById(R.id.car_logo);
                // The placeholder logo shows until the image loads, and dontAnimate skips the
                // transition.
                Glide.with(context).load(item.getPic()).placeholder(R.drawable.default_car_logo_s)
                        .dontAnimate()
                        .into(car_logo);
                TextView car_name = (TextView) convertView.findViewById(R.id.car_name);
                TextView car_price = (TextView) convertView.findViewById(R.id.car_price);
                View v_line_car = convertView.findViewById(R.id.v_line);

                car_name.setText(item.getName());
                car_price.setText(item.getPrice());
                // Hides the divider on a series row directly followed by a header, so each group
                // ends without a line. For rows H S S H, position 2 hides it and position 1 shows
                // it; the last row in the list shows it.
                if (position + 1 < data.size() && data.get(position + 1).getView_type() == 0) {
                    v_line_car.setVisibility(View.INVISIBLE);
                } else {
                    v_line_car.setVisibility(View.VISIBLE);
                }
                break;
            }
        }
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows pin to the top while the list scrolls.
        return viewType == 0;
    }

    public List<OpenedSeriesTypeBean> getData() {
        return data;
    }

    public void setData(List<OpenedSeriesTypeBean> data) {
        this.data = data;
    }

}
