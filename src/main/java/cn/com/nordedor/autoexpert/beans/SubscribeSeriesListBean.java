/*
 * Adds to BaseJsonBean a data object that pairs a series_type list of SubscribeSeriesDataBean with
 * an AdBanner. It has the same shape as SubscribeListBean but with series entries, and both values
 * are read-only references.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class SubscribeSeriesListBean extends BaseJsonBean {
    private SubscribeSeriesListDataBean data;

    public SubscribeSeriesListDataBean getData() {
        return data;
    }

    public class SubscribeSeriesListDataBean {
        private ArrayList<SubscribeSeriesDataBean> series_type;
        private AdBanner ad_banner;

        public ArrayList<SubscribeSeriesDataBean> getSeries_type() {
            return series_type;
        }
        public AdBanner getAd_banner() {
            return ad_banner;
        }
    }
}
