/*
 * A test-drive series: its name and the ModelsBean entries under it, read-only after JSON parsing.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 销售顾问主页：试驾车系
 */
public class SeriesBean {

    private String name;
    private List<ModelsBean> models;

    public String getName() {
        return name;
    }

    public List<ModelsBean> getModels() {
        return models;
    }
}
