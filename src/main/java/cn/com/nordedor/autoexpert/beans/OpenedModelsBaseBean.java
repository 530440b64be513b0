/*
 * Holds a response of models grouped by a volume string, each group holding OpenedModelBean
 * entries in the order received.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class OpenedModelsBaseBean extends BaseJsonBean {

	private ArrayList<OpenedCarModelsBean> data;

	public ArrayList<OpenedCarModelsBean> getData() {
		return data;
	}

	/**
	 * Gson leaves list null when the key is missing, so code that walks a group's list needs a
	 * null check.
	 */
	public class OpenedCarModelsBean {
		private String volume;
		private ArrayList<OpenedModelBean> list;

		public String getVolume() {
			return volume;
		}

		public void setVolume(String volume) {
			this.volume = volume;
		}

		public ArrayList<OpenedModelBean> getList() {
			return list;
		}

		public void setList(ArrayList<OpenedModelBean> list) {
			this.list = list;
		}

	}
}
