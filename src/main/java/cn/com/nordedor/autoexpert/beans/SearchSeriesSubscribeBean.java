/*
 * Adds to BaseJsonBean a data object carrying a list of OpenedSeriesBean entries and a page
 * number. There are no setters, so these fields are assigned only by reflection or not at all.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 类描述：搜索车系订阅聚合页数据结构
 */
public class SearchSeriesSubscribeBean extends BaseJsonBean {

    private SearchListDataBean data;

    public SearchListDataBean getData() {
        return data;
    }

    public class SearchListDataBean {
        private List<OpenedSeriesBean> series;
        /**
         * An int, so it reads 0 when never assigned.
         */
        private int page;

        public List<OpenedSeriesBean> getSeries() {
            return series;
        }

        public int getPage() {
            return page;
        }
    }

}
