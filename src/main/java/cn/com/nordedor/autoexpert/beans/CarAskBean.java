/*
 * Models a car price inquiry response. CarAskData ties together the chosen model and series, two
 * cities, the buyer's contact details, and a buy-car demand made of spinner-style and
 * checkbox-style items. Spinner items store a selected key: getSelected turns it into a list
 * position through the shared static getIndex, while getSelectedKey gives the raw key. Everything
 * else is a read-only getter over fields the class never sets itself.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

public class CarAskBean extends BaseJsonBean {
	private CarAskData data;

	public CarAskData getData() {
		return data;
	}

	public class UserInfo {

		private String buyer_name;
		private String buyer_mobile;

		public String getBuyer_name() {
			return buyer_name;
		}

		public String getBuyer_mobile() {
			return buyer_mobile;
		}
	}

	public class Demand {
		private DemandByTypeSpinner plan_buy_date;
		private DemandByTypeSpinner exterior_color;
		private DemandByTypeSpinner in_color;
		private DemandByTypeCheckBox displacement_loan;
		private DemandByTypeCheckBox new_car_loan;

		public DemandByTypeSpinner getPlan_buy_date() {
			return plan_buy_date;
		}

		public DemandByTypeSpinner getExterior_color() {
			return exterior_color;
		}

		public DemandByTypeSpinner getIn_color() {
			return in_color;
		}

		public DemandByTypeCheckBox getDisplacement_loan() {
			return displacement_loan;
		}

		public DemandByTypeCheckBox getNew_car_loan() {
			return new_car_loan;
		}
	}

	public class DemandByTypeSpinner implements Serializable {
		private static final long serialVersionUID = 2412225320018569354L;
		private String type;
		private String label_name;
		private int selected;
		private List<DemandChildList> select_list;

		public String getLabel_name() {
			return label_name;
		}

		public String getType() {
			return type;
		}

		/**
		 * Resolves the stored key to its position in select_list. Example: keys [5, 7, 9] with
		 * selected 7 give 1, while selected 8 gives 0, the same result as key 5. select_list must
		 * be non-null, since getIndex calls size() on it.
		 */
		public int getSelected() {

			return getIndex(selected, select_list);
		}

		public int getSelectedKey() {

			return selected;
		}

		public List<DemandChildList> getSelect_list() {
			return select_list;
		}
	}

	public class DemandChildList implements Serializable {

		private static final long serialVersionUID = -1030116447881642715L;
		/**
		 * Matched against a spinner's selected value with ==, so both are plain ints.
		 */
		private int key;
		private String value;

		public int getKey() {
			return key;
		}

		public String getValue() {
			return value;
		}
	}

	// 返回key在列表中的位置，找不到时返回0
	private static int getIndex(int key, List<DemandChildList> dlList) {
		// The linear scan returns the first match, so a duplicated key resolves to its earliest
		// position, and an empty list goes straight to the 0 fallback.
		for (int i = 0; i < dlList.size(); i++) {
			if (key == dlList.get(i).getKey()) {
				return i;
			}
		}
		return 0;
	}

	public class DemandByTypeCheckBox {
		private String type;
		private String label_name;
		private boolean checked;

		public String getLabel_name() {
			return label_name;
		}

		public String getType() {
			return type;
		}

		public boolean isChecked() {
			return checked;
		}

	}

	/**
	 * AskCity and City have the same shape but are separate types, so a value of one cannot be
	 * passed where the other is expected.
	 */
	public class AskCity {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

	public class City {
		private String id;
		private String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

	}

	public class CarSeries {
		private String id;
		private String name;
		private String pic;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPic() {
			return pic;
		}

	}

	public class CarModel {
		private String id;
		private String name;
		private String price;
		private String market_price;
		private String dealer_avg_price;
		/**
		 * Prices here are Strings, unlike the double prices in BargainOrderDataBean, so numeric
		 * use needs parsing.
		 */
		private int mark;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getMarket_price() {
			return market_price;
		}

		public String getDealer_avg_price() {
			return dealer_avg_price;
		}

		public int getMark() {
			return mark;
		}

	}

	public class CarAskData {

		private int status;
		private String button_text;
		private CarModel model;
		private CarSeries series;
		private City city;
		private AskCity ask_city;
		private Demand buycar_demand;
		private String ask_to_type;
		private String ask_des;
		/**
		 * Boolean, not boolean: it stays null when no value was set, and unboxing that null into a
		 * boolean throws NullPointerException.
		 */
		private Boolean show_verify;
		private String ask_price_cnt;
		private UserInfo user_info;

		public int getStatus() {
			return status;
		}

		public String getButton_text() {
			return button_text;
		}

		public CarModel getModel() {
			return model;
		}

		public CarSeries getSeries() {
			return series;
		}

		public City getCity() {
			return city;
		}

		public AskCity getAsk_city() {
			return ask_city;
		}

		public Demand getBuycar_demand() {
			return buycar_demand;
		}

		public String getAsk_to_type() {
			return ask_to_type;
		}

		public String getAsk_des() {
			return ask_des;
		}

		public Boolean getShow_verify() {
			return show_verify;
		}

		public String getAsk_price_cnt() {
			return ask_price_cnt;
		}

		public UserInfo getUser_info() {
			return user_info;
		}

	}

}
