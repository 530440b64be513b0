/*
 * Serializable dealer summary built only through setters, since the class exposes no getters.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 传给经销商页面的经销商信息（Intent "dealer"）；本树中的接收方只保存它，不读取字段
 */
public class DealerInfoBean implements Serializable {

    /**
     * A fixed value keeps the Intent-passed form stable across builds.
     */
    private static final long serialVersionUID = 4586131240719473251L;

    /**
     * id is an int here, while DealerListBean keeps dealer ids as strings, so copying one across
     * needs a conversion.
     */
    private int id;
    private String name;
    private String address;
    private String category;
    private boolean trust;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTrust(boolean trust) {
        this.trust = trust;
    }
}
