/*
 * A subscription topic parsed from JSON, with @SerializedName mapping the snake_case keys to
 * camelCase fields. subId, subscribeCnt and sub have setters, so the subscription state of a topic
 * can be changed in place, while id and title stay as parsed.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 订阅主题
 */
public class SubscribeDataBean {

    private String id; // 主题 id
    private String title;
    @SerializedName("sub_id")
    private String subId; // 用户的订阅 id
    @SerializedName("subscribe_cnt")
    private int subscribeCnt;
    @SerializedName("is_sub")
    private boolean sub; // 是否已订阅

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubId() {
        return subId;
    }

    public void setSubId(String subId) {
        this.subId = subId;
    }

    public int getSubscribeCnt() {
        return subscribeCnt;
    }

    public void setSubscribeCnt(int subscribeCnt) {
        this.subscribeCnt = subscribeCnt;
    }

    public boolean isSub() {
        return sub;
    }

    public void setSub(boolean sub) {
        this.sub = sub;
    }
}
