/*
 * Gson wrapper whose data field holds a single AskPriceDetailBean.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * Gson model
 * JSON返回格式实体对象
 */
public class AskPriceDetailBaseBean extends BaseJsonBean {
	private AskPriceDetailBean data;

	public AskPriceDetailBean getData() {
		return data;
	}
}
