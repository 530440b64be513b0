/*
 * Adapts the flat row list built by the model chooser into two row layouts: volume headers, which
 * the pinned-section list keeps pinned, and model rows with name, drive, transmission and price.
 * The caller owns the list through setData and refreshes it with notifyDataSetChanged. The row's
 * view_type field is both the layout choice and the pin rule.
 */
package cn.com.nordedor.autoexpert.bargain;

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

public class BargainChooseCarModelsOnLineAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{
    private List<OpenedModelTypeBean> data = null;
    private LayoutInflater mInflater = null;

    public BargainChooseCarModelsOnLineAdapter(Context context){
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns zero rows until setData is given a list.
        return data!=null?data.size():0;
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
        OpenedModelTypeBean item = data.get(position);
        int view_type = item.getView_type();
        switch (view_type){
            case 0:
                // A new view is inflated on every call and convertView is not reused. Any
                // view_type other than 0 or 1 returns convertView as it was passed in.
                convertView = mInflater.inflate(R.layout.choose_car_models_list_header,null);
                TextView type_name = (TextView)convertView.findViewById(R.id.car_models_type_name);
                View v_line_cartype = convertView.findViewById(R.id.v_line);
                type_name.setText(item.getVolume());
                break;
            case 1:
                convertView = mInflater.inflate(R.layout.choose_car_models_list_item,null);
                TextView model_name = (TextView)convertView.findViewById(R.id.car_type_name);
                TextView model_price = (TextView)convertView.findViewById(R.id.car_type_price);
                View v_line_car = convertView.findViewById(R.id.v_line);
                model_name.setText(item.getName());
                // The price is formatted by Util.formatNumber with the arguments 2 and 2, followed
                // by a fixed unit suffix.
                model_price.setText(item.getDrive_way()+"  "+item.getTransmission()+" "+"指导价："+ Util.formatNumber(item.getPrice(),2,2)+"万");
                // The divider is hidden on a model row directly followed by a header. Example: for
                // rows [H, M, M, H, M], row 2 hides it, and rows 1 and 4 show it, row 4 because it
                // is last.
                if(position+1<data.size() && data.get(position+1).getView_type() == 0){
                    v_line_car.setVisibility(View.INVISIBLE);
                }else{
                    v_line_car.setVisibility(View.VISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getView_type();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, here 0 and 1.
        return 2;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Header rows (view_type 0) are the ones the list pins at the top while scrolling.
        return viewType == 0;
    }

    public List<OpenedModelTypeBean> getData() {
        return data;
    }

    public void setData(List<OpenedModelTypeBean> data) {
        this.data = data;
    }
}
