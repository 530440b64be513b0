/*
 * A related topic: id, title and subscribe_cnt, the count kept as a string as received, read-only
 * after parsing.
 */
package cn.com.nordedor.autoexpert.beans;

/**
 * 相关主题
 */
public class TopicTypeDataBean {

    private String id;
    private String title;
    private String subscribe_cnt;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubscribe_cnt() {
        return subscribe_cnt;
    }
}
