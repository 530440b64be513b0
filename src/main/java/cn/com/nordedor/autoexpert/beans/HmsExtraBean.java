/*
 * Holds four string values with getters only; with no setters, every field stays null unless
 * written directly, and is_through stays text rather than a boolean.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 华为小米消息bean
 */

public class HmsExtraBean {
    private String payload;
    private String description;
    private String extra;
    private String is_through;

    public String getIs_through() {
        return is_through;
    }

    public String getPayload() {
        return payload;
    }

    public String getExtra() {
        return extra;
    }

    public String getDescription() {
        return description;
    }
}
