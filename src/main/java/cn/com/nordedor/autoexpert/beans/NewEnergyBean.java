/*
 * Holds a parsed JSON response of car series grouped under a key and a key_name, each group
 * listing its series entries. getListData flattens the groups into one list and copies each
 * group's key into an entry's pinyin and its key_name into the entry's keyName, so a flat list
 * still knows its group. Fields map to JSON keys by name or through Gson's SerializedName.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class NewEnergyBean extends BaseJsonBean {

	private ArrayList<NewEnergyListBean> data;

	public ArrayList<NewEnergyListBean> getData() {
		return data;
	}
	
	/**
	 * Walks groups in order and then entries in order, so the result keeps the order received. For
	 * example, group A with two entries and group B with one entry give three entries, the first
	 * two tagged A. The entry objects themselves are tagged and added, not copies, so entries
	 * reached through getData carry the same tags afterwards. A null data or a null group list
	 * throws NullPointerException.
	 */
	public List<NewEnergySeriesBean> getListData() {
		List<NewEnergySeriesBean> dataList = new ArrayList<NewEnergyBean.NewEnergySeriesBean>();
		for (NewEnergyListBean bean : data) {
			for (NewEnergySeriesBean item : bean.getList()) {
				item.setPinyin(bean.getKey());
				item.setKeyName(bean.getKeyName());
				dataList.add(item);
			}
		}
		return dataList;
	};

	public class NewEnergyListBean {
		private String key;
		@SerializedName("key_name")
		private String keyName;
		private ArrayList<NewEnergySeriesBean> list;

		public String getKey() {
			return key;
		}

		public String getKeyName() {
			return keyName;
		}

		public ArrayList<NewEnergySeriesBean> getList() {
			return list;
		}

	}

	public class NewEnergySeriesBean {
		@SerializedName("series_id")
		private String seriesId;
		@SerializedName("model_id")
		private String modelId;
		private String fuel;// 动力
		private String endurance;// 续航
		private String name;
		private String pic;
		@SerializedName("dealer_price")
		private String dealerPrice;// 经销商价格

		/**
		 * Set by getListData from the group's key_name, as pinyin is set from the group's key;
		 * both stay null until that call.
		 */
		private String keyName;// 排序的关键
		private String pinyin;
		
		public String getSeriesId() {
			return seriesId;
		}
		
		public String getModelId() {
			return modelId;
		}
		
		public String getFuel() {
			return fuel;
		}

		public String getEndurance() {
			return endurance;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

		public String getDealerPrice() {
			return dealerPrice;
		}

		public String getKeyName() {
			return keyName;
		}

		public void setKeyName(String keyName) {
			this.keyName = keyName;
		}

		public String getPinyin() {
			return pinyin;
		}

		public void setPinyin(String pinyin) {
			this.pinyin = pinyin;
		}
	}
}
