/*
 * Parsed valuation series list: data holds one DataBean per brand, each with the brand name and
 * that brand's SecondHandCarOpenedSeriesBean entries. Everything has getters only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车估价车系列表返回：按品牌分组
 */
public class SecondHandCarSeriesBaseBean extends BaseJsonBean {

    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public class DataBean {

        private String brand_name;
        private List<SecondHandCarOpenedSeriesBean> series;

        public String getBrand_name() {
            return brand_name;
        }

        public List<SecondHandCarOpenedSeriesBean> getSeries() {
            return series;
        }
    }
}
