/*
 * Holds a test-drive model's string id and name, which can only be read, through getters.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 销售顾问主页：试驾车型
 */
public class ModelsBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
