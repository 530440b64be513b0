/*
 * A subscribed series parsed from JSON: id, name, picture and sub_type_id, the last mapped to
 * subTypeId by @SerializedName; there are no setters.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

/**
 * 已订阅车系
 */
public class SubscribeSeriesDataBean {

    private String id; // 车系 id
    private String name;
    private String pic;
    @SerializedName("sub_type_id")
    private String subTypeId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public String getSubTypeId() {
        return subTypeId;
    }
}
