/*
 * Serializable holder for one ad entry: image, link, text, a login flag, source fields and two
 * lists of tracking URLs. With no setters or constructor, its fields stay null or false unless
 * filled reflectively.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 广告条目（AdBanner.ad_list）
 */
public class AdvInfoBean implements Serializable {

    private static final long serialVersionUID = 3127760151520617283L;

    private String img_url;
    private String url;
    private String content;
    private boolean need_login;
    private String source_id;
    private String source_url;
    /**
     * Both URL lists stay null, not empty, until filled, so callers iterating them need a null
     * check.
     */
    private ArrayList<String> exposure_url;
    private ArrayList<String> click_url;

    public String getImg_url() {
        return img_url;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public boolean isNeed_login() {
        return need_login;
    }

    public String getSource_id() {
        return source_id;
    }

    public String getSource_url() {
        return source_url;
    }

    public ArrayList<String> getExposure_url() {
        return exposure_url;
    }

    public ArrayList<String> getClick_url() {
        return click_url;
    }
}
