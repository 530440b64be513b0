/*
 * Gson model for a grouped series list, where data holds groups that each have a key, a key_name
 * and their series. getListData flattens the groups into one list. It stamps each series with its
 * group's key, as pinyin, and its key_name, so a flat list still knows its group. The items are
 * the parsed objects themselves, so the stamping also changes the series held in data.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CountryVIBean extends BaseJsonBean {

    public ArrayList<CountryVIListBean> getData() {
        return data;
    }

    private ArrayList<CountryVIListBean> data;

    /**
     * Walks the groups and their series in order, and needs data and each group's list to be
     * non-null. Example: group A with two series and group B with one give three items, with the
     * first two tagged A.
     */
    public List<CountryVISeriesBean> getListData() {
        List<CountryVISeriesBean> dataList = new ArrayList<>();

        for (CountryVIListBean bean : data) {
            for (CountryVISeriesBean item : bean.getList()) {
                item.setPinyin(bean.getKey());
                item.setKeyName(bean.getKeyName());
                dataList.add(item);
            }

        }
        return dataList;
    }

    public class CountryVIListBean {
        public String getKey() {
            return key;
        }

        public String getKeyName() {
            return keyName;
        }

        public ArrayList<CountryVISeriesBean> getList() {
            return list;
        }

        private String key;
        @SerializedName("key_name")
        private String keyName;
        private ArrayList<CountryVISeriesBean> list;

    }

    public class CountryVISeriesBean {
        public String getSeriesId() {
            return seriesId;
        }

        @SerializedName("series_id")
        private String seriesId;
        private String name;
        private String pic;

        public String getName() {
            return name;
        }

        public String getPic() {
            return pic;
        }

        public String getDealerPrice() {
            return dealerPrice;
        }

        public String getMin_price() {
            return min_price;
        }

        public String getMax_price() {
            return max_price;
        }

        @SerializedName("dealer_price")
        private String dealerPrice;
        @SerializedName("min_price")
        private String min_price;
        @SerializedName("max_price")
        private String max_price;

        /**
         * keyName and pinyin are filled by getListData from the enclosing group rather than
         * carried per series in the group data.
         */
        public String getKeyName() {
            return keyName;
        }

        public void setKeyName(String keyName) {
            this.keyName = keyName;
        }

        private String keyName;

        public String getPinyin() {
            return pinyin;
        }

        public void setPinyin(String pinyin) {
            this.pinyin = pinyin;
        }

        private String pinyin;
    }
}
