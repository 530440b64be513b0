/*
 * Flat row for a quote detail list: a model's price row, or, when type is 1, a row that carries a
 * dealer. Every field has a setter, so rows can be built in code, for example by copying a
 * ModelBean's id, name, price and dealer price fields into model_id, model_name, model_price and
 * the matching fields here.
 */
package cn.com.nordedor.autoexpert.beans;

public class NewQuoteDetailShowBean {
	
	/**
	 * Defaults to 0, so a row built without setType counts as a normal price row; dealerBean is
	 * the part that matters for type 1 rows.
	 */
	private int type = 0;//0:正常询价数据,1:离你多远荐车(附带经销商数据)
	private NewQuoteDetailDealerBean dealerBean;
	private String model_id;// 车型id
	private String model_name;// 车型名称
	private String model_price;// 指导价
	private String dealer_format_price;// 降价幅度
	private String dealer_price;// 询价
	private String market_price;// 参考价
	private boolean dealer_format_price_color;
	
	public String getModel_id() {
		return model_id;
	}

	public void setModel_id(String model_id) {
		this.model_id = model_id;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getModel_price() {
		return model_price;
	}

	public void setModel_price(String model_price) {
		this.model_price = model_price;
	}

	public String getDealer_format_price() {
		return dealer_format_price;
	}

	public void setDealer_format_price(String dealer_format_price) {
		this.dealer_format_price = dealer_format_price;
	}

	public String getDealer_price() {
		return dealer_price;
	}

	public void setDealer_price(String dealer_price) {
		this.dealer_price = dealer_price;
	}

	public String getMarket_price() {
		return market_price;
	}

	public void setMarket_price(String market_price) {
		this.market_price = market_price;
	}

	public NewQuoteDetailDealerBean getDealerBean() {
		return dealerBean;
	}

	public void setDealerBean(NewQuoteDetailDealerBean dealerBean) {
		this.dealerBean = dealerBean;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isDealer_format_price_color() {
		return dealer_format_price_color;
	}

	public void setDealer_format_price_color(boolean dealer_format_price_color) {
		this.dealer_format_price_color = dealer_format_price_color;
	}
}
