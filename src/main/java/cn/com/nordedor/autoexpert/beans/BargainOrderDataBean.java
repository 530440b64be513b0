/*
 * Holds the response for one bargain order: the BaseJsonBean envelope plus a data object whose
 * nested types describe the car model, the salesperson and dealer, sales replies with reject
 * reasons, a status timeline and a pay notice. The class sets none of its fields itself except
 * through its few setters. The one computed value is the elapsed-seconds getter, which adds the
 * device's uptime to the stored count.
 */
package cn.com.nordedor.autoexpert.beans;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.List;

public class BargainOrderDataBean extends BaseJsonBean {

	/**
	 * Stays null unless something fills it, and getData returns it as is, so callers check for
	 * null before reading nested fields.
	 */
	private BargainOrderBean data;

	public BargainOrderBean getData() {
		return data;
	}

	/**
	 * The same type serves both the timeline list and the single current status in
	 * BargainOrderBean.
	 */
	public class StatusBean {
		private int status;
		private int sign;
		private String date;
		private String name;
		private String title;
		private String content;

		public int getStatus() {
			return status;
		}

		public int getSign() {
			return sign;
		}

		public String getDate() {
			return date;
		}

		public String getName() {
			return name;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

	public class RejectReasonsBean {
		private String cnt;
		private String reason;

		public String getCnt() {
			return cnt;
		}

		public String getReason() {
			return reason;
		}
	}

	/**
	 * all_cnt is a String while reject_cnt is an int, so any arithmetic between them needs all_cnt
	 * parsed first.
	 */
	public class SalesResponesBean {
		private String all_cnt;
		private int reject_cnt;
		private List<RejectReasonsBean> reject_reasons;

		public String getAll_cnt() {
			return all_cnt;
		}

		public int getReject_cnt() {
			return reject_cnt;
		}

		public List<RejectReasonsBean> getReject_reasons() {
			return reject_reasons;
		}
	}

	public class DealerBean {
		private String name;
		private String address;
		private String lon;
		private String lat;
		private boolean trust;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getLon() {
			return lon;
		}

		public String getLat() {
			return lat;
		}

		public boolean isTrust() {
			return trust;
		}

		/**
		 * trust is the only DealerBean field with a setter, so a caller can override the value on
		 * this object after it is built.
		 */
		public void setTrust(boolean trust) {
			this.trust = trust;
		}
	}

	public class SalesBean {
		private String user_id;
		private String name;
		private String phone;
		private String title;
		private String avatar;
		private DealerBean dealer;
		private boolean is_star;

		public String getUser_id() {
			return user_id;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public String getTitle() {
			return title;
		}

		public String getAvatar() {
			return avatar;
		}

		public DealerBean getDealer() {
			return dealer;
		}

		public boolean isIs_star() {
			return is_star;
		}
	}

	public class ModelBean {
		private String id;
		private String pic;
		private String model_name;
		/**
		 * Prices are doubles, returned with no rounding or formatting.
		 */
		private double transacted_price;
		private double price_low;
		private double price_middle;
		private double price_high;
		private double guide_price;

		public String getId() {
			return id;
		}

		public String getPic() {
			return pic;
		}

		public String getModel_name() {
			return model_name;
		}

		public double getTransacted_price() {
			return transacted_price;
		}

		public double getPrice_low() {
			return price_low;
		}

		public double getPrice_middle() {
			return price_middle;
		}

		public double getPrice_high() {
			return price_high;
		}

		public double getGuide_price() {
			return guide_price;
		}
	}

	public class BargainOrderBean {
		private String sn;// 萨普管理编号
		private ModelBean model;
		private String transacted_at;// 成交时间
		private SalesBean sales;// 销售信息
		private SalesResponesBean sales_response;// 销售回复统计信息
		private String sales_response_text;// 接单提示
		private List<StatusBean> status;// 时间轴
		private StatusBean now_status;// 当前状态
		private long expired_seconds;// 已过去的秒数
		private double bargain_money;// 议价金额
		private int price_times;// 议价次数
		private int price_total_times;// 总共可以议价次数
		private String feed_back_id;
		private double user_cashes;// 代金券
		private String broken_text;// 返现信息
		private boolean state_changed;// 状态切换标志
		private PayNoticeBean pay_notice;
		private String notice_text;
		private long notice_expired_seconds;

		public String getSn() {
			return sn;
		}

		public ModelBean getModel() {
			return model;
		}

		public String getTransacted_at() {
			return transacted_at;
		}

		public SalesBean getSales() {
			return sales;
		}

		public SalesResponesBean getSales_response() {
			return sales_response;
		}

		public String getSales_response_text() {
			return sales_response_text;
		}

		public List<StatusBean> getStatus() {
			return status;
		}

		public StatusBean getNow_status() {
			return now_status;
		}

		/**
		 * Returns more than the stored field: it adds whole seconds of uptime (elapsedRealtime is
		 * milliseconds since boot including deep sleep, and dividing by 1000 truncates). Example:
		 * a stored 120 and an uptime of 3,600,500 ms give 120 + 3600 = 3720, and a call one second
		 * later gives 3721. Each call reads the clock again, so two reads can differ.
		 */
		public long getExpired_seconds() {
			return expired_seconds + SystemClock.elapsedRealtime() / 1000;
		}

		public double getBargain_money() {
			return bargain_money;
		}

		public int getPrice_times() {
			return price_times;
		}

		public int getPrice_total_times() {
			return price_total_times;
		}

		public String getFeed_back_id() {
			return feed_back_id;
		}

		public double getUser_cashes() {
			return user_cashes;
		}

		public String getBroken_text() {
			return broken_text;
		}

		public boolean isState_changed() {
			return state_changed;
		}

		/**
		 * pay_notice, notice_text and notice_expired_seconds are the only BargainOrderBean fields
		 * with setters, so they can be replaced after load. notice_expired_seconds comes back as
		 * stored, unlike getExpired_seconds.
		 */
		public PayNoticeBean getPay_notice() {
			return pay_notice;
		}

		public void setPay_notice(PayNoticeBean pay_notice) {
			this.pay_notice = pay_notice;
		}

		public String getNotice_text() {
			return notice_text;
		}

		public void setNotice_text(String notice_text) {
			this.notice_text = notice_text;
		}

		public long getNotice_expired_seconds() {
			return notice_expired_seconds;
		}

		public void setNotice_expired_seconds(long notice_expired_seconds) {
			this.notice_expired_seconds = notice_expired_seconds;
		}


	}

	/**
	 * The fixed serialVersionUID keeps saved forms readable while the fields stay compatible.
	 */
	public class PayNoticeBean implements Serializable {
		private static final long serialVersionUID = 6530338994083996020L;
		private String image;
		private String text;

		public String getImage() {
			return image;
		}

		public void setImage(String image) {
			this.image = image;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}
}
