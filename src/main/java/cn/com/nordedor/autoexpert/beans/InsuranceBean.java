/*
 * Serializable, read-only holder of a title, a discount string and a list of dialog lines.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.ArrayList;

public class InsuranceBean implements Serializable {
	private static final long serialVersionUID = -6931648754332656913L;
	private String title;
	private String discount;
	private ArrayList<String> dialog;

	public String getTitle() {
		return title;
	}

	public String getDiscount() {
		return discount;
	}

	/**
	 * Returns the stored list itself, so changes made by callers show up here.
	 */
	public ArrayList<String> getDialog() {
		return dialog;
	}

}
