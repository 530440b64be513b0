/*
 * Models the list of notifications related to the user: data holds entries, each with a type, the
 * linked discussion and its text, a detail title, a time text, a position, the sender, and read,
 * deleted and third flags. Per the type comment, NewsComment and NewsCommentLike entries are
 * comment notices and every other type is a discussion notice. read is the only field with a
 * setter, so it is the only value that can change after parsing.
 */
package cn.com.nordedor.autoexpert.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 与我相关（通知）列表返回
 */
public class MyNoticeBaseBean extends BaseJsonBean {

    private List<MyNoticeBean> data;

    public List<MyNoticeBean> getData() {
        return data;
    }

    public class MyNoticeBean implements Serializable {

        private static final long serialVersionUID = -1740569932844177215L;

        private String id;
        private String type; // NewsComment、NewsCommentLike 为评论通知，其它为车说通知
        private String discussion_id;
        private String discussion_content;
        private String title_detail;
        private String time_desc;
        private String position;
        private MyNoticeUserBean user;
        /**
         * The JSON key is_read maps to the field read, which gives the accessor pair isRead and
         * setRead; is_deleted and is_third keep their JSON keys as field names.
         */
        @SerializedName("is_read")
        private boolean read;
        private boolean is_deleted;
        private boolean is_third;

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getDiscussion_id() {
            return discussion_id;
        }

        public String getDiscussion_content() {
            return discussion_content;
        }

        public String getTitle_detail() {
            return title_detail;
        }

        public String getTime_desc() {
            return time_desc;
        }

        public String getPosition() {
            return position;
        }

        public MyNoticeUserBean getUser() {
            return user;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }

        /**
         * is_deleted() and is_third() return the stored flags; neither has a setter.
         */
        public boolean is_deleted() {
            return is_deleted;
        }

        public boolean is_third() {
            return is_third;
        }
    }

    /**
     * The sender of a notice, with only avatar and name; it is serializable like the notice that
     * holds it.
     */
    public class MyNoticeUserBean implements Serializable {

        private static final long serialVersionUID = 8034587810693476530L;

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
