/*
 * Turns a list of discussion beans into list rows, building each row from scratch. A row holds the
 * content text, one grey chip per series name in a FlowLayout, an avatar loaded with Glide behind
 * a placeholder, the user name, a time description and a participant count. The time description
 * is hidden when type is 3, and the last row swaps its divider for an end divider. The list is
 * held by reference, so changes the caller makes show up after notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.discuss;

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

public class MyDiscussListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * This is the same list object the caller passes in. The fragment mutates it in place with
     * clear and addAll and never replaces it.
     */
    private List<MyDiscussListBean.DiscussListDataBean> mData;
    /**
     * Defaults to 0 until setType is called. Only the value 3 changes rendering, by hiding
     * time_desc.
     */
    private int type;

    public MyDiscussListAdapter(Context context, List<MyDiscussListBean.DiscussListDataBean> data){
        this.mContext = context;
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
        // The row id is just the position. The fragment's click handler relies on the footer row
        // reporting -1 instead.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call, so chips added to the FlowLayout never pile up
        // from an earlier bean's series.
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_discuss_list_item, null);
        MyDiscussListBean.DiscussListDataBean bean = mData.get(position);
        TextView content = (TextView) view.findViewById(R.id.content);
        content.setText(bean.getContent());

        FlowLayout layout = (FlowLayout) view.findViewById(R.id.flowLayout);
        List<MyDiscussListBean.DiscussListDataBean.SeriesBean> series_list = bean.getSeries();
        // If series is null or empty, the whole FlowLayout is removed from layout with GONE rather
        // than left as an empty gap.
        if (series_list != null && series_list.size()>0) {
            for(int i = 0; i < series_list.size(); i++) {
                TextView seriesName = new TextView(mContext);
                seriesName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                seriesName.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
                seriesName.setSingleLine(true);
                seriesName.setEllipsize(TextUtils.TruncateAt.END);
                seriesName.setText(series_list.get(i).getName());
                // Horizontal padding is 8dip and vertical padding is 4dip, each converted to
                // pixels with the screen density.
                seriesName.setPadding(Util.dipTopx(8f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(4f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(8f, mContext.getResources().getDisplayMetrics().density),
                        Util.dipTopx(4f, mContext.getResources().getDisplayMetrics().density));
                seriesName.setBackground(mContext.getResources().getDrawable(R.drawable.gray_lable_corners_bg));
                layout.addView(seriesName);
            }
        }else{
            layout.setVisibility(View.GONE);
        }
        RoundImageView avator = (RoundImageView) view.findViewById(R.id.avator);
        // getUser() is dereferenced without a null check, so every bean must carry a user.
        String path = bean.getUser().getAvatar();
        Glide.with(mContext).load(path).asBitmap()
                .placeholder(R.drawable.default_user_logo_s_n)
                .dontAnimate()
                .into(avator);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(bean.getUser().getName());
        TextView time_desc = (TextView) view.findViewById(R.id.time_desc);
        // INVISIBLE keeps the view's space, so rows keep the same layout whether or not the time
        // is shown.
        if(type == 3) {
            time_desc.setVisibility(View.INVISIBLE);
        }else {
            time_desc.setVisibility(View.VISIBLE);
        }
        time_desc.setText(bean.getTime_desc());
        TextView count = (TextView) view.findViewById(R.id.count);
        // For example, an in-user count of 5 renders as "5人参与".
        count.setText(bean.getIn_user_cnt() + "人参与");
        // With 3 items, only position 2 shows end_divider and hides the ordinary divider. Every
        // other row shows the ordinary divider.
        if(position == mData.size()-1) {
            view.findViewById(R.id.divider).setVisibility(View.GONE);
            view.findViewById(R.id.end_divider).setVisibility(View.VISIBLE);
        }else {
            view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            view.findViewById(R.id.end_divider).setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Affects only rows built after this call. The fragment calls it right after constructing the
     * adapter, before setAdapter.
     */
    public void setType(int type){
        this.type = type;
    }
}
