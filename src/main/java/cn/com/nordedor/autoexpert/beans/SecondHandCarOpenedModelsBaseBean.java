/*
 * Parsed valuation model list: data holds one DataBean per model year, pairing the year string
 * with the SecondHandCarOpenedModelBean entries of that year, in response order.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车估价车型列表返回：按年款分组
 */
public class SecondHandCarOpenedModelsBaseBean extends BaseJsonBean {

    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public class DataBean {

        private String year;
        private List<SecondHandCarOpenedModelBean> list;

        public String getYear() {
            return year;
        }

        public List<SecondHandCarOpenedModelBean> getList() {
            return list;
        }
    }
}
