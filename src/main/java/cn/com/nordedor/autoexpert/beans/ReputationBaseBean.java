/*
 * Wraps a response whose data is one ReputationDetailBean.
 */
package cn.com.nordedor.autoexpert.beans;

public class ReputationBaseBean extends BaseJsonBean {

	private ReputationDetailBean data;

	public ReputationDetailBean getData() {
		return data;
	}

}
