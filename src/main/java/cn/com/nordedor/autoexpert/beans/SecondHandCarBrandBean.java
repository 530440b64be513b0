/*
 * One brand of the valuation brand list, filled by JSON parsing; pinyin is the only field with a
 * setter, so the group letter is the only value the app can rewrite.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 二手车估价品牌
 */
public class SecondHandCarBrandBean {

    private String id;
    private String name;
    private String logo;
    private String pinyin; // 分组字母

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }
}
