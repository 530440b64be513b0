/*
 * Response bean that carries one SubscribeDataBean as its data, with a plain getter and setter.
 */
package cn.com.nordedor.autoexpert.beans;

public class SubscribeEditPushBean extends BaseJsonBean {
	private SubscribeDataBean data;

	public SubscribeDataBean getData() {
		return data;
	}

	public void setData(SubscribeDataBean data) {
		this.data = data;
	}
}
