/*
 * Backs a pinned-section list of car series grouped under brand headers: a bean with view_type 0
 * becomes a pinned header showing the brand name, and one with view_type 1 becomes a series row
 * showing its name. getItemViewType and getView both read view_type, and getViewTypeCount reports
 * two types, so every bean must use 0 or 1. The constructor leaves the data null, so the list is
 * empty until setData supplies it.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesTypeBean;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.List;

/**
 * Classname:SecondHandCarChooseCarSeriesListOnLineAdapter<br>
 * 二手车选择车系列表适配器
 */

public class SecondHandCarChooseCarSeriesListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context = null;
    private List<OpenedSeriesTypeBean> data = null;
    private LayoutInflater mInflater = null;
    //是否从首页入口进入
    private boolean fromHomeFLg = false;

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows (type 0) stick to the top while their series rows scroll beneath them.
        return viewType == 0;
    }

    public SecondHandCarChooseCarSeriesListOnLineAdapter(Context context, boolean fromHomeFLg) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.fromHomeFLg = fromHomeFLg;
    }

    @Override
    public int getCount() {
        if (null != data) {
            return data.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this dereferences data directly, so it must only be called after
        // setData.
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OpenedSeriesTypeBean item = data.get(position);
        int view_type = item.getView_type();
        switch (view_type) {
            case 0:
                convertView = mInflater.inflate(R.layout.choose_car_series_list_header, null);
                TextView car_subbrand_name = (TextView) convertView.findViewById(R.id.car_subbrand_name);
                View v = convertView.findViewById(R.id.v_line);
                car_subbrand_name.setText(item.getBrandName());
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.second_hand_car_choose_car_series_list_item, null);
                TextView car_name = (TextView) convertView.findViewById(R.id.car_name);
                View v_line_car = convertView.findViewById(R.id.v_line);
                car_name.setText(item.getName());
                // A series row directly above the next brand header hides its line but keeps its
                // space; for example, with rows [header, A, B, header], row B hides its line and
                // row A keeps it.
                if ((position + 1) < data.size() && data.get(position + 1).getView_type() == 0) {
                    v_line_car.setVisibility(View.INVISIBLE);
                } else {
                    v_line_car.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        // Must return the same type that getView renders at this position, so the list reuses
        // views of the right layout.
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public List<OpenedSeriesTypeBean> getData() {
        return data;
    }

    public void setData(List<OpenedSeriesTypeBean> data) {
        // Replaces the list reference without calling notifyDataSetChanged, which the caller must
        // do.
        this.data = data;
    }

}
