/*
 * Feeds a brand list grouped by the first letter of each brand's pinyin. It puts a letter header
 * on the first brand of each adjacent run, loads the logo through Glide, and shows the number of
 * online sales staff when it is positive. Through SectionIndexer, getPositionForSection finds the
 * first brand whose pinyin starts with a given uppercase letter. The other two indexer methods
 * return fixed values. Headers only group neighbouring rows, so the list should already be ordered
 * by pinyin for each letter to appear once.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 品牌列表adapter
 */
public class HomeCarBrandListAdapter extends BaseAdapter implements SectionIndexer {

    private Context context = null;
    private LayoutInflater inflater = null;//布局转换器
    private List<CarBrandBean> dataList = null;

    public HomeCarBrandListAdapter(Context context, List<CarBrandBean> dataList) {
        this.context = context;
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CarBrandBean carBean = dataList.get(position);

        // A fresh row is inflated for every position, so each row starts from the layout's default
        // visibility.
        View view = inflater.inflate(R.layout.home_carbrand_item, null);

        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        ImageView logo = (ImageView) view.findViewById(R.id.logo);
        TextView brandName = (TextView) view.findViewById(R.id.brandName);
        TextView salesCntTV = (TextView) view.findViewById(R.id.salesCntTV);//销售数量

        //处理显示 -- 按拼音首字母分组
        String currentStr = carBean.getPinyin().substring(0, 1);
        String previewStr = null;
        if ((position - 1) >= 0) {
            previewStr = dataList.get(position - 1).getPinyin().substring(0, 1);
        } else {
            previewStr = " ";
        }

        View divider = view.findViewById(R.id.divider);
        if (!previewStr.equalsIgnoreCase(currentStr)) {
            catalog.setText(currentStr);
            divider.setVisibility(View.GONE);
        } else {
            // A header row never sets catalog visible again; it relies on the fresh inflation
            // above.
            catalog.setText("");
            catalog.setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        // The placeholder shows until the logo loads, and dontAnimate skips the fade-in.
        Glide.with(context).load(carBean.getLogo()).placeholder(R.drawable.default_car_logo).dontAnimate().into(logo);

        brandName.setText(carBean.getName());

        // A count of zero or less leaves the text empty.
        if (carBean.getSales_cnt() > 0) {
            salesCntTV.setText(carBean.getSales_cnt() + "位销售在线");
        } else {
            salesCntTV.setText("");
        }

        return view;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan comparing the section as a char code with the uppercased first letter.
        // Section 'B' (66) matches "baoma" and returns its index; a lowercase or absent letter
        // returns -1.
        for (int i = 0; i < dataList.size(); i++) {
            String l = dataList.get(i).getPinyin().substring(0, 1);
            char firstChar = l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the adapter's own list, so changes to it affect the rows shown.
     */
    public List<CarBrandBean> getDataList() {
        return dataList;
    }

    public void setDataList(List<CarBrandBean> dataList) {
        this.dataList = dataList;
    }

}
