/*
 * Holds one button's data, mapped from JSON by Gson: the SerializedName keys bind fields such as
 * scale, btn_title and btn_bg_color to the weight, title and colors the adapter reads. Colors are
 * kept as strings and parsed only when a view is bound. It implements Serializable, so instances
 * can be written with Java serialization.
 */
package cn.com.nordedor.autoexpert.widget.horizontallistview;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

public class AutoWeightItemDataBean implements Serializable {
    private static final long serialVersionUID = 973980741399557420L;

    /**
     * A share of the list's weight sum, not pixels; the list view turns it into a width.
     */
    @SerializedName("scale")
    private int mWeight;

    @SerializedName("btn_title")
    private String mText;

    @SerializedName("btn_imgurl")
    private String mIconUrl;

    @SerializedName("img_md5")
    private String mIconMd5;

    @SerializedName("btn_border_color")
    private String mStrokeColor;

    @SerializedName("btn_bg_color")
    private String mBackgroundColor;
    
    @SerializedName("link_url")
    private String mLinkUrl;
    
    @SerializedName("btn_title_color")
    private String mTextColor;
    
    /**
     * As a primitive boolean it reads false when the JSON has no is_login value.
     */
    @SerializedName("is_login")
    private boolean mIsLogin;
    
    /**
     * No setter is defined, so this value comes in through the source_id key.
     */
    @SerializedName("source_id")
    private String mSourceId;

    public int getWeight() {
        return this.mWeight;
    }

    public void setWeight(int weight) {
        this.mWeight = weight;
    }

    public String getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.mBackgroundColor = backgroundColor;
    }

    public String getStrokeColor() {
        return mStrokeColor;
    }

    public void setStrokeColor(String strokeColor) {
        this.mStrokeColor = strokeColor;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public String getTextColor() {
        return mTextColor;
    }

    public void setTextColor(String mTextColor) {
        this.mTextColor = mTextColor;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    /**
     * Blank or null hashes come back as an empty string, so callers never receive null here.
     */
    public String getIconMd5() {
        return StringUtils.isNotBlank(mIconMd5) ? mIconMd5 : "";
    }

    public void setIconMd5(String iconMd5) {
        this.mIconMd5 = iconMd5;
    }
    
    public String getLinkUrl() {
        return mLinkUrl;
    }

    public void setLinkUrl(String mLinkUrl) {
        this.mLinkUrl = mLinkUrl;
    }

    public boolean isLogin() {
        return mIsLogin;
    }

    public void setIsLogin(boolean mIsLogin) {
        this.mIsLogin = mIsLogin;
    }

    public String getSourceId() {
        return mSourceId;
    }

} // END Auto Weight Item Data Bean
