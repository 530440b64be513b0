/*
 * Backs the result list with a CarSeriesBean list that the activity sets, and later appends to
 * through getData and setData. Each row shows the series logo loaded by Glide with a default
 * placeholder, the series name and a price range.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.util.Util;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChooseCarByRequirementResultAdapter extends BaseAdapter {
    private Context context;
    /**
     * Null until setData is called; getCount then reports zero.
     */
    private ArrayList<CarSeriesBean> dataList;
    public ChooseCarByRequirementResultAdapter (Context context){
        this.context=context;
    }
    public void setData(ArrayList<CarSeriesBean> dataList){
        this.dataList=dataList;
    }
    public ArrayList<CarSeriesBean> getData(){
        return dataList;
    }
    @Override
    public int getCount() {
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null != dataList ? dataList.get(position) :null;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as the id, so data rows have ids from 0 upward, which lets the
        // activity's click handler tell them apart from footers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.choosecar_requirement_result_item, null);

        ImageView car_logo = (ImageView) view.findViewById(R.id.car_logo);
        TextView seriesNameTv = (TextView) view.findViewById(R.id.seriesNameTv);
        TextView priceTv = (TextView) view.findViewById(R.id.priceTv);
        // Reads straight from dataList, so setData must have been given a list that covers this
        // position.
        CarSeriesBean bean=dataList.get(position);
        Glide.with(context).load(bean.getLogo()).placeholder(R.drawable.default_car_logo_s)
              .dontAnimate().into(car_logo);
        seriesNameTv.setText(bean.getName());
        // Joins a label, the minimum price, a dash, the maximum price and a unit; each bound is
        // converted to double and formatted by Util.formatNumber.
        priceTv.setText("指导价："
                + Util.formatNumber(
                Double.valueOf(bean.getMin_price()).doubleValue(), 2, 2)
                + "-"
                + Util.formatNumber(
                Double.valueOf(bean.getMax_price()).doubleValue(), 2, 2) + "万");

        return view;
    }

}
