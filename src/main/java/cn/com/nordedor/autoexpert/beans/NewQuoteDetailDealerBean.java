/*
 * Describes one dealer in a quote detail response: name, contact and location text, a discounted
 * price, and booleans that choose which badges to show and the colour of the price text. It is
 * Serializable with a fixed serialVersionUID, so serialized forms stay readable while the fields
 * remain compatible.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NewQuoteDetailDealerBean implements Serializable {

	private static final long serialVersionUID = -8552575029431254632L;
	
	private String id;
	private String name;
	private String address;// 距离坐标名称
	private String avatar;
	private String tel;// 电话
	private String category;// 经销商类型
	private String brand_name;// 品牌
	private String distance;// 距离
	/**
	 * Longitude and latitude are kept as text as sent, so any numeric use needs parsing first.
	 */
	private String lon;// 经度
	private String lat;// 纬度
	private String quote_price;// 折后价
	/**
	 * The JSON keys is_vip, is_star and is_service reach isVip, isStar and isService through
	 * SerializedName, and the getters isVip(), isStar() and isService() read them.
	 */
	@SerializedName("is_vip")
	private boolean isVip;//No:不显示皇冠图标,Yes:显示皇冠图标
	@SerializedName("is_star")
	private boolean isStar;//No:不显示向日葵图标,Yes:显示向日葵图标
	@SerializedName("is_service")
	private boolean isService;//No:不显示对勾图标,Yes:显示对勾图标
	/**
	 * trust, recommend and quote_price_color have no SerializedName, so the JSON keys must match
	 * these field names exactly; a missing key leaves false.
	 */
	private boolean trust;//No:不显示'信得过'图标,Yes:显示'信得过'图标
	private boolean recommend;//No:不显示'推荐'图标,Yes:显示'推荐'图标
	private boolean quote_price_color;//false(默认):白色字体,true:红色字体
	
	@SerializedName("order_range")
	private String orderRange;// 橙色提示文字

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getTel() {
		return tel;
	}

	public String getCategory() {
		return category;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public String getDistance() {
		return distance;
	}

	public String getLon() {
		return lon;
	}

	public String getLat() {
		return lat;
	}

	public String getQuote_price() {
		return quote_price;
	}

	public boolean isRecommend() {
		return recommend;
	}

	public boolean isQuote_price_color() {
		return quote_price_color;
	}

	public boolean isVip() {
		return isVip;
	}

	public boolean isStar() {
		return isStar;
	}

	public boolean isService() {
		return isService;
	}
	
	public boolean isTrust() {
		return trust;
	}
	
	public String getOrderRange() {
		return orderRange;
	}
}
