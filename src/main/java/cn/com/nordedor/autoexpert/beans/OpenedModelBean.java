/*
 * Model entry with id, name, transmission, drive way, a mark, and three prices: a numeric original
 * price and two price strings that, per their notes, serve inquiries on different pages.
 */
package cn.com.nordedor.autoexpert.beans;

public class OpenedModelBean {
	/**
	 * A double, so a missing JSON value reads as 0.0, while the string prices read as null.
	 */
	private double price;//原价格
	private String id;
	private String name;
	private String transmission;
	private String drive_way;
	private String guide_price;//对比页询价使用价格
	private String dealer_avg_price;//新报价页询价以及设置表询价使用价格
	/**
	 * Defaults to 0 when absent; nothing here gives its values a meaning.
	 */
	private int mark;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTransmission() {
		return transmission;
	}

	public void setTransmission(String transmission) {
		this.transmission = transmission;
	}

	public String getDrive_way() {
		return drive_way;
	}

	public void setDrive_way(String drive_way) {
		this.drive_way = drive_way;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getGuide_price() {
		return guide_price;
	}

	public String getDealer_avg_price() {
		return dealer_avg_price;
	}

	public int getMark() {
		return mark;
	}

	public void setGuide_price(String guide_price) {
		this.guide_price = guide_price;
	}

	public void setDealer_avg_price(String dealer_avg_price) {
		this.dealer_avg_price = dealer_avg_price;
	}

	public void setMark(int mark) {
		this.mark = mark;
	}

}
