/*
 * Wraps one AdBanner as the data payload of a BaseJsonBean response.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 最新活动（广告入口）
 */
public class LatestAdBaseBean extends BaseJsonBean {
    private AdBanner data;

    public AdBanner getData() {
        return data;
    }
}
