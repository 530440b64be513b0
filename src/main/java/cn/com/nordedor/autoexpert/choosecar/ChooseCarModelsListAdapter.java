/*
 * Draws the rows built by ChooseCarModelsListActivity, which mix engine header rows (view_type 0)
 * and model rows (view_type 1), and tells PinnedSectionListView to pin the header type. Model rows
 * show the year and name, then drive way, gear count, transmission and a formatted guide price.
 * Rows whose id is in defaultIds are drawn with a translucent background and gray text. Those rows
 * only look unavailable here; the activity's click listener is what skips them.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarModelsTypeBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ChooseCarModelsListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter
{
    private List<CarModelsTypeBean> data = null;
    private LayoutInflater mInflater = null;
    private ArrayList<String> defaultIds = null;//外部传入的车型id，这些项显示为不可选
    private Context context = null;

    public ChooseCarModelsListAdapter(Context c, ArrayList<String> defaultIds)
    {
        this.context = c;
        this.defaultIds = defaultIds;
        mInflater = LayoutInflater.from(c);
    }

    @Override
    public int getCount()
    {
        // While setData has not been called, the list counts as empty.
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
        CarModelsTypeBean item = data.get(position);
        int view_type = item.getView_type();
        // A view_type other than 0 or 1 matches no case, and the passed-in convertView is returned
        // unchanged.
        switch (view_type)
        {
            case 0:
            {
                convertView = mInflater.inflate(R.layout.choose_car_models_list_header, null);
                TextView type_name = (TextView) convertView.findViewById(R.id.car_models_type_name);
                type_name.setText(item.getEngine());
                break;
            }
            case 1:
            {
                convertView = mInflater.inflate(R.layout.choose_car_models_list_item, null);
                TextView model_name = (TextView) convertView.findViewById(R.id.car_type_name);
                TextView model_price = (TextView) convertView.findViewById(R.id.car_type_price);
                model_name.setText(item.getYear() + "款" + "  " + item.getName());
                // The line joins drive way, gear count followed by 挡, transmission, and the price
                // from Util.formatNumber followed by 万.
                model_price.setText(item.getDrive_way() + "  " + item.getSpeed() + "挡" + item.getTransmission() + " 指导价：" + Util.formatNumber(item.getPrice(), 2, 2) + "万");
                if (defaultIds != null && defaultIds.contains(item.getId()))//外部传入的项,标记为不可点
                {
                    convertView.setBackgroundResource(R.drawable.translucent_background);
                    model_name.setTextColor(context.getResources().getColor(R.color.gray_color3));
                    model_price.setTextColor(context.getResources().getColor(R.color.gray_color3));
                }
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
        // ListView expects getItemViewType to return values from 0 to count minus one, so 2 covers
        // exactly the 0 and 1 handled in getView.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType)
    {
        // Type 0, the engine header, is the row kind PinnedSectionListView keeps pinned.
        return viewType == 0;
    }

    public List<CarModelsTypeBean> getData()
    {
        return data;
    }

    /**
     * Stores the caller's reference as given and does not call notifyDataSetChanged.
     */
    public void setData(List<CarModelsTypeBean> data)
    {
        this.data = data;
    }

}
