/*
 * Holds a city's numeric id and name; it is serializable, and the two values can only be read,
 * through getters.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 热门城市 / 最近浏览城市
 */
public class HotBrowserCityBean implements Serializable {

    private static final long serialVersionUID = -3318415095286531207L;

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
