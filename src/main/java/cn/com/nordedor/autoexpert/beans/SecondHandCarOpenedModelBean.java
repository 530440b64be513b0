/*
 * One model of the valuation model list: id, display name and model year, all strings and
 * read-only after JSON parsing.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 二手车估价车型
 */
public class SecondHandCarOpenedModelBean {

    private String id;
    private String name;
    private String year;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getYear() {
        return year;
    }
}
