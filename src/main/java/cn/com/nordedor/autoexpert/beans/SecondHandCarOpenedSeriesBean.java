/*
 * One series of the valuation series list, only its id and name, read-only after parsing.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 二手车估价车系
 */
public class SecondHandCarOpenedSeriesBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
