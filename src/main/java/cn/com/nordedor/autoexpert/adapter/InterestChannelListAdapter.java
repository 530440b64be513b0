/*
 * Shows a list of discussion entries, each with its text, a row of chips for related car series,
 * the author's avatar and name, and a participant count. getView inflates a new row for every
 * position and fills it straight from the bean in mData. The last row swaps its divider for an end
 * divider.
 */
package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyDiscussListBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 感兴趣频道页面adapter
 */
public class InterestChannelListAdapter extends BaseAdapter{

    private Context mContext;
    /**
     * The caller's list, held by reference and read by position.
     */
    private List<MyDiscussListBean.DiscussListDataBean> mData;

    public InterestChannelListAdapter(Context ctx,List<MyDiscussListBean.DiscussListDataBean>data){

        this.mContext = ctx;
        this.mData = data;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated each time, so series chips never pile
        // up in a reused FlowLayout.
        View view = LayoutInflater.from(mContext).inflate(R.layout.interest_channel_list_item, null);

        MyDiscussListBean.DiscussListDataBean bean = mData.get(position);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(bean.getContent());

        //列出相关的车款
        FlowLayout flowLayout = (FlowLayout)view.findViewById(R.id.flowLayout);
        List<MyDiscussListBean.DiscussListDataBean.SeriesBean> listCars = bean.getSeries();
        // One single-line, end-ellipsized TextView per series name; with a null or empty series
        // list the whole FlowLayout is hidden instead.
        if(listCars!=null && listCars.size()>0){
            for (int i = 0; i < listCars.size(); i++) {
                TextView tv = new TextView(mContext);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                tv.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
                tv.setSingleLine(true);
                tv.setEllipsize(TextUtils.TruncateAt.END);
                tv.setText(listCars.get(i).getName());
                // 8 dip of horizontal and 4 dip of vertical padding, each passed to Util.dipTopx
                // with the screen density.
                tv.setPadding(
                        Util.dipTopx(8.0f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(4.0f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(8.0f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(4.0f, mContext.getResources().getDisplayMetrics().density));
                tv.setBackground(mContext.getResources().getDrawable(R.drawable.gray_lable_corners_bg));
                flowLayout.addView(tv);
            }
        }else{
            flowLayout.setVisibility(View.GONE);
        }

        //用户头像
        RoundImageView image = (RoundImageView) view.findViewById(R.id.avator);
        // The avatar path goes to Glide without a blank check; the default logo shows as the
        // placeholder.
        String path = bean.getUser().getAvatar();
        Glide.with(mContext).load(path).asBitmap()
                .placeholder(R.drawable.default_user_logo_s_n).dontAnimate().into(image);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(bean.getUser().getName());
        TextView time_desc = (TextView) view.findViewById(R.id.time_desc);
        // The time text is filled but kept INVISIBLE, so it still takes up its space in the
        // layout.
        time_desc.setVisibility(View.INVISIBLE);
        time_desc.setText(bean.getTime_desc());
        TextView count = (TextView) view.findViewById(R.id.count);
        // Shows the participant count followed by "人参与".
        count.setText(bean.getIn_user_cnt()+"人参与");
        //分割线
        if(position == mData.size()-1){
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            view.findViewById(R.id.end_divider).setVisibility(View.VISIBLE);
        }else{
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            view.findViewById(R.id.end_divider).setVisibility(View.GONE);
        }

        return view;
    }
}
