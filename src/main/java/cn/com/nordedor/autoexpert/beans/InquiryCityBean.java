/*
 * Serializable record of one city with its name, a type string and three integer counts, each
 * exposed through a getter and setter.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * <p>
 * 询价城市
 * 
 */
public class InquiryCityBean implements Serializable {
	/**
	 * Must stay unchanged so previously serialized instances can still be read back.
	 */
	private static final long serialVersionUID = 7519396721067164056L;
	private String id;
	private String name;
	/**
	 * Field names double as payload keys under name-based mapping, so renaming one changes the key
	 * it reads.
	 */
	private int sales_cnt;
	private int verify_sales_cnt;
	private String type;
	private int dealer_cnt;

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

	public int getSales_cnt() {
		return sales_cnt;
	}

	public void setSales_cnt(int sales_cnt) {
		this.sales_cnt = sales_cnt;
	}

	public int getVerify_sales_cnt() {
		return verify_sales_cnt;
	}

	public void setVerify_sales_cnt(int verify_sales_cnt) {
		this.verify_sales_cnt = verify_sales_cnt;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getDealer_cnt() {
		return dealer_cnt;
	}

	public void setDealer_cnt(int dealer_cnt) {
		this.dealer_cnt = dealer_cnt;
	}
}
