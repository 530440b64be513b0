package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;

import cn.com.nordedor.autoexpert.beans.CarBrandBean;

import java.util.List;

/**
 * Brand list of the choose-by-brand tab: rows grouped by the first pinyin letter, indexed for the
 * side bar. It is the home page's brand list (same rows, same SectionIndexer).
 */
public class CarBrandListAdapter extends HomeCarBrandListAdapter {

    public CarBrandListAdapter(Context context, List<CarBrandBean> dataList) {
        super(context, dataList);
    }
}
