/*
 * Parsed valuation city response, three levels deep: data lists letter groups (DataBean with its
 * key), each group lists ProvinceBean entries, and each province lists its CityBean entries. All
 * fields have getters only.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 二手车估价城市返回：按字母分组的省份及其城市
 */
public class SecondHandCarCityBean extends BaseJsonBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public class DataBean {

        private String key;
        private List<ProvinceBean> provinces;

        public String getKey() {
            return key;
        }

        public List<ProvinceBean> getProvinces() {
            return provinces;
        }
    }

    public class ProvinceBean {

        private String id;
        private String name;
        private List<CityBean> cities; // 为空表示直辖市，可直接选择

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<CityBean> getCities() {
            return cities;
        }
    }

    /**
     * The only Serializable level, so single cities can be passed on, as SecondCityBean does with
     * a list of them; the group and province types do not implement Serializable.
     */
    public class CityBean implements Serializable {

        private static final long serialVersionUID = -4379130246152857732L;

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
