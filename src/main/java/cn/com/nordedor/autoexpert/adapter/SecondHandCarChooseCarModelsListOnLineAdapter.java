/*
 * Backs a pinned-section list of car models: each bean's view_type chooses a header row showing
 * its volume (0, the pinned type) or a model row showing its name (1). getItemViewType reads the
 * same field, and getViewTypeCount reports two types, so every view_type must be 0 or 1. The data
 * stays null, giving zero rows, until setData is called.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.SecondHandCarOpenedModelTypeBean;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.List;

/**
 * 二手车选择车型列表适配器
 */

public class SecondHandCarChooseCarModelsListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private List<SecondHandCarOpenedModelTypeBean> data = null;
    private LayoutInflater mInflater = null;

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only header rows stay pinned at the top while the list scrolls.
        return viewType == 0;
    }

    public SecondHandCarChooseCarModelsListOnLineAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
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
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SecondHandCarOpenedModelTypeBean item = data.get(position);
        int view_type = item.getView_type();
        switch (view_type) {
            case 0:
                convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);
                TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);
                type_name.setText(item.getVolume());
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.second_hand_car_choose_car_models_list_item, null);
                TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
                model_name.setText(item.getName());
                View v_line_car = convertView.findViewById(R.id.v_line);
                // A model row directly above a header hides its line but keeps its space, so
                // groups end without a separator; the last row of the whole list keeps its line.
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
        // Must agree with the branch getView takes for the same position, or the list would reuse
        // views of the wrong layout.
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public List<SecondHandCarOpenedModelTypeBean> getData() {
        return data;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setData(List<SecondHandCarOpenedModelTypeBean> data) {
        this.data = data;
    }
}
