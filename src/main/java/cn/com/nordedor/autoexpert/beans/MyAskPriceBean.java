/*
 * Models a list of ask-price records: data holds the list and a lasttime string, and each record
 * holds names, a content type and a content block. The content block's setTime turns a relative
 * number of seconds into an absolute time. isChecked carries a selectable state alongside the
 * parsed fields.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class MyAskPriceBean extends BaseJsonBean {
	private MyAskPriceData data;

	public MyAskPriceData getData() {
		return data;
	}

	public class MyAskPriceData implements Serializable {
		private static final long serialVersionUID = 4935773869358251143L;
		private List<MyAskPrices> list;
		private String lasttime;

		public String getLasttime() {
			return lasttime;
		}

		public List<MyAskPrices> getList() {
			return list;
		}

	}

	public class MyAskPrices implements Serializable {
		private static final long serialVersionUID = -1779448544394639886L;
		private String id;
		private String city;
		private String series_name;
		private String model_name;
		private String created_at;
		private int content_type;
		private MyAskPriceContent content;
		private boolean del_status;
		/**
		 * isChecked has a getter and setter, so it can be toggled per record without touching the
		 * other fields.
		 */
		private boolean isChecked;

		public String getId() {
			return id;
		}

		public String getCity() {
			return city;
		}

		public String getSeries_name() {
			return series_name;
		}

		public String getModel_name() {
			return model_name;
		}

		public String getCreated_at() {
			return created_at;
		}

		public int getContent_type() {
			return content_type;
		}

		public MyAskPriceContent getContent() {
			return content;
		}

		public boolean isDel_status() {
			return del_status;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

		public void setContent_type(int content_type) {
			this.content_type = content_type;
		}
	}

	public class MyAskPriceContent implements Serializable {
		private static final long serialVersionUID = -2549254914456998736L;
		private String first_line;
		private String second_line;
		private String unread_cnt;
		private long time;
		private String extent;
		private boolean price_plus;

		public boolean isPrice_plus() {
			return price_plus;
		}

		public void setPrice_plus(boolean price_plus) {
			this.price_plus = price_plus;
		}

		public String getExtent() {
			return extent;
		}

		public void setExtent(String extent) {
			this.extent = extent;
		}

		public String getFirst_line() {
			return first_line;
		}

		public String getSecond_line() {
			return second_line;
		}

		public String getUnread_cnt() {
			return unread_cnt;
		}

		public long getTime() {
			return time;
		}

		/**
		 * Only a non-blank, all-digit string is accepted; a sign or decimal point fails isDigits.
		 * It is stored as its value added to the current Unix time in seconds, and anything else
		 * stores 0. Example: "3600" with the clock at 1000 s stores 4600. A digit string too long
		 * for a long passes the check but makes parseLong throw NumberFormatException.
		 */
		public void setTime(String time) {
			if (StringUtils.isNotBlank(time) && NumberUtils.isDigits(time)) {
				this.time = Long.parseLong(time) + System.currentTimeMillis()/1000;
			} else {
				this.time = 0;
			}
		}
	}
}
