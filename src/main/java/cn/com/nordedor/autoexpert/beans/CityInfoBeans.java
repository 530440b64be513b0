/*
 * Gson model for a city list response. Its data holds hot and recent city lists, both of
 * HotBrowserCityBean, under snake_case field names that match the JSON keys.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

public class CityInfoBeans extends BaseJsonBean {

    private CityDate data;

    public CityDate getData() {
        return data;
    }

    public class CityDate implements Serializable {

        private List<HotBrowserCityBean> hot_city_list;
        private List<HotBrowserCityBean> recent_city_list;

        /**
         * The setters let callers replace either list after parsing, for example to update the
         * recent cities.
         */
        public void setHot_city_list(List<HotBrowserCityBean> hot_city_list) {
            this.hot_city_list = hot_city_list;
        }

        public List<HotBrowserCityBean> getHot_city_list() {
            return hot_city_list;
        }

        public void setRecent_city_list(List<HotBrowserCityBean> recent_city_list) {
            this.recent_city_list = recent_city_list;
        }

        public List<HotBrowserCityBean> getRecent_city_list() {
            return recent_city_list;
        }
    }
}
