/*
 * Models discussions related to a series: data is an ArrayList of posts, and each post has an id,
 * text, participant count and author. time is the value used for paging, per its comment.
 */
package cn.com.nordedor.autoexpert.beans;

import java.util.ArrayList;

/**
 * 车系相关车说返回
 */
public class RelatedDiscussionBaseBean extends BaseJsonBean {

    private ArrayList<RelatedDiscussionBean> data;

    public ArrayList<RelatedDiscussionBean> getData() {
        return data;
    }

    public class RelatedDiscussionBean {

        private String id;
        private String time; // 分页用
        private String content;
        private String in_user_cnt;
        private UserBean user;

        public String getId() {
            return id;
        }

        public String getTime() {
            return time;
        }

        public String getContent() {
            return content;
        }

        public String getIn_user_cnt() {
            return in_user_cnt;
        }

        public UserBean getUser() {
            return user;
        }
    }

    /**
     * This UserBean is its own inner class, separate from the classes of the same name in other
     * beans, and holds only avatar and name.
     */
    public class UserBean {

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
