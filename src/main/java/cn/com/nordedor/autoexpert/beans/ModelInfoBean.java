/*
 * Models a model-detail response. data bundles the model record with its basic configuration list,
 * a special-model entry, an estimated price breakdown, a formula, series and brand names, a list
 * of AutoWeightItemDataBean items, an ad string and share details. Nearly every value is a String
 * returned as received. Only a few Model fields are numeric or boolean, and only is_follow and
 * mark can be changed after parsing.
 */
package cn.com.nordedor.autoexpert.beans;

import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelInfoBean extends BaseJsonBean {
	private ModelInfoDataBean data;

	public ModelInfoDataBean getData() {
		return data;
	}

	public class ModelInfoDataBean {
		private SpecialModel special_model;
		/**
		 * Each element is deserialized as an AutoWeightItemDataBean; the list is null when the key
		 * is absent.
		 */
		private List<AutoWeightItemDataBean> btn_list;
		private String cost;
		private Model model;
		private EstimatedPrice estimated_price;
		private FormulaBean formula;
		private String advertise;
		private Series series;
		private String brand_name;

		public Series getSeries() {
			return series;
		}

		public String getBrand_name() {
			return brand_name;
		}

		public SpecialModel getSpecial_model() {
			return special_model;
		}

		public Model getModel() {
			return model;
		}

		public String getCost() {
			return cost;
		}

		public EstimatedPrice getEstimated_price() {
			return estimated_price;
		}

		public String getAdvertise() {
			return advertise;
		}

		/**
		 * Declared after the getters but deserialized from the share key like the other fields.
		 */
		private ShareDetailBean share;

		public ShareDetailBean getShare() {
			return share;
		}

		public List<AutoWeightItemDataBean> getBtn_list() {
			return btn_list;
		}

		public FormulaBean getFormula() {
			return formula;
		}

	}

	/**
	 * price is a String, not a number; formatting and parsing are left to callers.
	 */
	public class SpecialModel {
		private String src;
		private String id;
		private String special_model_name;
		private String price;

		public String getId() {
			return id;
		}

		public String getSrc() {
			return src;
		}

		public String getSpecial_model_name() {
			return special_model_name;
		}

		public String getPrice() {
			return price;
		}
	}

	public class Model {
		private String id;
		private String name;
		private String year;
		private String model_prices_url;
		private List<BasicConfig> model_basic_config;
		private String on_sale;
		private String guide_price;
		private String market_price;
		private String rule;
		/**
		 * is_follow and mark are the only Model fields with setters, so callers can change them in
		 * place after parsing; the rest change only through deserialization.
		 */
		private boolean is_follow;
		private int mark;
		/**
		 * dealer_exist and dealer_cnt are read separately; no code here keeps them consistent with
		 * each other.
		 */
		private boolean dealer_exist;
		private int dealer_cnt;
		/**
		 * min_price is an int while format_min_price and dealer_avg_price are Strings; nothing
		 * here derives one from another, so each holds exactly what the payload carried.
		 */
		private int min_price;
		private String format_min_price;
		private String dealer_avg_price;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getYear() {
			return year;
		}

		public String getModel_prices_url() {
			return model_prices_url;
		}

		public List<BasicConfig> getModel_basic_config() {
			return model_basic_config;
		}

		public String getOn_sale() {
			return on_sale;
		}

		public String getGuide_price() {
			return guide_price;
		}

		public String getMarket_price() {
			return market_price;
		}

		public String getRule() {
			return rule;
		}

		public boolean isIs_follow() {
			return is_follow;
		}

		public void setIs_follow(boolean is_follow) {
			this.is_follow = is_follow;
		}

		public int getMark() {
			return mark;
		}

		public void setMark(int mark) {
			this.mark = mark;
		}

		public boolean isDealer_exist() {
			return dealer_exist;
		}

		public int getDealer_cnt() {
			return dealer_cnt;
		}

		public int getMin_price() {
			return min_price;
		}

		public String getFormat_min_price() {
			return format_min_price;
		}

		public String getDealer_avg_price() {
			return dealer_avg_price;
		}
	}

	public class BasicConfig {
		private String id;
		private String name;
		private String value;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Every part of the estimate, including total, is a String; total is not computed from the
	 * other parts here.
	 */
	public class EstimatedPrice {
		private String total;
		private String naked_price;
		private String must_cost;
		private String insurance;
		private String estimated_rule;

		public String getTotal() {
			return total;
		}

		public String getNaked_price() {
			return naked_price;
		}

		public String getMust_cost() {
			return must_cost;
		}

		public String getInsurance() {
			return insurance;
		}

		public String getEstimated_rule() {
			return estimated_rule;
		}
	}

	public class Series {
		private String name;
		private String pic;
		private String id;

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

	/**
	 * mina_path and share_pic are renamed to minaPath and sharePic; only desc, title and url have
	 * setters, so only those three can be rewritten after parsing.
	 */
	public class ShareDetailBean {
		private String title;
		private String desc;
		private String url;
		@SerializedName("mina_path")
		private String minaPath;
		@SerializedName("share_pic")
		private String sharePic;

		public String getDesc() {
			return desc;
		}

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getMinaPath() {
			return minaPath;
		}

		public String getSharePic() {
			return sharePic;
		}
	}
}
