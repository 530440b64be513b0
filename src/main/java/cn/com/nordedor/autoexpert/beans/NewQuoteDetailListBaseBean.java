/*
 * Models the response for a quote detail list: data holds summary texts, a flag for whether a
 * dealer price exists, the current model, all models, the dealers and the search filters. The
 * filter tree nests verification options and years, and each year holds its own models. Every
 * option carries a checked flag from the response marking what is selected. Dealers appear both at
 * the top level and inside each ModelBean, and both places use NewQuoteDetailDealerBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class NewQuoteDetailListBaseBean extends BaseJsonBean {

	private NewQuoteDetailBean data;

	public NewQuoteDetailBean getData() {
		return data;
	}

	public class NewQuoteDetailBean {
		private String average_desc;// 全口碑
		private boolean has_dealer_price;// 是否有询价
		private String transact_desc;// 交易价
		private ModelBean model;// 当前车型
		private ArrayList<ModelBean> models;// 全部型号
		private ArrayList<NewQuoteDetailDealerBean> dealers;// 对应询价经销商集合
		/**
		 * Filter options sent with the list; null if the key is missing from the JSON.
		 */
		private SearchBean search;

		public SearchBean getSearch() {
			return search;
		}

		public String getAverage_desc() {
			return average_desc;
		}

		public String getTransact_desc() {
			return transact_desc;
		}

		public ArrayList<ModelBean> getModels() {
			return models;
		}

		public boolean isHas_dealer_price() {
			return has_dealer_price;
		}

		public ArrayList<NewQuoteDetailDealerBean> getDealers() {
			return dealers;
		}

		public ModelBean getModel() {
			return model;
		}
	}

	public class SearchBean {
		private ArrayList<VerifiedBean> verified;
		private ArrayList<YearBean> years;

		public ArrayList<VerifiedBean> getVerified() {
			return verified;
		}

		public ArrayList<YearBean> getYears() {
			return years;
		}

	}

	public class VerifiedBean {
		private String text;
		/**
		 * An int code sent with each verification option; nothing here reads its values.
		 */
		private int status;
		private boolean checked;

		public boolean isChecked() {
			return checked;
		}

		public int getStatus() {
			return status;
		}

		public String getText() {
			return text;
		}
	}

	public class YearBean {
		private String year;
		private boolean checked;
		/**
		 * Models offered under this year, each with its own checked flag.
		 */
		private ArrayList<YearModelBean> models;

		public boolean isChecked() {
			return checked;
		}

		public String getYear() {
			return year;
		}

		public ArrayList<YearModelBean> getModels() {
			return models;
		}

		

	}

	public class YearModelBean {
		private String id;
		private String name;
		private boolean checked;

		public boolean isChecked() {
			return checked;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		
	}

	public class ModelBean {
		private String id;
		private String name;
		private String price;// 指导价
		/**
		 * Price fields arrive as strings, so they are shown as sent and need parsing before any
		 * arithmetic.
		 */
		private String dealer_format_price;// 降价幅度
		private String dealer_price;// 询价
		private String market_price;// 参考价
		/**
		 * Colour flag for dealer_format_price; false when the key is missing.
		 */
		private boolean dealer_format_price_color;
		/**
		 * Dealers quoted for this model, kept apart from the top-level dealers list of
		 * NewQuoteDetailBean.
		 */
		private ArrayList<NewQuoteDetailDealerBean> dealers;// 询价实体数据

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPrice() {
			return price;
		}

		public String getDealer_format_price() {
			return dealer_format_price;
		}

		public String getDealer_price() {
			return dealer_price;
		}

		public String getMarket_price() {
			return market_price;
		}

		public ArrayList<NewQuoteDetailDealerBean> getDealers() {
			return dealers;
		}

		public boolean isDealer_format_price_color() {
			return dealer_format_price_color;
		}
	}

}
