/*
 * Extends OpenedModelBean with a year, a volume and a view_type, each with a getter and a setter.
 * view_type starts at 1 through its field initializer, so it stays 1 unless something assigns
 * another value.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 类描述：
 * 开通车系口碑重新定义车型，在原车型基础修改属性
 * 增加年款，排量
 */
public class SecondHandCarOpenedModelTypeBean extends OpenedModelBean {
	private String year;
	private int view_type = 1;
	private String volume;

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public int getView_type() {
		return view_type;
	}

	public void setView_type(int view_type) {
		this.view_type = view_type;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}
}
