/*
 * Holds a car ranking response: CarRankingDataBean lists the date, fuel, level, volume, price and
 * type choices plus a top list of cars. Gson maps fields by their own names, except where
 * @SerializedName gives the snake_case key for a camelCase field. All members are getters, and a
 * list stays null when its key is absent.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarRankingBean extends BaseJsonBean {
	private CarRankingDataBean data;

	public CarRankingDataBean getData() {
		return data;
	}

	public class CarRankingDataBean {
		private List<DateBean> date;
		private List<String> fuel;
		private List<String> level;
		private List<VolumeBean> volume;
		private List<PriceBean> prices;
		private List<TypeBean> type;
		private List<TopBean> top;

		public List<DateBean> getDate() {
			return date;
		}

		public List<TopBean> getTop() {
			return top;
		}

		public List<String> getLevel() {
			return level;
		}

		public List<TypeBean> getType() {
			return type;
		}

		public List<PriceBean> getPrices() {
			return prices;
		}

		public List<String> getFuel() {
			return fuel;
		}

		public List<VolumeBean> getVolume() {
			return volume;
		}
	}

	public class DateBean {
		private String year;
		private List<String> month;

		public String getYear() {
			return year;
		}

		public List<String> getMonth() {
			return month;
		}

	}

	public class VolumeBean {
		private String key;
		private String value;

		/**
		 * The bounds are Strings, so compare them as numbers only after parsing, because string
		 * order puts "9" after "10".
		 */
		@SerializedName("max_volume")
		private String maxVolume;
		@SerializedName("min_volume")
		private String minVolume;

		public String getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}

		public String getMaxVolume() {
			return maxVolume;
		}

		public String getMinVolume() {
			return minVolume;
		}

	}

	public class PriceBean {
		private String key;
		private String value;

		@SerializedName("max_price")
		private String maxPrice;
		@SerializedName("min_price")
		private String minPrice;

		public String getKey() {
			return key;
		}

		public String getMinPrice() {
			return minPrice;
		}

		public String getMaxPrice() {
			return maxPrice;
		}

		public String getValue() {
			return value;
		}

	}

	public class TypeBean {
		private String name;
		private String value;

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	public class TopBean {
		private String id;
		private String name;
		private String pic;
		private String price;
		private String level;
		/**
		 * Prices, endurance and displacement are all Strings, kept exactly as received.
		 */
		@SerializedName("reduction_price")
		private String reductionPrice;
		private String endurance;
		private String fuel;
		private String displacement;
		@SerializedName("sales_auto")
		private String salesAuto;
		@SerializedName("quote_price")
		private String quotePrice;
		@SerializedName("customize_gain")
		private String customizeGain;

		public String getSalesAuto() {
			return salesAuto;
		}

		public String getPic() {
			return pic;
		}

		public String getName() {
			return name;
		}

		public String getId() {
			return id;
		}

		public String getPrice() {
			return price;
		}

		public String getLevel() {
			return level;
		}

		public String getReductionPrice() {
			return reductionPrice;
		}

		public String getEndurance() {
			return endurance;
		}

		public String getFuel() {
			return fuel;
		}

		public String getDisplacement() {
			return displacement;
		}

		public String getQuotePrice() {
			return quotePrice;
		}

		public String getCustomizeGain() {
			return customizeGain;
		}

	}
}
