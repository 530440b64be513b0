package cn.com.nordedor.autoexpert.adapter;

import android.content.Context;

import cn.com.nordedor.autoexpert.beans.HotBrowserCityBean;

import java.util.List;

/**
 * Grid of hot cities; the cells are the same as those of the recently browsed cities.
 */
public class CityHotAdapter extends CityBrowserAdapter {

    public CityHotAdapter(Context context, List<HotBrowserCityBean> data) {
        super(context, data);
    }
}
