/*
 * Serializable ad banner settings: a rotation interval, an ordering type and the list of ad
 * images.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

public class AdBanner implements Serializable {
	private static final long serialVersionUID = 8293521602940648526L;
	
	private int time_interval; // 时间间隔，单位秒（getter返回毫秒）
	private int type; // 排序类型
	private List<AdvInfoBean> ad_list; // 广告图

	public int getTime_interval() {
		// The value is stored in seconds and returned in milliseconds; for example, 5 gives 5000.
		return time_interval * 1000;
	}

	public void setTime_interval(int time_interval) {
		this.time_interval = time_interval;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<AdvInfoBean> getAd_list() {
		return ad_list;
	}

	public void setAd_list(List<AdvInfoBean> ad_list) {
		this.ad_list = ad_list;
	}
}
