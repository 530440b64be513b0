/*
 * Binds discussion list rows from a list it holds by reference, inflating a new row on every call.
 * Rows whose own type is not 0 use the ad layout with an image and title, and every bind sends the
 * exposure URL. Type-0 rows show the content and one tag per series in a FlowLayout, which is
 * hidden when there are none. They also show the author's avatar and name, the time text
 * (invisible when the adapter type is 3), the participant count, and the end divider on the last
 * row only.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.DiscussListBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Rows of the discussion list. Type 0 is a discussion (content, series tags, author, time and
 * participant count, as in MyDiscussListAdapter); any other type is a promoted entry shown as an
 * ad row, whose exposure is reported each time it is bound.
 */
public class DiscussListAdapter extends BaseAdapter {
    private Context mContext;
    private List<DiscussListBean.DiscussListDataBean> mData;
    /**
     * Set through setType. The value 3 hides the time text.
     */
    private int type;

    public DiscussListAdapter(Context context, List<DiscussListBean.DiscussListDataBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setType(int type) {
        this.type = type;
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
        DiscussListBean.DiscussListDataBean bean = mData.get(position);
        // This is the item's own type, separate from the adapter-wide type field that only
        // controls the time text.
        if (bean.getType() != 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.adv_list_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.carLogo);
            Glide.with(mContext).load(bean.getImg_url()).placeholder(R.drawable.img_car_default_style1).dontAnimate().into(image);
            ((TextView) view.findViewById(R.id.title)).setText(bean.getTitle());
            // Runs on every bind, so an ad that scrolls out of view and back is reported again
            // each time.
            Util.httpAdExposureFun(bean.getExposure_url(), mContext);
            return view;
        }

        // A fresh row per call means the tags added below start from an empty FlowLayout; reusing
        // convertView would need the old tags removed first.
        View view = LayoutInflater.from(mContext).inflate(R.layout.my_discuss_list_item, null);
        ((TextView) view.findViewById(R.id.content)).setText(bean.getContent());

        FlowLayout layout = (FlowLayout) view.findViewById(R.id.flowLayout);
        List<DiscussListBean.DiscussListDataBean.SeriesBean> series_list = bean.getSeries();
        // A null or empty series list hides the whole tag area instead of leaving an empty gap.
        if (series_list != null && series_list.size() > 0) {
            float density = mContext.getResources().getDisplayMetrics().density;
            for (int i = 0; i < series_list.size(); i++) {
                TextView seriesName = new TextView(mContext);
                // 12 dp, so the tag text scales with screen density like the paddings below.
                seriesName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                seriesName.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
                seriesName.setSingleLine(true);
                // Each tag stays on one line and a long series name is cut with an ellipsis
                // instead of wrapping.
                seriesName.setEllipsize(TextUtils.TruncateAt.END);
                seriesName.setText(series_list.get(i).getName());
                seriesName.setPadding(Util.dipTopx(8f, density), Util.dipTopx(4f, density),
                        Util.dipTopx(8f, density), Util.dipTopx(4f, density));
                seriesName.setBackground(mContext.getResources().getDrawable(R.drawable.gray_lable_corners_bg));
                layout.addView(seriesName);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        // getUser() is dereferenced without a check, so type-0 rows need a user object.
        RoundImageView avator = (RoundImageView) view.findViewById(R.id.avator);
        Glide.with(mContext).load(bean.getUser().getAvatar()).asBitmap()
                .placeholder(R.drawable.default_user_logo_s_n)
                .dontAnimate()
                .into(avator);
        ((TextView) view.findViewById(R.id.name)).setText(bean.getUser().getName());
        TextView time_desc = (TextView) view.findViewById(R.id.time_desc);
        // INVISIBLE keeps the space, so type 3 rows keep the same layout without the time.
        time_desc.setVisibility(type == 3 ? View.INVISIBLE : View.VISIBLE);
        time_desc.setText(bean.getTime_desc());
        ((TextView) view.findViewById(R.id.count)).setText(bean.getIn_user_cnt() + "人参与");
        // Only the last row shows end_divider in place of the normal divider.
        boolean last = position == mData.size() - 1;
        // With ten rows, only position 9 hides the normal divider and shows end_divider.
        view.findViewById(R.id.divider).setVisibility(last ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.end_divider).setVisibility(last ? View.VISIBLE : View.GONE);
        return view;
    }
}
