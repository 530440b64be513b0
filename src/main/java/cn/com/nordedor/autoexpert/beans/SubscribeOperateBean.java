/*
 * Response bean with one SubscribeDataBean as data, exposed through a plain getter and setter.
 */
package cn.com.nordedor.autoexpert.beans;

public class SubscribeOperateBean extends BaseJsonBean {
	private SubscribeDataBean data;

	public SubscribeDataBean getData() {
		return data;
	}

	public void setData(SubscribeDataBean data) {
		this.data = data;
	}
}
