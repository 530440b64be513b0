/*
 * Wraps a PicCategoryBean payload. Java serialization writes only data, because BaseJsonBean is
 * not Serializable, so result, error_code and message return as defaults.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

public class CarPicBean extends BaseJsonBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private PicCategoryBean data;

	public PicCategoryBean getData() {
		return data;
	}

	public void setData(PicCategoryBean data) {
		this.data = data;
	}

}
