/*
 * Shows a car series' models as a list that mixes section titles with model rows, and routes taps
 * on those rows. Each String in the data list becomes a title row with view type 1, which is the
 * pinned type reported to the pinned-header list view. Every other entry becomes a model row with
 * view type 0 and is filled from a ModelBean. Tapping a model row asks the hosting SeriesActivity
 * to open the model detail screen. Tapping a button in a row's horizontal strip opens that
 * button's link through SchemeCenterActivity, with the stored emission value appended.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.PinnedSectionHeaderZoomListView;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesListAdapter extends BaseAdapter implements PinnedSectionHeaderZoomListView.PinnedSectionHeaderZoomListAdapter {
    private Context context;
    /**
     * A mixed list: String entries are section titles, and every other entry is cast to ModelBean,
     * so any other type here fails the cast in getView.
     */
    private List<Object> data;
    /**
     * Passed on unchanged to the model detail screen and appended to every strip button link.
     */
    private int emission;

    public SeriesListAdapter(Context context, List<Object> data, int emission) {
        this.context = context;
        this.data = data;
        this.emission = emission;
    }

    @Override
    public int getCount() {
        return data.size();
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
        // convertView is ignored and a new row is inflated on every call, so recycled views are
        // never reused.
        Object object = data.get(position);
        View item;
        if (object instanceof String) {
            item = LayoutInflater.from(context).inflate(R.layout.series_list_item_title, null);
            TextView tv = (TextView) item.findViewById(R.id.tv);
            tv.setText((String) object);
        } else {
            final GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean bean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) object;
            item = LayoutInflater.from(context).inflate(R.layout.series_list_item, null);
            TextView name_view = (TextView) item.findViewById(R.id.name);
            name_view.setText(bean.getName());
            RatingBar hot_degree_rb = (RatingBar) item.findViewById(R.id.hot_degree_rb);
            hot_degree_rb.setRating(bean.getHot_degree());
            TextView drive_way = (TextView) item.findViewById(R.id.drive_way);
            drive_way.setText(bean.getDrive_way());
            TextView transmission = (TextView) item.findViewById(R.id.transmission);
            transmission.setText(bean.getTransmission());
            TextView guide_price_tv = (TextView) item.findViewById(R.id.guide_price_tv);
            // This label always shows the raw price, even when it is empty or the 暂无 placeholder;
            // only the price view below substitutes a fallback.
            guide_price_tv.setText("官方指导价：" + bean.getPrice() + "万元");
            TextView price = (TextView) item.findViewById(R.id.price);
            if (!StringUtils.isEmpty(bean.getPrice()) && !"暂无".equals(bean.getPrice())) {
                price.setText("指导价：" + bean.getPrice() + "万元");
            } else {
                price.setText("指导价：暂无");
            }
            TextView market_price = (TextView) item.findViewById(R.id.market_price);
            // A dealer price counts only when it is not blank and not the 暂无 literal; otherwise
            // the text falls back to 暂无 in the grey word colour and the mark icon is left alone.
            if (!StringUtils.isBlank(bean.getDealer_avg_price()) && !"暂无".equals(bean.getDealer_avg_price())) {
                market_price.setText(bean.getDealer_avg_price() + "万");
                market_price.setTextColor(context.getResources().getColor(R.color.yellow_color_main3));
                ImageView tv_PriceMark = (ImageView) item.findViewById(R.id.tv_PriceMark);
                tv_PriceMark.setVisibility(View.VISIBLE);
                // Mark 1, 2 and 3 choose the up, down and neutral icons; any other value, such as
                // 0, hides the icon.
                if (bean.getMark() == 1) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_up);
                } else if (bean.getMark() == 2) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_down);
                } else if (bean.getMark() == 3) {
                    tv_PriceMark.setBackgroundResource(R.drawable.market_price_n);
                } else {
                    tv_PriceMark.setVisibility(View.GONE);
                }
            } else {
                market_price.setText("暂无");
                market_price.setTextColor(context.getResources().getColor(R.color.black_color_word3));
            }
            View divider_line = item.findViewById(R.id.divider_line);
            // The divider is hidden only when the next entry is a title, so no line is drawn above
            // a section header. The last row forces it visible, and a model followed by a model
            // keeps the layout's default.
            if (position + 1 < data.size()) {
                Object obj = data.get(position + 1);
                if (obj instanceof String) {
                    divider_line.setVisibility(View.GONE);
                }
            } else {
                divider_line.setVisibility(View.VISIBLE);
            }
            // The cast requires this adapter to be built with a SeriesActivity as its context; any
            // other Context throws on click.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, CarModelInfoActivity.class);
                    it.putExtra("model_id", bean.getId());
                    it.putExtra("isFollow", bean.isIs_follow());
                    it.putExtra("emission",emission);
                    ((SeriesActivity) context).startCarModelInfoActivity(it);
                    PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE");
                }
            });
            final AutoWeightItemHorizontalListView mAutoWeightItemHorizontalListView = (AutoWeightItemHorizontalListView) item.findViewById(R.id.horizontallistview);
            // The strip is hidden when the bean has no button list or an empty one, so rows
            // without buttons take no space for it.
            if (bean == null || bean.getBtn_list() == null || bean.getBtn_list().isEmpty()) {
                mAutoWeightItemHorizontalListView.setVisibility(View.GONE);
            } else {
                final SeriesAutoWeightItemArrayAdapter adapter = new SeriesAutoWeightItemArrayAdapter(context, bean.getBtn_list(), mAutoWeightItemHorizontalListView);
                mAutoWeightItemHorizontalListView.setAdapter(adapter);
                mAutoWeightItemHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The emission value is appended as a query pair. For example, with
                        // emission 2 a link ending in "?id=5" becomes "?id=5&emission=2".
                        SchemeCenterActivity.startScheme(context, ((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl() + "&emission=" + emission, ((AutoWeightItemDataBean) adapter.getItem(position)).isLogin());
                        Util.httpStatistic(((AutoWeightItemDataBean) adapter.getItem(position)).getSourceId(), "", "", false, context);
                        // The analytics event is picked by a substring of the link. "parameter" is
                        // tested first, so it wins when both substrings appear, and a link
                        // containing neither sends no event.
                        if (StringUtils.contains(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "parameter")) {
                            PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE_CONFIG");
                        } else if (StringUtils.contains(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "require_price")) {
                            PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE_QUERY");
                        }
                    }
                });
                mAutoWeightItemHorizontalListView.setVisibility(View.VISIBLE);
            }
        }
        return item;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only title rows (type 1 from getItemViewType) stay pinned while the list scrolls.
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object object = data.get(position);
        if (object instanceof String) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void updateDataList(List<Object> mdata) {
        data = mdata;
    }
}
