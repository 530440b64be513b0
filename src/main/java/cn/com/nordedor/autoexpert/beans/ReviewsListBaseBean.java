/*
 * Models a series' review article list: data holds a page of articles plus lasttime, which is the
 * cursor for the next page per its comment. Each article has an id, a title, a mobile page URL, a
 * publish time and a source.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.List;

/**
 * 车系评测文章列表返回
 */
public class ReviewsListBaseBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {

        private long lasttime; // 下一页的游标
        private List<ReviewsBean> list;

        public long getLasttime() {
            return lasttime;
        }

        public List<ReviewsBean> getList() {
            return list;
        }
    }

    public class ReviewsBean {

        private String new_id;
        private String title;
        private String wap_url;
        private String publish_at;
        private String source;
        /**
         * src is the thumbnail image address; the article link is wap_url.
         */
        private String src; // 缩略图

        public String getNew_id() {
            return new_id;
        }

        public String getTitle() {
            return title;
        }

        public String getWap_url() {
            return wap_url;
        }

        public String getPublish_at() {
            return publish_at;
        }

        public String getSource() {
            return source;
        }

        public String getSrc() {
            return src;
        }
    }
}
