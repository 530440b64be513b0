/*
 * Mutable brand record with id, name, logo, pinyin and two counts; the setters let it be built by
 * hand as well as parsed.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 品牌（列表按 pinyin 分组）
 */
public class CarBrandBean {

    private String id;
    private String name;
    private String logo;
    private String pinyin;
    private int sales_cnt;
    private int bargain_cnt;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public int getSales_cnt() {
        return sales_cnt;
    }

    public void setSales_cnt(int sales_cnt) {
        this.sales_cnt = sales_cnt;
    }

    /**
     * bargain_cnt has a setter but no getter, so its value cannot be read from outside this class.
     */
    public void setBargain_cnt(int bargain_cnt) {
        this.bargain_cnt = bargain_cnt;
    }
}
