/*
 * Builds the checkable rows of the model list and groups adjacent rows by engine, showing a header
 * and divider on the first row of each run. A row's checked state comes from the id list given in
 * the constructor or in updateModels_list. The caller may change that list in place and then call
 * notifyDataSetChanged. setData must be called before rows are drawn, because getView reads
 * dataList without a null check.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarModelsBean;

import java.util.List;

/**
 * 编辑型号adapter
 */
public class EditCarModelsForParamsAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;//布局转换器
    /**
     * Ids of checked models; getView ticks a row when its bean id is in this list.
     */
    private List<String> models_list = null;
    private List<CarModelsBean> dataList;

    public EditCarModelsForParamsAdapter(Context context, List<String> models_list) {
        inflater = LayoutInflater.from(context);
        this.models_list = models_list;
    }

    public void setData(List<CarModelsBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList != null ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CarModelsBean bean = dataList.get(position);

        // Inflates a new row on every call and ignores convertView, so no state carries over from
        // recycled rows.
        View view = inflater.inflate(R.layout.edit_models_params_item, null);
        TextView engineTv = (TextView) view.findViewById(R.id.engineTv);
        TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
        TextView desTv = (TextView) view.findViewById(R.id.desTv);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb);
        View dividerLine = view.findViewById(R.id.dividerLine);
        View v_list_line = view.findViewById(R.id.v_list_line);
        LinearLayout categoryLy = (LinearLayout) view.findViewById(R.id.categoryLy);

        //处理显示 -- 按发动机分组
        String currentStr = bean.getEngine();
        String previewStr = null;
        if ((position - 1) >= 0) {
            previewStr = dataList.get(position - 1).getEngine();
        } else {
            previewStr = " ";
        }

        if (!previewStr.equalsIgnoreCase(currentStr)) {
            dividerLine.setVisibility(View.VISIBLE);
            categoryLy.setVisibility(View.VISIBLE);
            v_list_line.setVisibility(View.GONE);
        } else {
            dividerLine.setVisibility(View.GONE);
            categoryLy.setVisibility(View.GONE);
            v_list_line.setVisibility(View.VISIBLE);
        }

        engineTv.setText(bean.getVolume() + "升");
        nameTv.setText(bean.getYear() + "款 " + bean.getName());
        desTv.setText(bean.getDrive_way() + " " + bean.getSpeed() + "挡"
                + bean.getTransmission() + " 指导价：" + bean.getPrice() + "万");

        // Checked state is recomputed from models_list on every draw, so toggling the list and
        // redrawing is enough.
        if (models_list.contains(bean.getId())) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }

        /*
         * 仅最后一项显示底线
         */
        if (this.getCount() > 0
                && position < (this.getCount() - 1)) {
            view.findViewById(R.id.v_list_line_end).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.v_list_line_end).setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Replaces the checked-id list; the caller must still call notifyDataSetChanged for the change
     * to show.
     */
    public void updateModels_list(List<String> models_list) {
        this.models_list = models_list;
    }

    public static class ViewHolder {
        TextView engineTv;
        TextView nameTv;
        TextView desTv;
        CheckBox cb;
    }

}
