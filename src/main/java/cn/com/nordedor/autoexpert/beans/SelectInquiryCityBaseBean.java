/*
 * Response bean whose data is a list of InquiryProvinceBean, with a getter but no setter.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

public class SelectInquiryCityBaseBean extends BaseJsonBean {
	private ArrayList<InquiryProvinceBean> data;

	public ArrayList<InquiryProvinceBean> getData() {
		return data;
	}
}
