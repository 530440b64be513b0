/*
 * Serializable holder for a list of picture categories; the setter lets the list be set in code.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

public class PicCategoryBean implements Serializable{
	
    private static final long serialVersionUID = 1L;
	private List<PicCategoryDataBean> categories;

	public List<PicCategoryDataBean> getCategories() {
		return categories;
	}

	public void setCategories(List<PicCategoryDataBean> categories) {
		this.categories = categories;
	}
}
