/*
 * Holds one ask-price option as a name and an int type, both settable, with type reading 0 until
 * set.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 询价配置选项（ReplaceCarBean.ReplaceCar.ask_price_selections），也逐项存于 SharedPreferences
 */
public class ConfigureCarBean {

    private String name;
    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
