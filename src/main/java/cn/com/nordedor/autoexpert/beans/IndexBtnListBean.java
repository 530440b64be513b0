/*
 * Describes one home-screen button bound from JSON: title, image, login flag, link, type, source
 * id and tracking URL lists. Only getBtn_md5 adds logic; every other accessor returns its field as
 * stored.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class IndexBtnListBean implements Serializable {

    private static final long serialVersionUID = -161519377071374815L;

    private String btn_title;
    
    private String btn_img;

    /**
     * JSON key img_md5 maps to this field; renaming the field is harmless, but changing the
     * annotation breaks the binding.
     */
    @SerializedName("img_md5")
    private String btn_md5;

    private boolean is_login;

    private String link_url;

    private int defaultType;

    private String source_id;

    private ArrayList<String> exposure_url;


    private ArrayList<String> click_url;

	public String getBtn_img() {
        return btn_img;
    }

    public void setBtn_img(String btn_img) {
        this.btn_img = btn_img;
    }

    /**
     * StringUtils.isNotBlank is false for null, empty and whitespace-only text, so null or "  "
     * both give "" and callers never get null.
     */
    public String getBtn_md5() {
        return StringUtils.isNotBlank(btn_md5)?btn_md5:"";
    }

    public void setBtn_md5(String btn_md5) {
        this.btn_md5 = btn_md5;
    }

    public String getBtn_title() {
        return btn_title;
    }

    public void setBtn_title(String btn_title) {
        this.btn_title = btn_title;
    }

    public boolean isIs_login() {
        return is_login;
    }

    public void setIs_login(boolean is_login) {
        this.is_login = is_login;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url (String link_url) {
        this.link_url = link_url;
    }

    public int getDefaultType() {
        return defaultType;
    }

    public String getSource_id() {
        return source_id;
    }

    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

    public ArrayList<String> getExposure_url() {
        return exposure_url;
    }

    public ArrayList<String> getClick_url() {
        return click_url;
    }
}
