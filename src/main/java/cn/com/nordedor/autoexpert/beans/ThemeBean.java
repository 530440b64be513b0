/*
 * Adds to BaseJsonBean a list of DataBean records, each with numeric ids, a type, a push value, a
 * title and a subscriber count. DataBean is a static nested class, so, unlike the inner beans in
 * the other files, it holds no hidden reference to a ThemeBean and can be created and serialized
 * on its own.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 关注和取消关注专题的  返回的信息
 * data =sub_type_id sub_id type  series_id  is_push(1接收，0不接受)
 */
public class ThemeBean extends BaseJsonBean {
	/**
	 * title：主题名称
	 * subscribe_cnt： 订阅数
	 */
	private List<DataBean> data;

	public List<DataBean> getData() {
		return data;
	}

	public void setData(List<DataBean> data) {
		this.data = data;
	}

	/**
	 * No serialVersionUID is declared, so Java serialization derives one from the fields, and
	 * adding, removing or retyping a field alters it.
	 */
	public static class DataBean  implements Serializable {
		private int sub_id;
		private int type;
		private int series_id;
		private int sub_type_id;
		/**
		 * Kept as a raw int; nothing here turns it into a boolean or limits it to 0 and 1, and it
		 * reads 0 when never assigned.
		 */
		private int is_push;
		private String title;
		private int subscribe_cnt;

		public int getSub_id() {
			return sub_id;
		}

		public void setSub_id(int sub_id) {
			this.sub_id = sub_id;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getSeries_id() {
			return series_id;
		}

		public void setSeries_id(int series_id) {
			this.series_id = series_id;
		}

		public int getSub_type_id() {
			return sub_type_id;
		}

		public void setSub_type_id(int sub_type_id) {
			this.sub_type_id = sub_type_id;
		}

		public int getIs_push() {
			return is_push;
		}

		public void setIs_push(int is_push) {
			this.is_push = is_push;
		}
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public int getSubscribe_cnt() {
			return subscribe_cnt;
		}

		public void setSubscribe_cnt(int subscribe_cnt) {
			this.subscribe_cnt = subscribe_cnt;
		}
	}
}
