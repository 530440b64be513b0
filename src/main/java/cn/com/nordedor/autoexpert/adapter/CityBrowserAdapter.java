/*
 * BaseAdapter over a caller-owned list of HotBrowserCityBean that shows each item's name in an
 * inflated cell, reusing cells the grid recycles.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.HotBrowserCityBean;

import java.util.List;

/**
 * Grid of recently browsed cities, one name per cell. The list is the caller's and is filled
 * later, followed by notifyDataSetChanged.
 */
public class CityBrowserAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Kept by reference, not copied, so getCount and getView see the caller's later additions once
     * notifyDataSetChanged is called.
     */
    private List<HotBrowserCityBean> mData;

    public CityBrowserAdapter(Context context, List<HotBrowserCityBean> data) {
        mContext = context;
        mData = data;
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
        // The position doubles as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent for layout params but not attached; a recycled
            // convertView skips this step and only has its text replaced.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_gride_item, parent, false);
        }
        TextView cityName = (TextView) convertView.findViewById(R.id.cityName);
        cityName.setText(mData.get(position).getName());
        return convertView;
    }
}
