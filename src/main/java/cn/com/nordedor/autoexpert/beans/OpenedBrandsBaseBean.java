/*
 * Holds a response listing brands grouped under a key, each group with its list of CarBrandBean
 * entries in the order received.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class OpenedBrandsBaseBean extends BaseJsonBean {

	private ArrayList<OpenedBrandBean> data;

	public ArrayList<OpenedBrandBean> getData() {
		return data;
	}

	/**
	 * Setters let a group be built or changed in code as well as filled from JSON.
	 */
	public class OpenedBrandBean {
		private String key;
		private ArrayList<CarBrandBean> list;

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public ArrayList<CarBrandBean> getList() {
			return list;
		}

		public void setList(ArrayList<CarBrandBean> list) {
			this.list = list;
		}
	}
}
