/*
 * Groups a province's id and name with the list of its cities. setCities keeps the list reference
 * it is given, so later changes to that list show through getCities.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 询价城市选择：省份及其城市
 */
public class InquiryProvinceBean {

    private int id;
    private String name;
    private List<InquiryCityBean> cities;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<InquiryCityBean> getCities() {
        return cities;
    }

    public void setCities(List<InquiryCityBean> cities) {
        this.cities = cities;
    }
}
