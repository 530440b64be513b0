/*
 * Adds to BaseJsonBean a data object holding a news_type list of SubscribeDataBean and an
 * AdBanner. Both have getters only and return the stored references.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class SubscribeListBean extends BaseJsonBean {
	private SubscribeListDataBean data;

	public SubscribeListDataBean getData() {
		return data;
	}

	public class SubscribeListDataBean {
		private ArrayList<SubscribeDataBean> news_type;
		private AdBanner ad_banner;

		public ArrayList<SubscribeDataBean> getNews_type() {
			return news_type;
		}
		public AdBanner getAd_banner() {
			return ad_banner;
		}
	}
}
