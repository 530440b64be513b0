/*
 * Draws the rows built by ChooseCarModelsListOnLineActivity, which mix volume header rows
 * (view_type 0) and model rows (view_type 1), and reports the header type as pinned for
 * PinnedSectionListView. Model rows show the name, then drive way, transmission and a formatted
 * guide price. There is no disabled state. The adapter reads the caller's list by reference, so
 * rows appended by the activity appear after notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.OpenedModelTypeBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.List;

public class ChooseCarModelsListOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
    private List<OpenedModelTypeBean> data = null;
    private LayoutInflater mInflater = null;

    public ChooseCarModelsListOnLineAdapter(Context c)
    {
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount()
    {
        // Returns 0 until a list has been set.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        OpenedModelTypeBean item = data.get(position);
        int view_type = item.getView_type();
        // A view_type other than 0 or 1 matches no case and returns the passed-in convertView.
        switch (view_type)
        {
            case 0:
            {
                convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);
                TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);
                type_name.setText(item.getVolume());
                break;
            }
            case 1:
            {
                convertView = mInflater.inflate(R.layout.choose_car_models_list_item, null);
                TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
                TextView model_price = (TextView) convertView.findViewById(R.id.car_type_price);
                model_name.setText(item.getName());
                // Unlike the offline adapter, the name has no year prefix and the detail line has
                // no gear count; the price goes through Util.formatNumber and is followed by 万.
                model_price.setText(item.getDrive_way() + "  " + item.getTransmission() + " 指导价：" + Util.formatNumber(item.getPrice(), 2, 2) + "万");
                break;
            }
        }
        return convertView;
    }

    /**
     * 获取item的显示view类型
     */
    @Override
    public int getItemViewType(int position)
    {
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount()
    {
        // This must cover both view_type values, 0 and 1, that getItemViewType returns.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        // Volume headers (type 0) are the rows PinnedSectionListView pins.
        return viewType == 0;
    }

    public List<OpenedModelTypeBean> getData()
    {
        return data;
    }

    public void setData(List<OpenedModelTypeBean> data)
    {
        // Keeps the caller's list by reference; the online activity appends to it and then calls
        // notifyDataSetChanged.
        this.data = data;
    }

}
