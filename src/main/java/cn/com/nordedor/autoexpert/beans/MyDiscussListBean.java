/*
 * Models a list response of discussion posts: data holds the posts, and each post carries its
 * text, raw and descriptive time, participant count, tagged series and author. The post, series
 * and author classes are Serializable with fixed serialVersionUID values, so changing those IDs
 * stops instances written earlier from being read back. They are inner (non-static) classes: each
 * SeriesBean and UserBean holds a reference to an enclosing DiscussListDataBean, which in turn
 * references a MyDiscussListBean.
 */
package cn.com.nordedor.autoexpert.beans;

import java.io.Serializable;
import java.util.List;

/**
 * 我的车说 / 车说列表返回
 */
public class MyDiscussListBean extends BaseJsonBean {

    private List<DiscussListDataBean> data;

    public List<DiscussListDataBean> getData() {
        return data;
    }

    public class DiscussListDataBean implements Serializable {

        private static final long serialVersionUID = 2871093465120938476L;

        private String id;
        private String time;
        private String time_desc;
        private String content;
        /**
         * in_user_cnt is a string count, so it must be parsed before any numeric use.
         */
        private String in_user_cnt;
        private List<SeriesBean> series;
        private UserBean user;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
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

        public class SeriesBean implements Serializable {

            private static final long serialVersionUID = -5390871842395703266L;

            private String name;

            public String getName() {
                return name;
            }
        }

        public class UserBean implements Serializable {

            private static final long serialVersionUID = 4427830695105317930L;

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
