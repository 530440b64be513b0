/*
 * Holds a car series' id and name as strings; it is serializable, and the values can only be read,
 * through getters.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;

/**
 * 热门车系
 */
public class HotSeriesBean implements Serializable {

    private static final long serialVersionUID = 6102934759861327542L;

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
