/*
 * Maps one page of the discussion list: data holds the items, an ad banner, a days value, a
 * first_time flag and the page number. Each item is Serializable so the list can be written to a
 * file and read back, which requires every object an item references to be Serializable as well.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 讨论列表
 */
public class DiscussListBean extends BaseJsonBean {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public class DataBean {
        private List<DiscussListDataBean> list;
        private AdBanner ad_banner;
        private String days;
        private boolean first_time;
        /**
         * page is an int and reads 0 when the response omits it.
         */
        private int page;

        public List<DiscussListDataBean> getList() {
            return list;
        }

        public AdBanner getAd_banner() {
            return ad_banner;
        }

        public String getDays() {
            return days;
        }

        public boolean isFirst_time() {
            return first_time;
        }

        public int getPage() {
            return page;
        }
    }

    /** 讨论列表项，type 0 为讨论文章，其他为广告；列表会写入缓存文件 */
    public class DiscussListDataBean implements Serializable {

        /**
         * Changing this value makes items written with the old value fail to deserialize with
         * InvalidClassException, so a stored list written before the change can no longer be read.
         */
        private static final long serialVersionUID = -5930725417418250719L;

        private String id;
        private int type;
        private String time;
        private String source_id;
        private String source_url;
        private boolean need_login;
        /**
         * Both URL lists are declared as ArrayList, a Serializable class, so the declared field
         * types serialize directly.
         */
        private ArrayList<String> click_url;
        private ArrayList<String> exposure_url;
        private String img_url;
        private String title;
        private String time_desc;
        private String content;
        private String in_user_cnt;
        /**
         * series and user point to nested types that implement Serializable themselves; adding a
         * field of a non-Serializable type here would make writing the item throw
         * NotSerializableException.
         */
        private List<SeriesBean> series;
        private UserBean user;

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        public String getTime() {
            return time;
        }

        public String getSource_id() {
            return source_id;
        }

        public String getSource_url() {
            return source_url;
        }

        public boolean getNeed_login() {
            return need_login;
        }

        public ArrayList<String> getClick_url() {
            return click_url;
        }

        public ArrayList<String> getExposure_url() {
            return exposure_url;
        }

        public String getImg_url() {
            return img_url;
        }

        public String getTitle() {
            return title;
        }

        public String getTime_desc() {
            return time_desc;
        }

        public String getContent() {
            return content;
        }

        public String getIn_user_cnt() {
            return in_user_cnt;
        }

        public List<SeriesBean> getSeries() {
            return series;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Holds one series name and carries its own fixed serialVersionUID, so series entries
         * serialize along with their item.
         */
        public class SeriesBean implements Serializable {

            private static final long serialVersionUID = -1268370473907461730L;

            private String name;

            public String getName() {
                return name;
            }
        }

        /**
         * Carries the item author's avatar and name; like SeriesBean it has its own
         * serialVersionUID, so changing either constant also breaks reading stored lists.
         */
        public class UserBean implements Serializable {

            private static final long serialVersionUID = 6517390127448203545L;

            private String avatar;
            private String name;

            public String getAvatar() {
                return avatar;
            }

            public String getName() {
                return name;
            }
        }
    }
}
