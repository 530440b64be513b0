/*
 * Gson model for a paged topic-type list response: data holds the page number and the entries read
 * from the JSON key topic_type.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AboutThemeListBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private int page;
        @SerializedName("topic_type")
        private List<TopicTypeDataBean> topicType;

        public int getPage() {
            return page;
        }

        public List<TopicTypeDataBean> getTopicType() {
            return topicType;
        }
    }
}
