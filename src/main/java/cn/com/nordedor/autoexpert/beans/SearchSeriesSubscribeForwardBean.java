/*
 * Adds to BaseJsonBean a Serializable data object holding an AdBanner and a list of hot series,
 * with getters only. Gson's SerializedName maps the JSON keys search_banner and hot_series onto
 * the Java fields ad and hotSeries.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：搜索车系订阅聚合页数据结构
 */
public class SearchSeriesSubscribeForwardBean extends BaseJsonBean implements Serializable {

    /**
     * Explicit ids here and on the inner class keep the stream id fixed as fields change.
     */
    private static final long serialVersionUID = -8704348046634591520L;
    private SearchListDataBean data;

    public SearchListDataBean getData() {
        return data;
    }

    public class SearchListDataBean implements Serializable {

        private static final long serialVersionUID = -3531379093618116105L;
        /**
         * The annotation, not the field name, decides the JSON key, so the Java field can be
         * renamed without changing what is read.
         */
        @SerializedName("search_banner")
        private AdBanner ad;
        @SerializedName("hot_series")
        private List<OpenedSeriesBean> hotSeries;

        public AdBanner getAd() {
            return ad;
        }

        public List<OpenedSeriesBean> getHotSeries() {
            return hotSeries;
        }
    }

}
