/*
 * Parsed valuation brand list: data holds one DataBean per letter group, whose key is the group
 * label and whose list holds that group's SecondHandCarBrandBean entries in response order.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 二手车估价品牌列表返回：按字母分组
 */
public class SecondHandCarBrandsBaseBean extends BaseJsonBean {

    private ArrayList<DataBean> data;

    public ArrayList<DataBean> getData() {
        return data;
    }

    public class DataBean {

        private String key;
        private List<SecondHandCarBrandBean> list;

        public String getKey() {
            return key;
        }

        public List<SecondHandCarBrandBean> getList() {
            return list;
        }
    }
}
