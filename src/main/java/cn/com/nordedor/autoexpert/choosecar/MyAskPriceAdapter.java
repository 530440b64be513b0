/*
 * Builds one row per inquiry record for MyAskPriceActivity. On every call it asks the activity for
 * its action mode, to choose between the normal layout and the selection layout. Normal rows
 * choose their content by content_type: a first line, a live countdown to the record's time, an
 * unread-quote count, a quote summary with a price range, or two text lines. Selection rows show
 * only a checkbox state or a lock. The list is the activity's own mDatas, so the activity's
 * changes appear once it calls notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyAskPriceBean.MyAskPrices;
import cn.com.nordedor.autoexpert.util.Util;

import java.util.List;

public class MyAskPriceAdapter extends BaseAdapter {

    // 上下文
    private Context mContext = null;
    // 数据
    private List<MyAskPrices> mData = null;

    /**
     * 构造方法
     * @param data 数据
     */
    public MyAskPriceAdapter(Context context, List<MyAskPrices> data) {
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
        // Returning the position makes the id usable as an index into mDatas; the activity relies
        // on this, and the footer reports -1.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled view is discarded and every row is inflated anew. A view from the other
        // mode, or one carrying an earlier tick listener, is therefore never reused.
        convertView = null;
        final MyAskPrices bean = mData.get(position);
        // The context must be a MyAskPriceActivity, or this cast throws.
        ActionMode mActionMode = ((MyAskPriceActivity)mContext).getActionMode();
        if (mActionMode == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myaskprice_list_item, null);
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.myaskprice_list_item_del, null);
        }

        // 车系名称
        TextView seriesView = (TextView)convertView.findViewById(R.id.tv_carSeries);
        seriesView.setText(bean.getSeries_name());
        // 车型名称
        TextView modelView = (TextView)convertView.findViewById(R.id.tv_carModel);
        modelView.setText(bean.getModel_name());

        TextView timeView = (TextView)convertView.findViewById(R.id.tv_time);
        timeView.setText(Util.getCreateTime(bean.getCreated_at()));

        if (mActionMode == null) {
            TextView cityView = (TextView) convertView.findViewById(R.id.tv_city);
            cityView.setText(bean.getCity());
            switch (bean.getContent_type()) {
                case 0:
                    Chronometer firstLine = (Chronometer) convertView.findViewById(R.id.tv_firstLine);
                    firstLine.setText(bean.getContent().getFirst_line());
                    firstLine.setVisibility(View.VISIBLE);
                    break;
                case 1://询价中，倒计时
                    Chronometer t = (Chronometer) convertView.findViewById(R.id.tv_firstLine);
                    if (bean.getContent().getTime()!=0) {
                        // Remaining seconds are the deadline minus the current epoch seconds.
                        // Example: a deadline 3600 seconds ahead passes 3600 to secToTime.
                        String date1=Util.secToTime(bean.getContent().getTime() - System.currentTimeMillis() / 1000);

                        t.setText(date1);
                        t.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                        // The Chronometer ticks about once a second; this listener replaces its
                        // text with the recomputed remaining time and stops it with the ended
                        // label once the value reaches 0 or below.
                        t.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                long mTime=0;
                                mTime = (Long.valueOf(bean.getContent().getTime())-System.currentTimeMillis() / 1000);

                                String date1 = Util.secToTime(mTime);
                                chronometer.setText(date1);
                                if (mTime<=0){
                                    chronometer.stop();
                                    chronometer.setText("报价结束");
                                    chronometer.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
                                }
                            }
                        });
                        t.start();
                    }else {
                        t.setText("报价结束");
                    }

                    t.setVisibility(View.VISIBLE);
                    break;
                case 2://有未读报价
                    TextView textView = (TextView)convertView.findViewById(R.id.tv_notify);
                    textView.setText(bean.getContent().getUnread_cnt() + "个新报价");
                    textView.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    Chronometer ft = (Chronometer)convertView.findViewById(R.id.tv_firstLine);
                    ft.setText(bean.getContent().getSecond_line());
                    convertView.findViewById(R.id.unit_tv).setVisibility(View.VISIBLE);
                    ft.setTextColor(mContext.getResources().getColor(R.color.yellow_color_main3));
                    ft.setVisibility(View.VISIBLE);


                    TextView tempTv = (TextView)convertView.findViewById(R.id.tv_secondLine);
                    // The price-range line is hidden when extent is null, blank, unparsable or
                    // numerically zero.
                    if (isZero(bean.getContent().getExtent())){
                        tempTv.setVisibility(View.GONE); ;
                    }else {
                        // price_plus selects the maximum-drop wording; otherwise the minimum-rise
                        // wording is used.
                        if (bean.getContent().isPrice_plus()){
                            tempTv.setText("最高降"+bean.getContent().getExtent()+"万");
                        }else {
                            tempTv.setText("最低涨"+bean.getContent().getExtent()+"万");
                        }
                        tempTv.setVisibility(View.VISIBLE);
                    }
                    tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_color1));

                    tempTv = (TextView)convertView.findViewById(R.id.tv_city);
                    // tv_city is reused for a sentence combining the city with the quote count
                    // taken from first_line.
                    tempTv.setText( "收到"+bean.getCity() + "的" +bean.getContent().getFirst_line() +"个报价");
                    tempTv.setTextColor(mContext.getResources().getColor(R.color.gray_color3));
                    tempTv.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    Chronometer tempCh = (Chronometer) convertView.findViewById(R.id.tv_firstLine);
                    tempCh.setText(bean.getContent().getFirst_line());
                    tempCh.setVisibility(View.VISIBLE);
                    TextView tempTv1 = (TextView)convertView.findViewById(R.id.tv_secondLine);
                    tempTv1.setText(bean.getContent().getSecond_line());
                    tempTv1.setTextColor(mContext.getResources().getColor(R.color.gray_color1));
                    tempTv1.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            TextView checkBox = (TextView) convertView.findViewById(R.id.tv_checkBox);
            // Rows whose del_status is false get a lock icon, matching the activity's refusal to
            // select them.
            if (bean.isDel_status()) {
                if (bean.isChecked()) {
                    checkBox.setBackgroundResource(R.drawable.ic_checked);
                    convertView.setBackgroundResource(R.color.gray_color4);
                } else {
                    checkBox.setBackgroundResource(R.drawable.ic_unchecked);
                    convertView.setBackgroundResource(R.color.white);
                }
            } else {
                checkBox.setBackgroundResource(R.drawable.myaskprice_lock);
            }
        }
        return convertView;
    }

    /**
     * Returns false only when ext parses to a nonzero number. Example: "0.0" gives true, "1.5"
     * gives false, and null, blank or "abc" give true.
     */
    private boolean isZero(String ext){
        boolean k = true;
        if (ext != null) {
            if ("".equals(ext.trim())) {
            }
            else{
                try {
                    double num = Double.parseDouble(ext);
                    k = ( num == 0);
                }
                catch (Throwable e){

                }
            }
        }
        return k;
    }
}
