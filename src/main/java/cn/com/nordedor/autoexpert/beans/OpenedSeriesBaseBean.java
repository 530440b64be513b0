/*
 * Holds a response of car series grouped by brand name, each group holding OpenedSeriesBean
 * entries in the order received.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class OpenedSeriesBaseBean extends BaseJsonBean {

	private ArrayList<OpenedCarSeriesBean> data;

	public ArrayList<OpenedCarSeriesBean> getData() {
		return data;
	}

	/**
	 * One brand's group; setters let brand_name and series be replaced in code.
	 */
	public class OpenedCarSeriesBean {
		private String brand_name;
		private ArrayList<OpenedSeriesBean> series;

		public String getBrand_name() {
			return brand_name;
		}

		public void setBrand_name(String brand_name) {
			this.brand_name = brand_name;
		}

		public ArrayList<OpenedSeriesBean> getSeries() {
			return series;
		}

		public void setSeries(ArrayList<OpenedSeriesBean> series) {
			this.series = series;
		}
	}
}
