/*
 * Plain mutable pair of a sub-brand's id and name, both strings, set through setters and read
 * through getters.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 子品牌（本地数据库）
 */
public class CarSubBrandBean {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
