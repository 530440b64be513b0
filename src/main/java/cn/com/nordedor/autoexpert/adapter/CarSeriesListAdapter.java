/*
 * Binds car-series rows, each showing a logo loaded with Glide, a name, and a FlowLayout with one
 * small bordered label per entry in the item's type list. Rows are recycled through a holder kept
 * in the view tag. A recycled row still carries the labels of its previous item, so the layout is
 * emptied and refilled on every bind. Items are read from the caller's list by reference, so
 * changes to that list must be followed by notifyDataSetChanged.
 */
package cn.com.nordedor.autoexpert.adapter;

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
import cn.com.nordedor.autoexpert.beans.AttentionCarSeriesBean.DataBean;
import cn.com.nordedor.autoexpert.beans.AttentionCarSeriesBean.DataBean.TypeDataBean;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.FlowLayout;

import com.bumptech.glide.Glide;

import java.util.List;

public class CarSeriesListAdapter extends BaseAdapter {
    private List<DataBean> mData;
    private Context mContext;
    /**
     * This holder field is shared by all rows and reassigned at the start of every getView, from a
     * new or a recycled row. It therefore only ever points at the row being bound by the current
     * call.
     */
    ViewHolder holder = null;
    private int type;

    public CarSeriesListAdapter(Context context, List<DataBean> data) {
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
        // The position doubles as the id, so an id changes when items are inserted or removed
        // before it.
        return position;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        DataBean observeVolumeBean = mData.get(position);
        List<TypeDataBean> responesList = null;
        if (convertview == null) {
            holder = new ViewHolder();
            // The row is inflated with a null parent, so layout_ attributes on the item's root
            // element are not applied.
            convertview = LayoutInflater.from(mContext).inflate(
                    R.layout.car_series_list_item, null);
            holder.layout = (FlowLayout) convertview
                    .findViewById(R.id.flowLayout);
            holder.avator = (ImageView) convertview.findViewById(R.id.car_logo);
            holder.nameView = (TextView) convertview
                    .findViewById(R.id.car_name);
            holder.v_line = convertview.findViewById(R.id.v_line);
            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }
        if (observeVolumeBean != null) {
            if (type != 0) {
                if (responesList.size() > 0) {
                    responesList.clear();
                }
            }

            responesList = observeVolumeBean.getType_data();
            if (responesList != null && responesList.size() > 0) {
                holder.layout.setVisibility(View.VISIBLE);
                // Clearing first stops labels from a recycled row's previous item from piling up.
                // For example, a row reused from an item with three types, now bound to an item
                // with two, would otherwise show five labels.
                holder.layout.removeAllViews();
                for (int i = 0; i < responesList.size(); i++) {
                    // Each label is built in code: 12dip text on one line, cut with an ellipsis at
                    // the end, on a selector background.
                    TextView textView = new TextView(mContext);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
                    textView.setTextColor(mContext.getResources().getColor(
                            R.color.black_color_word2));
                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setText(responesList.get(i).getTitle());
                    // Padding is 8dp left and right and 4dp top and bottom, converted to pixels by
                    // Util.dipTopx using the screen density.
                    textView.setPadding(
                            Util.dipTopx(8, mContext.getResources()
                                    .getDisplayMetrics().density),
                            Util.dipTopx(4, mContext.getResources()
                                    .getDisplayMetrics().density),
                            Util.dipTopx(8, mContext.getResources()
                                    .getDisplayMetrics().density),
                            Util.dipTopx(4, mContext.getResources()
                                    .getDisplayMetrics().density));
                    textView.setBackground(mContext.getResources().getDrawable(
                            R.drawable.gray_btn2_stroke_corners_bg_selector));
                    holder.layout.addView(textView);
                }
            } else {
                // GONE rather than INVISIBLE, so a row without types takes no space for the label
                // area.
                holder.layout.setVisibility(View.GONE);
            }
            String path = observeVolumeBean.getPic();
            // The default logo shows until the bitmap arrives, and dontAnimate swaps the bitmap in
            // with no transition.
            Glide.with(mContext).load(path).asBitmap().placeholder(
                    R.drawable.default_car_logo).dontAnimate().into(
                    holder.avator);
            holder.nameView.setText(observeVolumeBean.getName());
        }
        return convertview;
    }

    private static class ViewHolder {
        FlowLayout layout = null;
        ImageView avator = null;
        TextView nameView = null;
        View v_line = null;
    }
}
